package un.broker.asysad.client.rules;

import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;

/**
 * Deletes the container whose rank is the event source (as for the update event 6582 of R_AddCtn);
 * the containers after it move up one rank.
 */
public class R_DelCtn extends Rule {
    private D_asysad doc;

    public R_DelCtn(D_asysad doc) {
        this.doc = doc;
    }

    public void apply(KernelEvent e) {
        if (e.getSource() instanceof Integer)
            ((KNumberedSubDataSet) doc.ds("CTN")).deleteDocument(((Integer) e.getSource()).intValue());
    }
}
