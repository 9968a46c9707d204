/* Stand-in for the host framework: a button that is its own action listener; a click calls actionPerformed(ActionEvent), which calls actionPerformed(). */
package so.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public class KButton extends JButton implements ActionListener {

    public KButton(String label) {
        this(label, label);
    }

    public KButton(String command, String label) {
        super(label);
        setActionCommand(command);
        addActionListener(this);
    }

    public void actionPerformed(ActionEvent e) {
        actionPerformed();
    }

    public void actionPerformed() {
    }
}
