package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.C_asysad;
import un.broker.asysad.D_asysad;

/**
 * The declarant's reference (DEC.REF.NBR) is printed as the pages' bar code: it may hold at most
 * 17 letters, digits, '-' and '/'.
 */
public class R_Chk_BarCode extends Rule implements C_asysad {

    private transient D_asysad doc;

    public R_Chk_BarCode(D_asysad doc) {
        this.doc = doc;
    }

    public void apply(KernelEvent e) {
        DataField nbr = doc.ds("DEC").ds("REF").de("NBR");
        if (!nbr.getString("").trim().matches("[A-Za-z0-9/-]{0,17}"))
            setError(nbr, lng("The reference cannot be printed as a bar code"), e);
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
