package un.broker.asysad.client.rules;

import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

/**
 * Offers "view inspection act" (1038, R_ViewInspAct) only for a declaration selected for
 * inspection (lane 2, 3 or 9, as R_RerouteOrClear requires for the inspection act operation 352).
 */
public class R_ManageViewInspActEvent extends Rule {

    public void apply(KernelEvent e) {
        Document doc = (Document) e.getSource();
        String ind = doc.ds("PTY").ds("COL").de("IND").getString("").trim();
        doc.setEnabledOperationEvent(1038, "2".equals(ind) || "3".equals(ind) || "9".equals(ind));
    }
}
