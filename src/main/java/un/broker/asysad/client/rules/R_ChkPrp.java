package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.C_asysad;
import un.broker.asysad.D_asysad;

/**
 * The principal responsible for transit (box 50, TRS.RSP.COD) is only given on a transit
 * declaration, one whose transit document type (box 1, IDE.TYP.TRS) is given.
 */
public class R_ChkPrp extends Rule implements C_asysad {

    private transient D_asysad doc;

    public R_ChkPrp(D_asysad doc) {
        this.doc = doc;
    }

    public void apply(KernelEvent e) {
        DataField principal = doc.ds("TRS").ds("RSP").de("COD");
        if (!"".equals(principal.getString("").trim()) && "".equals(doc.ds("IDE").ds("TYP").de("TRS").getString("").trim()))
            setError(principal, lng("The principal is only given on a transit declaration"), e);
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
