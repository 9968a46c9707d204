/* Stand-in for the host framework: a plain panel of a visual document, used inside dialogs. */
package so.kernel.client;

import javax.swing.JPanel;

public class KOuterPage extends JPanel {
    private final VisualDocument visualDocument;

    public KOuterPage(VisualDocument vd) {
        this.visualDocument = vd;
    }

    public VisualDocument getVisualDocument() {
        return visualDocument;
    }
}
