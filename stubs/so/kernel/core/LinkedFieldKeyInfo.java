/* Stand-in for the host framework: the key of a linked field, handed to its finder. */
package so.kernel.core;

public class LinkedFieldKeyInfo {
    private final DataField field;

    public LinkedFieldKeyInfo(DataField field) {
        this.field = field;
    }

    public DataField getField() {
        return field;
    }
}
