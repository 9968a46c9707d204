/*
 * Starts operation "New" for D_asysad on the current view's document, so a new declaration opens.
 */
package un.broker.asysad.client.rules;

import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.StartOperationEvent;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;

/**
 * Generates the periodic summary declaration: opens a new declaration.
 */
public class R_GeneratePrdSumDcl extends Rule {
    private VD_asysad vd;

    public R_GeneratePrdSumDcl(VD_asysad vd) {
        this.vd = vd;
    }

    public void apply(KernelEvent e) {
        Document doc = vd.getDocument();
        // The current document is the event's source, and the class name chooses the document
        // type.
        doc.fire(new StartOperationEvent(doc, D_asysad.class.getName(), "New"));
    }
}
