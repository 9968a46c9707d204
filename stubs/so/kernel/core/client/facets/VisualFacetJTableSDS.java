/* Stand-in for the host framework: a table showing the rows of a sub data set (the one the given field stands for: its
   parent, or its parent's child of the field's name). Column i shows dataNames[i] of each row, a field name or a dotted path
   like "SAD.PCK.EXT.CTN.IDE"; with editable set, a column with a cell facet is edited through it. Any change below the sub
   data set refreshes the table. */
package so.kernel.core.client.facets;


import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.SubDataSet;
import so.kernel.core.VisualFacet;
import so.kernel.core.events.special.DataListener;

public class VisualFacetJTableSDS extends AbstractTableModel implements VisualFacet, DataListener {
    private final SubDataSet rows;
    private final String[] columnNames;
    private final Object[] dataNames;
    private final VisualFacet[] cellFacets;
    private final boolean editable;
    private int shownRows;
    private boolean pending;

    public VisualFacetJTableSDS(DataField field, JTable table, String[] columnNames, Object[] dataNames, VisualFacet[] cellFacets,
            boolean editable, boolean appendable) {
        DataSet p = field.getParent();
        this.rows = (SubDataSet) (p instanceof SubDataSet ? p : p.ds(field.getName()));
        this.columnNames = columnNames;
        this.dataNames = dataNames;
        this.cellFacets = cellFacets;
        this.editable = editable;
        shownRows = rows.countAll();
        table.setModel(this);
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        for (int i = 0; cellFacets != null && i < cellFacets.length && i < table.getColumnCount(); i++) {
            if (cellFacets[i] instanceof VisualFacetJTextField) {
                table.getColumnModel().getColumn(i).setCellEditor(new DefaultCellEditor(((VisualFacetJTextField) cellFacets[i]).getEditor()));
            }
        }
        rows.addDataListener(this);
    }

    private Data cell(int row, int col) {
        DataSet r = (DataSet) rows.getAllAt(row);
        return r == null ? null : r.getData(dataNames[col]);
    }

    public int getRowCount() {
        return rows.countAll();
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int col) {
        return columnNames[col];
    }

    public Object getValueAt(int row, int col) {
        Data d = cell(row, col);
        return d == null ? null : display(d.getContent(), col);
    }

    /** What column col gives for a content: pictures nothing, an empty text cell "", others the content itself. */
    protected Object display(Object content, int col) {
        if (content == null && cellFacets != null && col < cellFacets.length && cellFacets[col] != null
                && cellFacets[col].getClass() == VisualFacetJTextField.class) {
            return "";
        }
        return content instanceof byte[] ? null : content;
    }

    public boolean isCellEditable(int row, int col) {
        return editable && cellFacets != null && col < cellFacets.length && cellFacets[col] instanceof VisualFacetJTextField
                && cell(row, col) instanceof DataField && cell(row, col).isEnabledInTree() && !cell(row, col).isReadOnly();
    }

    public void setValueAt(Object value, int row, int col) {
        try {
            cell(row, col).tryToSetContent(((VisualFacetJTextField) cellFacets[col]).toContent(value));
        } catch (IllegalArgumentException e) {
            java.awt.Toolkit.getDefaultToolkit().beep();
        }
    }

    public void refresh() {
        pending = false;
        // A refresh queued before the document's data was released (window closed) shows no row.
        int n = rows.getAll() == null ? 0 : rows.countAll();
        if (n != shownRows) {
            shownRows = n;
            fireTableDataChanged();
        } else if (n > 0) {
            fireTableRowsUpdated(0, n - 1);
        }
    }

    public void remove() {
        rows.removeDataListener(this);
    }

    public void dataChanged(Data changed) {
        if (!pending) {
            pending = true;
            SwingUtilities.invokeLater(this::refresh);
        }
    }
}
