/* Stand-in for the host framework: the text of a field restricted to a pattern; input that would not fit is refused. */
package so.kernel.core.client.facets;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

import un.kernel.core.client.format.TextPatternFormatter;

public class TextDocument extends PlainDocument {
    private final TextPatternFormatter pattern;

    public TextDocument(TextPatternFormatter pattern) {
        this.pattern = pattern;
    }

    private boolean showing;

    /** Shows the field's content as it is: the pattern checks only what is typed. */
    public static void show(JTextComponent t, String s) {
        TextDocument d = (TextDocument) t.getDocument();
        d.showing = true;
        try {
            t.setText(s);
        } finally {
            d.showing = false;
        }
    }

    public void insertString(int offset, String s, AttributeSet a) throws BadLocationException {
        if (s == null) {
            return;
        }
        if (showing) {
            super.insertString(offset, s, a);
            return;
        }
        s = pattern.normalize(s);
        String text = getText(0, getLength());
        if (pattern.accepts(text.substring(0, offset) + s + text.substring(offset))) {
            super.insertString(offset, s, a);
        } else {
            Toolkit.getDefaultToolkit().beep();
        }
    }
}
