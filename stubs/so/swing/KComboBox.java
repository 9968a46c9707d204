/* Stand-in for the host framework: a combo box whose popup may be wider than the box and may show the whole rows of a lookup. */
package so.swing;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

import so.kernel.client.swing.model.HistorizeComboBoxTableViewModel;

public class KComboBox extends JComboBox {
    private Dimension popupSize;
    private boolean layingOut;

    /** The popup is at least as wide as d. */
    public void setPreferredPopupSize(Dimension d) {
        popupSize = d;
    }

    public void doLayout() {
        layingOut = true;
        try {
            super.doLayout();
        } finally {
            layingOut = false;
        }
    }

    /** Outside its own layout the box reports the popup's width, so the popup opens that wide. */
    public Dimension getSize() {
        Dimension d = super.getSize();
        if (!layingOut && popupSize != null) {
            d.width = Math.max(d.width, popupSize.width);
        }
        return d;
    }

    /** The popup shows whole rows as one line here; column ranges are not used. */
    public void setRangeAt(int column, int min, int max) {
    }

    /** With a lookup model, the popup shows each item's row instead of its value. */
    public void setTableViewInPopup(boolean b) {
        setRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean sel, boolean focus) {
                Object shown = b && getModel() instanceof HistorizeComboBoxTableViewModel
                        ? ((HistorizeComboBoxTableViewModel) getModel()).describe(value) : value;
                return super.getListCellRendererComponent(list, shown, index, sel, focus);
            }
        });
    }
}
