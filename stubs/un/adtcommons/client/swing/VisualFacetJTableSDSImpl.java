/* Stand-in for the host framework: a sub data set table whose numeric columns are shown with a format (column index → name). */
package un.adtcommons.client.swing;

import java.text.DecimalFormat;
import java.util.HashMap;

import javax.swing.JTable;

import so.kernel.core.DataField;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.VisualFacetJTableSDS;
import un.kernel.client.FormatDictionary;

public class VisualFacetJTableSDSImpl extends VisualFacetJTableSDS {
    private final HashMap<Integer, String> columnFormats;

    public VisualFacetJTableSDSImpl(DataField field, JTable table, String[] columnNames, Object[] dataNames, VisualFacet[] facets,
            boolean editable, boolean appendable, HashMap<Integer, String> columnFormats) {
        super(field, table, columnNames, dataNames, facets, editable, appendable);
        this.columnFormats = columnFormats;
    }

    protected Object display(Object content, int col) {
        DecimalFormat f = columnFormats == null ? null : FormatDictionary.getInstance().getNumericFormat(columnFormats.get(col));
        return f != null && content instanceof Number ? f.format(content) : super.display(content, col);
    }
}
