/* Stand-in for the host framework: what a table facet shows: column names, the data of each column, cell facets. */
package un.adtcommons.client.swing;

import so.kernel.core.VisualFacet;

public class SubDataSetTableFacetController {
    private final String[] columnNames;
    private final String[] dataNames;
    private final VisualFacet[] facets;
    private final boolean editable;

    public SubDataSetTableFacetController(String[] columnNames, String[] dataNames, VisualFacet[] facets, boolean editable, boolean appendable) {
        this.columnNames = columnNames;
        this.dataNames = dataNames;
        this.facets = facets;
        this.editable = editable;
    }

    public String[] getColumnNames() {
        return columnNames;
    }

    public String[] getDataNames() {
        return dataNames;
    }

    public VisualFacet[] getFacets() {
        return facets;
    }

    public boolean isEditable() {
        return editable;
    }
}
