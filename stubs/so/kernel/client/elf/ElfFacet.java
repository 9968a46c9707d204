/* Stand-in for the host framework: binds one Swing component to one document field both ways. A change of the field is shown
   (deferred to the event thread, once the field's rules have run); a user edit goes into the field with tryToSetContent on
   focus lost, Enter or a choice. A disabled or read-only field (or a document in View) is not editable; a field in error
   gets a red border and its messages as tool tip. */
package so.kernel.client.elf;

import java.awt.Color;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.text.JTextComponent;

import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.VisualFacet;
import so.kernel.core.events.special.DataListener;

public class ElfFacet implements VisualFacet, DataListener, FocusListener, ActionListener, ItemListener {
    private static final Border ERROR_BORDER = BorderFactory.createLineBorder(Color.RED, 2);

    private final DataField field;
    private final JComponent comp;
    private final JComponent editor;
    private final Consumer<Object> show;
    private final Supplier<Object> read;
    private final Border border;
    private final String tip;
    /** Run with the value after each user edit that reached the field. */
    public Consumer<Object> onCommit;
    private Object shown;
    private boolean showing;
    private boolean pending;
    private boolean editable;
    private boolean removed;

    /**
     * comp is the bound component (an ElfField or a plain component), editor the one the user types in; show puts a field
     * content into it, read gives the content it holds (an IllegalArgumentException for input that does not parse).
     */
    public ElfFacet(DataField field, JComponent comp, JComponent editor, Consumer<Object> show, Supplier<Object> read) {
        this.field = field;
        this.comp = comp;
        this.editor = editor;
        this.show = show;
        this.read = read;
        if (comp instanceof ElfField) {
            ElfField elf = (ElfField) comp;
            if (elf.facet != null) {
                elf.facet.remove();
            }
            elf.facet = this;
        }
        border = comp.getBorder();
        tip = comp.getName();
        field.addDataListener(this);
        editor.addFocusListener(this);
        editor.putClientProperty(ElfFacet.class, this);
        if (editor instanceof JTextField) {
            ((JTextField) editor).addActionListener(this);
        } else if (editor instanceof JComboBox) {
            ((JComboBox<?>) editor).addActionListener(this);
            ((JComboBox<?>) editor).getEditor().getEditorComponent().addFocusListener(this);
        } else if (editor instanceof AbstractButton) {
            ((AbstractButton) editor).addItemListener(this);
        }
        refresh();
    }

    public DataField getField() {
        return field;
    }

    public void refresh() {
        pending = false;
        if (removed) {
            return;
        }
        showing = true;
        try {
            show.accept(field.getContent());
            shown = read.get();
        } catch (IllegalArgumentException e) {
            shown = null;
        } finally {
            showing = false;
        }
        editable = field.isEnabledInTree() && !field.isReadOnly() && (!(comp instanceof ElfField) || ((ElfField) comp).userEnabled);
        if (editor instanceof JTextComponent) {
            ((JTextComponent) editor).setEditable(editable);
            if (editor instanceof JTextArea) {
                editor.setBackground(UIManager.getColor(editable ? "TextArea.background" : "TextField.inactiveBackground"));
            }
        } else if (comp instanceof ElfField) {
            editor.setEnabled(editable);
        }
        boolean error = field.getErrorStatus() == Data.ERROR;
        comp.setBorder(error ? ERROR_BORDER : border);
        String t = error ? String.join("; ", field.getMessages()) : tip;
        comp.setToolTipText(t);
        editor.setToolTipText(t);
    }

    /** Puts what the component holds into the field when the user changed it. */
    public void commit() {
        if (showing || removed || !editable) {
            return;
        }
        Object v;
        try {
            v = read.get();
        } catch (IllegalArgumentException e) {
            Toolkit.getDefaultToolkit().beep();
            refresh();
            return;
        }
        if (Objects.equals(v, shown)) {
            return;
        }
        shown = v;
        field.tryToSetContent(v);
        // 130: the user changed the field on a page (pages set rules on it with addRule(field, rule, 130)).
        field.fire(new so.kernel.core.KernelEvent(field, 130));
        if (onCommit != null) {
            onCommit.accept(v);
        }
        refresh();
    }

    public void remove() {
        removed = true;
        field.removeDataListener(this);
        editor.removeFocusListener(this);
        editor.putClientProperty(ElfFacet.class, null);
        if (editor instanceof JTextField) {
            ((JTextField) editor).removeActionListener(this);
        } else if (editor instanceof JComboBox) {
            ((JComboBox<?>) editor).removeActionListener(this);
            ((JComboBox<?>) editor).getEditor().getEditorComponent().removeFocusListener(this);
        } else if (editor instanceof AbstractButton) {
            ((AbstractButton) editor).removeItemListener(this);
        }
        comp.setBorder(border);
        comp.setToolTipText(tip);
        if (comp instanceof ElfField && ((ElfField) comp).facet == this) {
            ((ElfField) comp).facet = null;
        }
    }

    /** The facet of a component or of the nearest parent that has one, or null. */
    static ElfFacet of(Component c) {
        for (; c != null; c = c.getParent()) {
            if (c instanceof JComponent && ((JComponent) c).getClientProperty(ElfFacet.class) instanceof ElfFacet) {
                return (ElfFacet) ((JComponent) c).getClientProperty(ElfFacet.class);
            }
        }
        return null;
    }

    public void dataChanged(Data changed) {
        if (!pending) {
            pending = true;
            SwingUtilities.invokeLater(this::refresh);
        }
    }

    public void focusGained(FocusEvent e) {
    }

    public void focusLost(FocusEvent e) {
        if (!e.isTemporary()) {
            commit();
        }
    }

    public void actionPerformed(ActionEvent e) {
        commit();
    }

    public void itemStateChanged(ItemEvent e) {
        commit();
    }
}
