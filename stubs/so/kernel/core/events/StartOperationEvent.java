/* Stand-in for the host framework: asks the host to open a document (or another system's binder) in an operation. */
package so.kernel.core.events;

import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;

public class StartOperationEvent extends KernelEvent {
    private final String binder;
    private final String documentClassName;
    private final String operation;
    private final DataSet keys;

    /** Opens a binder of another system, e.g. "un.asyman B_Bol". */
    public StartOperationEvent(String binder, Document from, String operation, DataSet keys) {
        this(from, binder, null, operation, keys);
    }

    /** Opens a document class, e.g. "un.broker.inspact.D_InspAct". */
    public StartOperationEvent(Document from, String documentClassName, String operation, DataSet keys) {
        this(from, null, documentClassName, operation, keys);
    }

    private StartOperationEvent(Document from, String binder, String documentClassName, String operation, DataSet keys) {
        super(from, KernelEventConstants.START_OPERATION);
        this.binder = binder;
        this.documentClassName = documentClassName;
        this.operation = operation;
        this.keys = keys;
    }

    public StartOperationEvent(Document from, String documentClassName, String operation) {
        this(from, documentClassName, operation, null);
    }

    public String getBinder() {
        return binder;
    }

    public String getDocumentClassName() {
        return documentClassName;
    }

    public String getOperation() {
        return operation;
    }

    public DataSet getKeys() {
        return keys;
    }
}
