/* Stand-in for the host framework: one column of a reference table, used as the model of a lookup. */
package so.kernel.core.ht;

public class DefaultHistorizeModel {
    private final String table;
    private final int column;

    public DefaultHistorizeModel(String table, int column) {
        this.table = table;
        this.column = column;
    }

    public String getTable() {
        return table;
    }

    public int getColumn() {
        return column;
    }
}
