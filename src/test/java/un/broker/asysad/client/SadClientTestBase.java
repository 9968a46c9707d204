package un.broker.asysad.client;

import java.awt.Component;
import java.awt.Container;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeEach;

import so.kernel.client.DesktopMain;
import so.kernel.client.VisualForm;
import so.kernel.client.elf.ElfField;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.server.Server;
import so.swing.KOptionPane;
import un.broker.asysad.D_asysad;

/** Opens the declaration as DesktopMain does and acts on its pages as a person would. */
abstract class SadClientTestBase {
    VD_asysad vd;
    D_asysad doc;

    @BeforeEach
    void fresh() {
        Server.reset();
        KOptionPane.ANSWERS.clear();
        KOptionPane.SHOWN.clear();
    }

    D_asysad open(String operation, DataSet keys) {
        vd = (VD_asysad) DesktopMain.open(D_asysad.class.getName(), operation, keys);
        doc = (D_asysad) vd.getDocument();
        return doc;
    }

    /** Stores sad on the server and retrieves it with its instance id. */
    D_asysad retrieve(D_asysad sad, String status, String operation) {
        DataSet keys = new DataSet("keys");
        keys.add("instanceId").setInteger(Server.sharedInstance().store(D_asysad.class.getName(), sad, status).instanceId);
        return open(operation, keys);
    }

    DataSet item(int rank) {
        return ((KNumberedSubDataSet) doc.ds("ITM")).at(rank);
    }

    int count(String list) {
        return ((KNumberedSubDataSet) doc.ds(list)).countDocuments();
    }

    void fire(Object source, int id) {
        edt(() -> doc.fire(new KernelEvent(source, id)));
    }

    /** Chooses the form's tab; returns its first page. */
    Container form(String title) {
        VisualForm f = vd.getForm(title);
        edt(() -> ((JTabbedPane) vd.getContentPane().getComponent(0)).setSelectedComponent(f));
        return f.getVisualPageAt(0);
    }

    /** True when the form's tab is shown. */
    boolean visible(String title) {
        return ((JTabbedPane) vd.getContentPane().getComponent(0)).indexOfComponent(vd.getForm(title)) >= 0;
    }

    /** Types text into the page's field bound to d, then leaves it. */
    void type(Container page, DataField d, String text) {
        ElfField f = find(page, ElfField.class, e -> e.getFacet() != null && e.getFacet().getField() == d);
        edt(() -> {
            if (f.getEditor() instanceof JComboBox)
                ((JComboBox<?>) f.getEditor()).getEditor().setItem(text);
            else
                ((JTextComponent) f.getEditor()).setText(text);
            f.getFacet().commit();
        });
    }

    /** Picks choice i in the page's list bound to d. */
    void choose(Container page, DataField d, int i) {
        ElfField f = find(page, ElfField.class, e -> e.getFacet() != null && e.getFacet().getField() == d);
        edt(() -> ((JComboBox<?>) f.getEditor()).setSelectedIndex(i));
    }

    void click(Container page, String label) {
        AbstractButton b = find(page, AbstractButton.class, k -> label.equals(k.getText()));
        edt(b::doClick);
    }

    static <T extends Component> T find(Container c, Class<T> type, Predicate<T> p) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k) && p.test(type.cast(k)))
                return type.cast(k);
            T t = k instanceof Container ? find((Container) k, type, p) : null;
            if (t != null)
                return t;
        }
        return null;
    }

    static void edt(Runnable r) {
        try {
            SwingUtilities.invokeAndWait(r);
        } catch (Exception e) {
            throw new IllegalStateException(e.getCause());
        }
    }

    /** True when a dialog showed a text containing part. */
    static boolean shown(String part) {
        synchronized (KOptionPane.SHOWN) {
            for (Object o : KOptionPane.SHOWN)
                if (String.valueOf(o).contains(part))
                    return true;
        }
        return false;
    }
}
