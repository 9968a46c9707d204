package un.broker.asysad.client.rules;

import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.client.GUIFormGainFocusEvent;

import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VF_LoadingList;

/**
 * Offers "print loading list" (2146, R_PrintLoadingList) only on the loading-list form, and only
 * when the list has lines.
 */
public class R_ManageViewLoadListPrintIcon extends Rule {
    private VD_asysad vd;

    public R_ManageViewLoadListPrintIcon(VD_asysad vd) {
        this.vd = vd;
    }

    public void apply(KernelEvent e) {
        Document doc = vd.getDocument();
        doc.setEnabledOperationEvent(2146, ((GUIFormGainFocusEvent) e).getForm() instanceof VF_LoadingList
                && ((KNumberedSubDataSet) doc.ds("LDL")).countDocuments() > 0);
    }
}
