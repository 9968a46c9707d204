/* Stand-in for the host framework: a text field. */
package so.swing;

import javax.swing.JTextField;

public class KTextField extends JTextField {
    public KTextField() {
    }

    public KTextField(int columns) {
        super(columns);
    }
}
