package un.broker.asysad.client.rules;

import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.PrepareDocumentToSendEvent;

/**
 * A declaration opened to "Print Release Order" (as R_OperationDone starts it) is not sent: its
 * final action prints the release order (event 1123, PR_ReleaseOrder) instead.
 */
public class R_PrintReleaseOrder extends Rule {

    public void apply(KernelEvent e) {
        Document doc = ((PrepareDocumentToSendEvent) e).getDocument();
        if (!"Print Release Order".equals(doc.getOperationClassName()))
            return;
        doc.fire(new KernelEvent(doc, 1123));
        e.consume();
    }
}
