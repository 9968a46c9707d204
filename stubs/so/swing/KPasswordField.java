/* Stand-in for the host framework: a password field. */
package so.swing;

import javax.swing.JPasswordField;

public class KPasswordField extends JPasswordField {
    public KPasswordField() {
    }

    public KPasswordField(int columns) {
        super(columns);
    }
}
