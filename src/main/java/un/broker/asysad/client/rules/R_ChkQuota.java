/*
 * Rejects a filled quota code when sadUtil.getSADFlow gives anything but 1 for the declaration,
 * putting the error on the field that raised the event.
 */
package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.C_asysad;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.sadUtil;

/**
 * An item's quota code (TAR.QTA.COD) is only given on an import declaration.
 */
public class R_ChkQuota extends Rule implements C_asysad {

    private transient D_asysad doc;
    private transient VD_asysad vd;

    public R_ChkQuota(D_asysad doc, VD_asysad vd) {
        this.doc = doc;
        this.vd = vd;
    }

    public void apply(KernelEvent e) {
        // The field checked is the one the event carries, so the rule acts on whichever quota
        // field fired it.
        DataField qta = e.getDataField();
        // A blank or whitespace-only code passes on any flow.
        if (!"".equals(qta.getString("").trim()) && sadUtil.getSADFlow(doc) != 1)
            setError(qta, lng("A quota only applies to an import declaration"), e);
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
