package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;

/**
 * The selectivity-control form is shown only for a declaration that has been selected (it has a
 * lane description in PTY.COL.DSC, the test R_RerouteOrClear makes).
 */
public class R_ManageSelCtrlVisibilty extends Rule {
    private VD_asysad vd;
    private D_asysad doc;

    public R_ManageSelCtrlVisibilty(VD_asysad vd, D_asysad doc) {
        this.vd = vd;
        this.doc = doc;
    }

    public void apply(KernelEvent e) {
        if (vd.getForm(lng("Selectivity control")) != null)
            vd.setFormVisible(lng("Selectivity control"), !"".equals(doc.ds("PTY").ds("COL").de("DSC").getString("").trim()));
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
