package un.broker.asysad.client.rules;

import so.kernel.client.VisualForm;
import so.kernel.client.VisualPage;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VP_Gsg;
import un.broker.asysad.client.VP_Itm;

/**
 * Black book (1224): shows the items' VIN fields, which the item pages start hidden, and hides
 * them again on the next request.
 */
public class R_BlackBook extends Rule {
    private VD_asysad vd;
    private boolean visible = false;

    public R_BlackBook(VD_asysad vd) {
        this.vd = vd;
    }

    public void apply(KernelEvent e) {
        visible = !visible;
        // VF_asysad is always form 0 (VD_asysad.initializeForms).
        VisualForm vf = vd.getVisualFormAt(0);
        for (int i = 0; i < vf.getVisualPageCount(); i++) {
            VisualPage vp = vf.getVisualPageAt(i);
            if (vp instanceof VP_Gsg)
                ((VP_Gsg) vp).setVisibleBlackBook(visible);
            else if (vp instanceof VP_Itm)
                ((VP_Itm) vp).setVisibleBlackBook(visible);
        }
    }
}
