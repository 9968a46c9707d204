/* Stand-in for the host framework: a table facet whose columns are described by a controller. */
package so.kernel.core.client.facets;

import javax.swing.JTable;

import so.kernel.core.DataField;
import un.adtcommons.client.swing.SubDataSetTableFacetController;

public class VisualFacetJTable extends VisualFacetJTableSDS {
    public VisualFacetJTable(DataField field, JTable table, SubDataSetTableFacetController c, boolean appendable) {
        super(field, table, c.getColumnNames(), c.getDataNames(), c.getFacets(), c.isEditable(), appendable);
    }
}
