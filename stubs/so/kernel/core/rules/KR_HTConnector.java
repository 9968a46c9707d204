/* Stand-in for the host framework: connects a field to a reference table. On DATA_VERIFY the field's value is looked up in the
   table's key column; the row's source columns are copied into the target fields. An unknown value is an error on the field. */
package so.kernel.core.rules;

import java.util.Date;
import java.util.List;
import java.util.Map;

import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.Document;
import so.kernel.core.HTVerifier;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;

public class KR_HTConnector extends Rule {
    private final Document doc;
    private final String table;
    private final String keyColumn;
    private final Data[] targets;
    private final String[] sourceColumns;

    /** column: the table column the field shows (no view asks for it here); keyColumn: where its value is looked up. */
    public KR_HTConnector(Document doc, String table, int column, String keyColumn, Data[] targets, String[] sourceColumns) {
        this.doc = doc;
        this.table = table;
        this.keyColumn = keyColumn;
        this.targets = targets;
        this.sourceColumns = sourceColumns;
    }

    protected void apply(KernelEvent e) {
        DataField field = e.getDataField();
        if (field == null) {
            return;
        }
        String value = field.getString("").trim();
        if (value.isEmpty()) {
            return;
        }
        List<Map<String, String>> rows = HTVerifier.HTVerifierFactory.getCurrentFactory().getVerifier(doc)
                .rows(table, new Date(), new String[] {keyColumn}, new Object[] {value});
        if (rows.isEmpty()) {
            setError(field, "'" + value + "' is not in the reference table " + table, KernelEventConstants.DATA_VERIFY);
            return;
        }
        Map<String, String> row = rows.get(0);
        for (int i = 0; i < targets.length && i < sourceColumns.length; i++) {
            targets[i].tryToSetContent(row.get(sourceColumns[i]));
        }
    }
}
