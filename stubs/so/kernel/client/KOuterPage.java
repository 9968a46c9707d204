/* Stand-in for the host framework: a plain panel of a visual document, used inside dialogs. */
package so.kernel.client;

import javax.swing.JPanel;

public class KOuterPage extends JPanel {

    /** The panel needs nothing of its visual document here. */
    public KOuterPage(VisualDocument vd) {
    }
}
