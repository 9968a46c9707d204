package un.broker.asysad.client.rules;

import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.C_asysad;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;

/**
 * Decides at opening whether the "Vehicle" form is shown: in New, or when the declaration already
 * holds vehicles. It fires 10029 (show) or 10030 (hide), handled by R_VehFormEnable/R_VehFormDisable.
 */
public class R_ManageVehForm extends Rule implements C_asysad {
    private D_asysad doc;
    private VD_asysad vd;

    public R_ManageVehForm(D_asysad doc, VD_asysad vd) {
        this.doc = doc;
        this.vd = vd;
    }

    public void apply(KernelEvent e) {
        boolean show = "New".equals(doc.getOperationClassName()) || ((KNumberedSubDataSet) doc.ds("VEHI")).countDocuments() > 0;
        doc.fire(new KernelEvent(doc, show ? 10029 : 10030));
    }
}
