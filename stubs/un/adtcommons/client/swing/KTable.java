/* Stand-in for the host framework: a table with a font, a row height and column widths/alignments set at once. */
package un.adtcommons.client.swing;

import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class KTable extends JTable {
    public KTable(Font font, int rowHeight, boolean showGrid) {
        setFont(font);
        setRowHeight(rowHeight);
        setShowGrid(showGrid);
        setDefaultRenderer(Object.class, renderer());
    }

    /** A cell renderer that shows dates as dd/MM/yyyy. */
    private static DefaultTableCellRenderer renderer() {
        return new DefaultTableCellRenderer() {
            protected void setValue(Object value) {
                super.setValue(value instanceof java.util.Date ? so.kernel.core.DataField.asString(value) : value);
            }
        };
    }

    /** Widths in pixels and SwingConstants alignments of the first columns. */
    public void customizeTable(int[] widths, int[] aligns) {
        for (int i = 0; i < getColumnCount(); i++) {
            TableColumn c = getColumnModel().getColumn(i);
            if (i < widths.length) {
                c.setPreferredWidth(widths[i]);
            }
            if (i < aligns.length) {
                DefaultTableCellRenderer r = renderer();
                r.setHorizontalAlignment(aligns[i]);
                c.setCellRenderer(r);
            }
        }
    }
}
