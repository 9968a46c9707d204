/* Stand-in for the host framework: a document (the root of a data tree) with its started operation, operations, messages and server calls. */
package so.kernel.core;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

import so.kernel.client.VisualDocument;
import so.kernel.core.events.CommitedServerEvent;
import so.kernel.core.events.OperationDoneEvent;
import so.kernel.core.events.PrepareDocumentToSendEvent;
import so.kernel.core.events.ServerEvent;
import so.kernel.core.ht.DefaultHistorizeModel;
import so.kernel.core.interfaces.DocumentInterface;
import so.kernel.server.Server;
import so.swing.KOptionPane;
import un.adtcommons.visual.ClientProgressBarFactory;
import un.globalConfig.util.GlobalConfigUtilities;

public class Document extends DataSet implements DocumentInterface {

    /** The host (DesktopMain) that opens documents, closes them and sends mail when such events reach a document. */
    public static BiConsumer<Document, KernelEvent> host;

    private final MessageContainer messages = new MessageContainer();
    private final Map<Integer, Boolean> enabledOps = new HashMap<Integer, Boolean>();
    private final Map<Integer, Boolean> visibleOps = new HashMap<Integer, Boolean>();
    private Operation startedOperation;
    private Object documentStatus;
    private String description;
    private BinderShortcut parentShortcut;
    private VisualDocument visualDocument;
    private BooleanSupplier verifier;
    private Runnable operationsListener;
    private boolean markedToBeCleaned;

    public Document() {
        put("keys", new DataSet()).put("instanceId", new DataField());
        put("normal", new DataSet());
    }

    DataSet home() {
        return (DataSet) children.get("normal");
    }

    public static String getClientProperty(String key) {
        return GlobalConfigUtilities.getProperty(key);
    }

    public MessageContainer getMessageContainer() {
        return messages;
    }

    public DataSet getKeys() {
        return ds("keys");
    }

    // ---------------------------------------------------------------- operations

    public Operation getStartedOperation() {
        return startedOperation;
    }

    public void setStartedOperation(Operation op) {
        this.startedOperation = op;
    }

    boolean inView() {
        return startedOperation != null && "View".equals(startedOperation.getName());
    }

    public String getOperationClassName() {
        return startedOperation == null ? null : startedOperation.getName();
    }

    /** Non-null while an operation that may change the document is started (anything but View). */
    public Object getTransaction() {
        return startedOperation == null || inView() ? null : startedOperation;
    }

    public void setEnabledOperationEvent(int id, boolean enabled) {
        enabledOps.put(Integer.valueOf(id), Boolean.valueOf(enabled));
        if (operationsListener != null) {
            operationsListener.run();
        }
    }

    public void setVisibleOperationEvent(int id, boolean visible) {
        visibleOps.put(Integer.valueOf(id), Boolean.valueOf(visible));
        if (operationsListener != null) {
            operationsListener.run();
        }
    }

    public boolean isOperationEventEnabled(int id) {
        Boolean b = enabledOps.get(Integer.valueOf(id));
        return b == null || b.booleanValue();
    }

    public boolean isOperationEventVisible(int id) {
        Boolean b = visibleOps.get(Integer.valueOf(id));
        return b == null || b.booleanValue();
    }

    /** Called whenever an operation is enabled, disabled, shown or hidden (the menu refreshes). */
    public void setOperationsListener(Runnable r) {
        this.operationsListener = r;
    }

    // ---------------------------------------------------------------- status and host links

    public Object getDocumentStatus() {
        return documentStatus;
    }

    public void setDocumentStatus(Object status) {
        this.documentStatus = status;
    }

    public String getDescription() {
        return description != null ? description : getClass().getSimpleName().replaceFirst("^D_", "");
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public BinderShortcut getParentShortcut() {
        return parentShortcut;
    }

    public void setParentShortcut(BinderShortcut shortcut) {
        this.parentShortcut = shortcut;
    }

    public VisualDocument getVisualDocument() {
        return visualDocument;
    }

    /** Attaches the view; its check runs as the document verification of final actions. */
    public void setVisualDocument(VisualDocument vd, BooleanSupplier verifier) {
        this.visualDocument = vd;
        this.verifier = verifier;
    }

    public boolean isMarkedToBeCleaned() {
        return markedToBeCleaned;
    }

    public void setMarkedToBeCleaned(boolean marked) {
        this.markedToBeCleaned = marked;
    }

    /** A reference table's column as a lookup model. */
    public DefaultHistorizeModel ht(String table, int column) {
        return new DefaultHistorizeModel(table, column);
    }

    // ---------------------------------------------------------------- verification, final actions, server

    /** Fires DOCUMENT_VERIFY; true when it was not consumed and no error message remains. */
    public boolean verify() {
        KernelEvent e = new KernelEvent(this, KernelEventConstants.DOCUMENT_VERIFY);
        fire(e);
        return !e.isConsumed() && messages.countMessages() == 0;
    }

    /**
     * Runs a final action: verification, FINAL_ACTION_REQUESTED, the server, then OPERATION_DONE.
     * Returns the server's answer, or null when the action stopped before the server or the server refused it.
     */
    public ServerEvent finalAction(int opId, String humanName) {
        Operation op = new Operation(opId, humanName);
        // A new final action starts afresh: the messages a refused one left no longer count.
        messages.clear(this, KernelEventConstants.FINAL_ACTION_REQUESTED);
        boolean ok = verifier != null ? verifier.getAsBoolean() : verify();
        if (!ok) {
            return null;
        }
        DataSet outgoing = (DataSet) clone();
        PrepareDocumentToSendEvent prepare = new PrepareDocumentToSendEvent(this, op, outgoing);
        fire(prepare);
        if (prepare.isConsumed()) {
            hideProgress();
            return null;
        }
        CommitedServerEvent answer;
        try {
            answer = Server.sharedInstance().finalAction(this, op, outgoing);
        } catch (Exception ex) {
            KOptionPane.showMessageDialog(visualDocument, humanName + ": " + ex.getMessage(), "Server",
                    KOptionPane.ERROR_MESSAGE);
            hideProgress();
            return null;
        }
        DataSet result = answer.getDataSet();
        if (result != null && result.ds("DOC") != null) {
            copyFrom(result.ds("DOC"));
        }
        fire(new OperationDoneEvent(this, op, answer));
        return answer;
    }

    /** The host closes the progress bar of an operation that ends without an answer. */
    private static void hideProgress() {
        ClientProgressBarFactory.hideProgressBar(ClientProgressBarFactory.getInstance());
    }

    /** A synchronous call of the server stand-in. */
    public TransactionEvent applyMiddleEvent(int id, DataSet args) {
        return Server.sharedInstance().middleEvent(this, id, args);
    }
}
