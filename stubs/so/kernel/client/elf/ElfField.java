/* Stand-in for the host framework: the generic field widget of a page. It holds an editor chosen when the field is bound
   (text field, memo, combo box, check box, label or image); setEnabled(false) keeps it from being edited whatever its data. */
package so.kernel.client.elf;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ElfField extends JPanel {
    private JComponent editor;
    boolean userEnabled = true;
    ElfFacet facet;

    public ElfField() {
        this(new JTextField());
    }

    public ElfField(JComponent editor) {
        super(new BorderLayout());
        setOpaque(false);
        setEditor(editor);
    }

    /** The component that shows the value (a memo's text area sits in a scroll pane). */
    public JComponent getEditor() {
        return editor;
    }

    /** Replaces the editor; returns it. */
    public <T extends JComponent> T setEditor(T c) {
        if (editor != null) {
            remove(editor);
        }
        editor = c;
        add(c);
        revalidate();
        return c;
    }

    /** The facet binding this field to its data, or null. */
    public ElfFacet getFacet() {
        return facet;
    }

    public void setEnabled(boolean b) {
        super.setEnabled(b);
        userEnabled = b;
        if (facet != null) {
            facet.refresh();
        } else {
            editor.setEnabled(b);
        }
    }
}
