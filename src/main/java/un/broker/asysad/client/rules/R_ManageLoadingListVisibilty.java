package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;

/**
 * The loading-list form is shown when the declaration has a loading list, or once the user asks
 * to create one (2057); the creation icon (2057) is offered only while the form is hidden.
 */
public class R_ManageLoadingListVisibilty extends Rule {
    private VD_asysad vd;
    private D_asysad doc;

    public R_ManageLoadingListVisibilty(VD_asysad vd, D_asysad doc) {
        this.vd = vd;
        this.doc = doc;
    }

    public void apply(KernelEvent e) {
        boolean visible = e.getID() == 2057 || ((KNumberedSubDataSet) doc.ds("LDL")).countDocuments() > 0;
        vd.setFormVisible(lng("Loading list"), visible);
        doc.setEnabledOperationEvent(2057, !visible);
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
