/* Stand-in for the host framework: a panel of a visual document with its own temporary fields and facets (used in end-of-operation dialogs). */
package un.kernel.client;

import java.util.List;

import javax.swing.JComboBox;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import so.kernel.client.VisualDocument;
import so.kernel.client.elf.ElfSystem;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.swing.KComboBox;

public class KOuterPage extends so.kernel.client.KOuterPage {
    private static final ComboBoxPool POOL = new ComboBoxPool();

    /** Hands out combo boxes for facets. */
    public static class ComboBoxPool {
        public KComboBox getKComboBox() {
            return new KComboBox();
        }
    }

    private final DataSet temporary = new DataSet("tmp");

    public KOuterPage(VisualDocument vd) {
        super(vd);
    }

    public static ComboBoxPool getComboBoxPool() {
        return POOL;
    }

    /** A temporary field of this page, created when missing. */
    public DataField tmp(String name) {
        return temporary.add(name);
    }

    /** Binds an editable combo to the field: typed or chosen text goes into it; the values chosen are kept under historyKey. */
    public void addFacet(JComboBox combo, DataField field, Object format, String historyKey) {
        List<String> history = ElfSystem.history(historyKey);
        combo.setEditable(true);
        for (String h : history) {
            combo.addItem(h);
        }
        combo.setSelectedItem(field.getString(""));
        JTextComponent editor = (JTextComponent) combo.getEditor().getEditorComponent();
        editor.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                field.tryToSetContent(editor.getText());
            }

            public void removeUpdate(DocumentEvent e) {
                field.tryToSetContent(editor.getText());
            }

            public void changedUpdate(DocumentEvent e) {
            }
        });
        combo.addActionListener(e -> {
            String v = String.valueOf(combo.getSelectedItem() == null ? "" : combo.getSelectedItem());
            field.tryToSetContent(v);
            if (!v.isEmpty() && !history.contains(v)) {
                history.add(v);
            }
        });
    }
}
