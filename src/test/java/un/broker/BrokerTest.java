package un.broker;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Timeout;

import so.kernel.client.DesktopMain;
import so.kernel.client.KEndOfTransactionDialog;
import so.kernel.client.OSBrowser;
import so.kernel.client.VisualDocument;
import so.kernel.client.VisualForm;
import so.kernel.client.elf.ElfField;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Message;
import so.kernel.core.Rule;
import so.kernel.core.events.StartOperationEvent;
import so.kernel.server.Server;
import so.swing.KOptionPane;
import un.broker.asysad.D_asysad;

/**
 * What every test shares: a fresh server stand-in and dialog queues, the document D opened as DesktopMain opens it,
 * and the gestures of the user (typing, clicking, menu operations on the event thread).
 */
@Timeout(60)
public abstract class BrokerTest<D extends Document> {
    protected VisualDocument vd;
    protected D doc;
    /** The documents the open document asked the desktop to open (kept from the desktop). */
    protected final List<StartOperationEvent> started = new ArrayList<StartOperationEvent>();
    private final List<String> settings = new ArrayList<String>();
    private String pdfShown;

    @BeforeEach
    protected void freshServerAndDialogs() {
        Server.reset();
        KOptionPane.ANSWERS.clear();
        KOptionPane.SHOWN.clear();
        pdfShown = OSBrowser.getLastURL();
    }

    @AfterEach
    protected void defaultSettings() {
        settings.forEach(System::clearProperty);
    }

    /** A setting (or the user, "Client.user") for this test only. */
    protected void setting(String key, String value) {
        settings.add(key);
        System.setProperty(key, value);
    }

    /** Opens the document D as DesktopMain does. */
    @SuppressWarnings("unchecked")
    protected D open(String operation, DataSet keys) {
        Class<?> c = (Class<?>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        vd = opened(c.getName(), operation, keys);
        doc = (D) vd.getDocument();
        doc.addRule(new Rule() {
            protected void apply(KernelEvent e) {
                started.add((StartOperationEvent) e);
                e.consume();
            }
        }, KernelEventConstants.START_OPERATION);
        return doc;
    }

    /** Opens a document as the desktop's menu does, on the event thread (Swing is not built from two threads at once). */
    protected static VisualDocument opened(String docClass, String operation, DataSet keys) {
        VisualDocument[] v = new VisualDocument[1];
        edt(() -> v[0] = DesktopMain.open(docClass, operation, keys));
        return v[0];
    }

    /** Stores data on the server stand-in with this status and opens it by its instance id. */
    protected D retrieve(DataSet data, String status, String operation) {
        DataSet keys = new DataSet("keys");
        keys.add("instanceId").setInteger(Server.sharedInstance().store(data.getClass().getName(), data, status).instanceId);
        return open(operation, keys);
    }

    /** A new declaration of this office and type (procedure 1 for EX, 4 otherwise) with one item of this customs value. */
    protected D_asysad newSad(String office, String type, double value) {
        D_asysad sad = (D_asysad) open("New", null);
        sad.ds("IDE").ds("CUO").de("COD").setString(office);
        sad.ds("IDE").ds("TYP").de("SAD").tryToSetContent(type);
        sad.ds("IDE").ds("TYP").de("PRC").tryToSetContent("EX".equals(type) ? "1" : "4");
        sad.ds("DEC").de("COD").setString("DEC001");
        sad.ds("DEC").ds("REF").de("NBR").setString("R1");
        sad.ds("CMP").ds("CON").de("COD").tryToSetContent("CMP001");
        sad.ds("CMP").ds("EXP").de("COD").setString("CMP001");
        DataSet itm = at(sad.ds("ITM"), 1);
        itm.ds("TAR").ds("HSC").de("NB1").setString("85287200");
        itm.ds("GDS").de("DSC").setString("Television receivers");
        itm.ds("VIT").ds("INV").ds("AMT").de("NMU").setDouble(value);
        return sad;
    }

    /** A stored import declaration POR02 C 12 of two cars, registered on date (dd/MM/yyyy). */
    protected static D_asysad sadData(String date) throws Exception {
        D_asysad sad = new D_asysad();
        sad.ds("IDE").ds("CUO").de("COD").setString("POR02");
        sad.ds("IDE").ds("TYP").de("SAD").setString("IM");
        sad.ds("IDE").ds("TYP").de("PRC").setString("4");
        sad.ds("IDE").ds("REG").de("SER").setString("C");
        sad.ds("IDE").ds("REG").de("NBR").setString("12");
        sad.ds("IDE").ds("REG").de("DAT").setContentSilently(new SimpleDateFormat("dd/MM/yyyy").parse(date));
        for (int i = 1; i <= 2; i++) {
            at(sad.ds("ITM"), i).ds("TAR").ds("HSC").de("NB1").setString("8703231" + i);
            at(sad.ds("ITM"), i).ds("GDS").de("DSC").setString("Cars " + i);
        }
        return sad;
    }

    // ---------------------------------------------------------------- data

    /** Row rank of a numbered list (made when missing). */
    protected static DataSet at(DataSet list, int rank) {
        return ((KNumberedSubDataSet) list).at(rank);
    }

    protected static int count(DataSet list) {
        return ((KNumberedSubDataSet) list).countDocuments();
    }

    protected DataSet item(int rank) {
        return at(doc.ds("ITM"), rank);
    }

    /** The text of a field of the document by path ("" when empty). */
    protected String field(String path) {
        return ((DataField) doc.getData(path)).getString("");
    }

    /** Sets a field by path without running its rules. */
    protected static void set(DataSet d, String path, Object v) {
        ((DataField) d.getData(path)).setContentSilently(v);
    }

    /** The messages the document holds. */
    protected List<String> messages() {
        List<String> l = new ArrayList<String>();
        for (Enumeration en = doc.getMessageContainer().getMessages(); en.hasMoreElements();)
            l.add(String.valueOf(((Message) en.nextElement()).getMessage()));
        return l;
    }

    // ---------------------------------------------------------------- what the user does

    /** Fires an event on the event thread, as the menu or a button does. */
    protected void fire(Object source, int id) {
        edt(() -> doc.fire(new KernelEvent(source, id)));
    }

    /** Runs a final action (menu operation) on the event thread; the server's answer, or null when it stopped. */
    protected Object op(int id, String name) {
        Object[] answer = new Object[1];
        edt(() -> answer[0] = doc.finalAction(id, name));
        return answer[0];
    }

    /** Chooses the form's tab; returns its first page. */
    protected Container form(String title) {
        VisualForm f = vd.getForm(title);
        edt(() -> tabs().setSelectedComponent(f));
        return f.getVisualPageAt(0);
    }

    /** True when the form's tab is shown. */
    protected boolean visible(String title) {
        return tabs().indexOfComponent(vd.getForm(title)) >= 0;
    }

    private JTabbedPane tabs() {
        return (JTabbedPane) vd.getContentPane().getComponent(0);
    }

    /** Types text into the page's field bound to d, then leaves it. */
    protected static void type(Container page, DataField d, String text) {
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
    protected static void choose(Container page, DataField d, int i) {
        ElfField f = find(page, ElfField.class, e -> e.getFacet() != null && e.getFacet().getField() == d);
        edt(() -> ((JComboBox<?>) f.getEditor()).setSelectedIndex(i));
    }

    protected static void click(Container page, String label) {
        AbstractButton b = find(page, AbstractButton.class, k -> label.equals(k.getText()));
        edt(b::doClick);
    }

    /** Selects these rows of the page's first table. */
    protected static JTable select(Container page, int from, int to) {
        JTable t = find(page, JTable.class, k -> true);
        edt(() -> t.setRowSelectionInterval(from, to));
        return t;
    }

    /** Chooses the item of the page's right-click menu held in the page's field menuItem. */
    protected static void menu(Object page, String menuItem, String command) throws Exception {
        Field f = page.getClass().getDeclaredField(menuItem);
        f.setAccessible(true);
        Object item = f.get(page);
        edt(() -> ((java.awt.event.ActionListener) page).actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, command)));
    }

