/*
 * Fires print events on the declaration it holds rather than printing itself; the constructor flag
 * decides whether one or two events are fired.
 */
package un.broker.asysad.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;

/**
 * Prints the declaration (1040, P_asysad) and, unless built with false, its attached documents
 * (1049, P_attdoc).
 */
public class R_Print extends Rule {
    /**
     * Defaults to true, which the two-argument constructor also passes.
     */
    private boolean withAttachedDocuments = true;
    private VD_asysad vd;
    private D_asysad doc;

    public R_Print(VD_asysad vd, D_asysad doc) {
        this(true, vd, doc);
    }

    public R_Print(boolean withAttachedDocuments, VD_asysad vd, D_asysad doc) {
        this.withAttachedDocuments = withAttachedDocuments;
        this.vd = vd;
        this.doc = doc;
    }

    public void apply(KernelEvent e) {
        // The declaration is always printed before its attached documents.
        doc.fire(new KernelEvent(doc, 1040));
        if (withAttachedDocuments)
            doc.fire(new KernelEvent(doc, 1049));
    }
}
