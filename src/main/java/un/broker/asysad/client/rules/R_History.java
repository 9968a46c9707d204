package un.broker.asysad.client.rules;

import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.PrepareDocumentToSendEvent;
import so.kernel.core.events.StartOperationEvent;

import un.broker.asysad.C_asysad;

/**
 * Opens the history of a declaration, keyed by its office and registration (CUO, SER, NBR, DAT):
 * of the declaration itself on event 3042, or of the declaration picked in a finder when operation
 * 3042 is prepared.
 */
public class R_History extends Rule implements C_asysad {

    private final int id;
    private final String binder;

    public R_History() {
        this(3042, "un.asybrk B_History");
    }

    /** A history opened by event (and finder operation) id in the binder given. */
    protected R_History(int id, String binder) {
        this.id = id;
        this.binder = binder;
    }

    public void apply(KernelEvent ev) {
        Document doc = (Document) ev.getSource();
        DataSet source = source(ev, id);
        if (source == null)
            return;
        DataSet keys = new DataSet("keys");
        keys.add("CUO").copyFrom(source.ds("IDE").ds("CUO").de("COD"));
        keys.add("SER").copyFrom(source.ds("IDE").ds("REG").de("SER"));
        keys.add("NBR").copyFrom(source.ds("IDE").ds("REG").de("NBR"));
        keys.add("DAT").copyFrom(source.ds("IDE").ds("REG").de("DAT"));
        doc.fire(new StartOperationEvent(binder, doc, "View", keys));
    }

    /**
     * The declaration an operation id acts on: the one picked in the finder when the final action
     * id is prepared (null for another final action), else the document the event comes from.
     */
    static DataSet source(KernelEvent ev, int id) {
        if (!(ev instanceof PrepareDocumentToSendEvent))
            return (Document) ev.getSource();
        PrepareDocumentToSendEvent prepare = (PrepareDocumentToSendEvent) ev;
        return prepare.getOperation().getID() != id ? null : (DataSet) prepare.getFinderSelectedDocument();
    }
}