    protected static <T extends Component> T find(Container c, Class<T> type, Predicate<T> p) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k) && p.test(type.cast(k)))
                return type.cast(k);
            T t = k instanceof Container ? find((Container) k, type, p) : null;
            if (t != null)
                return t;
        }
        return null;
    }

    /** Starts action on the event thread and returns at once (for an action that opens a modal dialog). */
    protected static CountDownLatch later(Runnable action) {
        CountDownLatch done = new CountDownLatch(1);
        SwingUtilities.invokeLater(() -> {
            try {
                action.run();
            } finally {
                done.countDown();
            }
        });
        return done;
    }

    /** Waits until the action started with later has ended. */
    protected static void await(CountDownLatch done) throws InterruptedException {
        assertTrue(done.await(20, TimeUnit.SECONDS), "the action did not end");
        edt(() -> { });
    }

    /** The modal dialog on top, once the event thread has reached it (null when none shows). */
    protected static JDialog dialog() {
        JDialog[] top = new JDialog[1];
        edt(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal())
                    top[0] = (JDialog) w;
        });
        return top[0];
    }

    /** Runs r on the event thread, then what it queued there. */
    protected static void edt(Runnable r) {
        try {
            SwingUtilities.invokeAndWait(r);
            SwingUtilities.invokeAndWait(() -> { });
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- dialogs and prints

    /** Queues answers for the next questions and end-of-operation dialogs: Integer options or consumers of the dialog. */
    protected static void answer(Object... answers) {
        for (Object a : answers)
            KOptionPane.ANSWERS.add(a);
    }

    /** Ticks the box of this text in the next end-of-operation dialog. */
    protected static Consumer<Object> tick(String box) {
        return d -> ((KEndOfTransactionDialog) d).getSelection(box).setSelected(true);
    }

    /** True when a dialog showed a text containing part. */
    protected static boolean shown(String part) {
        synchronized (KOptionPane.SHOWN) {
            for (Object o : KOptionPane.SHOWN)
                if (String.valueOf(o).contains(part))
                    return true;
        }
        return false;
    }

    /** The text of the PDF shown last; fails when none was shown since the test began or since the last call. */
    protected String pdf() throws Exception {
        String url = OSBrowser.getLastURL();
        assertNotEquals(pdfShown, url, "no PDF shown");
        pdfShown = url;
        try (PDDocument pdf = Loader.loadPDF(new File(new URI(url)))) {
            return new PDFTextStripper().getText(pdf);
        }
    }
}
