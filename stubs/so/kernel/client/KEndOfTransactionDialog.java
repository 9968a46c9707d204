/* Stand-in for the host framework: the modal dialog shown at the end of an operation (message, status label, tick boxes and panels, option buttons). Queued test answers (KOptionPane.ANSWERS) answer it without blocking. */
package so.kernel.client;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import so.swing.KOptionPane;

public class KEndOfTransactionDialog extends JDialog {
    /** The options as the rules test them: 0 OK, 1 close the document, 2 cancel, 4 close and start a new document. */
    public static final int OK = 0, CLOSE = 1, CANCEL = 2, NEW = 4;

    private final String message;
    private final Box selections = Box.createVerticalBox();
    private int option = -1;

    public KEndOfTransactionDialog(Frame owner, String msg) {
        this(owner, msg, null);
    }

    public KEndOfTransactionDialog(Frame owner, String msg, JLabel statusLabel) {
        super(owner, true);
        this.message = msg;
        JTextArea text = new JTextArea(msg);
        text.setEditable(false);
        text.setOpaque(false);
        JPanel top = new JPanel(new BorderLayout(10, 10));
        top.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        top.add(text, BorderLayout.CENTER);
        if (statusLabel != null) {
            top.add(statusLabel, BorderLayout.EAST);
        }
        top.add(selections, BorderLayout.SOUTH);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        button(buttons, "OK", OK);
        button(buttons, "Close document", CLOSE);
        button(buttons, "New document", NEW);
        button(buttons, "Cancel", CANCEL);
        getContentPane().add(top, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
    }

    private void button(JPanel buttons, String label, int value) {
        JButton b = new JButton(label);
        b.addActionListener(e -> {
            option = value;
            dispose();
        });
        buttons.add(b);
    }

    public void addSelectionComponent(JComponent c) {
        c.setAlignmentX(Component.LEFT_ALIGNMENT);
        selections.add(c);
    }

    /** The button chosen (-1 when the window was closed). */
    public int getOption() {
        return option;
    }

    /** The tick box (or other button) with this text among the selection components, or null (tests tick them). */
    public AbstractButton getSelection(String text) {
        return find(selections, text);
    }

    private static AbstractButton find(Container c, String text) {
        for (Component k : c.getComponents()) {
            if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText())) {
                return (AbstractButton) k;
            }
            AbstractButton b = k instanceof Container ? find((Container) k, text) : null;
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    /** Blocks until a button is chosen; with queued answers it takes them instead (in auto mode, OK when none is queued). */
    @SuppressWarnings("deprecation")
    public void show() {
        Object answer = KOptionPane.take(message, this);
        if (answer != null || KOptionPane.auto()) {
            option = answer == null ? OK : ((Number) answer).intValue();
            return;
        }
        pack();
        setLocationRelativeTo(getOwner());
        super.show();
    }
}
