/* Stand-in for the host framework: a list of files (one row per file, e.g. document code and file name) shown as a table. */
package so.swing.filelist;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class KFileList extends JPanel {

    /** The rows of the list; getValue(row, column) reads them. */
    public static class KFileListModel extends AbstractTableModel {
        private final String[] columns;
        private final List<Object[]> rows = new ArrayList<Object[]>();

        KFileListModel(String[] columns) {
            this.columns = columns;
        }

        public int getRowCount() {
            return rows.size();
        }

        public int getColumnCount() {
            return columns.length;
        }

        public String getColumnName(int column) {
            return columns[column];
        }

        public Object getValue(int row, int column) {
            return rows.get(row)[column];
        }

        public Object getValueAt(int row, int column) {
            return getValue(row, column);
        }

        public void addRow(Object... values) {
            rows.add(values);
            fireTableDataChanged();
        }

        public void removeRow(int row) {
            rows.remove(row);
            fireTableDataChanged();
        }
    }

    private final KFileListModel model;

    public KFileList(String... columns) {
        super(new BorderLayout());
        model = new KFileListModel(columns);
        add(new JScrollPane(new JTable(model)));
    }

    public KFileListModel getModel() {
        return model;
    }
}
