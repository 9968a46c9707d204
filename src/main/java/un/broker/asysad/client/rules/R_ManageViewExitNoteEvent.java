package un.broker.asysad.client.rules;

import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

/**
 * Offers "view exit note" (1036, R_ViewExitNote) only for a registered declaration, whose
 * registration reference the exit-note lookups send.
 */
public class R_ManageViewExitNoteEvent extends Rule {

    public void apply(KernelEvent e) {
        Document doc = (Document) e.getSource();
        doc.setEnabledOperationEvent(1036, !"".equals(doc.ds("IDE").ds("REG").de("NBR").getString("").trim()));
    }
}
