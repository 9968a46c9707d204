/* Stand-in for the host framework: the root of every kernel event. */
package so.kernel.core;

public class KernelEvent {
    private final Object source;
    private final int id;
    private boolean consumed;

    public KernelEvent(int id) {
        this(null, id);
    }

    public KernelEvent(Object source, int id) {
        this.source = source;
        this.id = id;
    }

    public Object getSource() {
        return source;
    }

    public int getID() {
        return id;
    }

    /** The event's payload; for document and focus events, the source document. */
    public Object getData() {
        return source;
    }

    /** The field being verified, or null for document-level events. */
    public DataField getDataField() {
        return source instanceof DataField ? (DataField) source : null;
    }

    public DataSet getDataSet() {
        return source instanceof DataSet ? (DataSet) source : null;
    }

    public void consume() {
        consumed = true;
    }

    public boolean isConsumed() {
        return consumed;
    }
}
