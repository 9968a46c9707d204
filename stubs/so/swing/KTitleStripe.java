/* Stand-in for the host framework: the title stripe at the top of a page. */
package so.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class KTitleStripe extends JPanel {
    public static final Color DEFAULT_BACKGROUND = new Color(0xC9D7EC);
    public static final Font DEFAULT_FONT = new Font("Dialog", Font.BOLD, 14);

    private final JLabel label;

    public KTitleStripe(JLabel label) {
        super(new BorderLayout());
        this.label = label;
        label.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 8));
        add(label);
        setBackground(DEFAULT_BACKGROUND);
        setOpaque(true);
        setFont(DEFAULT_FONT);
    }

    public JLabel getLabel() {
        return label;
    }

    /** The stripe's font is its label's. */
    public void setFont(Font f) {
        super.setFont(f);
        if (label != null) {
            label.setFont(f);
        }
    }
}
