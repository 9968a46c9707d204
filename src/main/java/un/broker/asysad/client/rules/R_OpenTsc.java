package un.broker.asysad.client.rules;

import so.kernel.core.DataSet;

/**
 * Runs on a change of the item's product identification code (NB5): the tariff of the item is
 * opened again, as R_OpenTar does for the commodity code.
 */
public class R_OpenTsc extends R_OpenTar {

    public R_OpenTsc(DataSet itm) {
        super(itm);
    }
}
