/* Stand-in for the host framework: a final action is about to be sent; getResult() is the data that will go to the server. */
package so.kernel.core.events;

import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Operation;

public class PrepareDocumentToSendEvent extends KernelEvent {
    private final Operation operation;
    private final DataSet result;

    public PrepareDocumentToSendEvent(Document doc, Operation operation, DataSet result) {
        super(doc, KernelEventConstants.FINAL_ACTION_REQUESTED);
        this.operation = operation;
        this.result = result;
    }

    public Operation getOperation() {
        return operation;
    }

    public Document getDocument() {
        return (Document) getSource();
    }

    public DataSet getResult() {
        return result;
    }

    /** The document selected in the finder the action was started from: here, the document itself. */
    public Object getFinderSelectedDocument() {
        return getSource();
    }
}
