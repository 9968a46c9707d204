package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.C_asysad;
import un.broker.asysad.D_asysad;

/**
 * Declarant checks (box 14, DEC.COD): the code is mandatory, and a broker user that has an owner
 * declarant (middle event 3054, as R_ChkUsrAccessRights reads it) may only declare for that owner.
 */
public class R_ChkDec extends Rule implements C_asysad {

    private transient D_asysad doc;

    public R_ChkDec(D_asysad doc) {
        this.doc = doc;
    }

    public void apply(KernelEvent e) {
        DataField dec = doc.ds("DEC").de("COD");
        String code = dec.getString("").trim();
        if ("".equals(code)) {
            setError(dec, lng("Declarant code is mandatory"), e);
            return;
        }
        DataSet result = doc.applyMiddleEvent(3054, new DataSet()).getResult();
        if (result == null)
            return;
        String owner = result.de("Owner declarant").getString("").trim();
        if ("1".equals(result.de("Declarant broker").getString("").trim()) && !"".equals(owner) && !owner.equals(code))
            setError(dec, lng("You are not authorised to use this declarant code"), e);
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
