/* Stand-in for the host framework: a document found by the server (type 3: nothing found). */
package so.kernel.core.rules;

import so.kernel.core.DataSet;

public class DocumentRead_Item {
    public static final int FOUND = 1;
    public static final int NOTHING = 3;

    private final int type;
    private final DataSet dataSet;

    public DocumentRead_Item(int type, DataSet dataSet) {
        this.type = type;
        this.dataSet = dataSet;
    }

    public int getType() {
        return type;
    }

    public DataSet getDataSet() {
        return dataSet;
    }
}
