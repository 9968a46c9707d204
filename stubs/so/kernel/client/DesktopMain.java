/* Stand-in for the host framework: the desktop window. Its "Documents" menu (stubs/desktop.properties) opens this project's documents the way the host does, and it answers the host events documents fire. */
package so.kernel.client;

import java.awt.GridLayout;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import so.kernel.core.BinderShortcut;
import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Operation;
import so.kernel.core.events.DoCloseEvent;
import so.kernel.core.events.NotifyEvent;
import so.kernel.core.events.PrepareAttachedFinderEvent;
import so.kernel.core.events.SendMailEvent;
import so.kernel.core.events.StartOperationEvent;
import so.kernel.server.Server;
import so.swing.KOptionPane;
import un.globalConfig.util.GlobalConfigUtilities;

/**
 * Builds a desktop frame whose Documents menu is read from desktop.properties, and opens documents
 * by reflection. open creates the document class and loads its stored data from Server, found by
 * instance id or by the non-empty key fields, or picked from a list when no keys are given. It
 * then runs the client DC_ class's initRules before and after building the VD_ view, fires the
 * init events, and shows the window with Edit and Operations menus. The static block makes
 * hostEvent the Document.host, so unconsumed start-operation, close, mail and finder events reach
 * it.
 */
public class DesktopMain extends JFrame {
    private static final Properties CONFIG = new Properties();
    private static DesktopMain instance;

    private final JDesktopPane desktop = new JDesktopPane();

    static {
        try (InputStream in = DesktopMain.class.getResourceAsStream("/desktop.properties")) {
            CONFIG.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Document.host = DesktopMain::hostEvent;
    }

    private DesktopMain() {
        super("Customs broker");
        getContentPane().add(desktop);
        JMenu documents = new JMenu("Documents");
        for (String id : list("documents")) {
            String cls = CONFIG.getProperty(id + ".class");
            if (!opens(cls)) {
                continue;
            }
            JMenu m = new JMenu(CONFIG.getProperty(id + ".title"));
            for (String op : list(id + ".start")) {
                JMenuItem item = new JMenuItem(op);
                item.addActionListener(e -> {
                    try {
                        open(cls, op, null);
                    } catch (RuntimeException ex) {
                        ex.printStackTrace();
                        KOptionPane.showMessageDialog(this, "Cannot open " + cls + ": " + ex, "Error", KOptionPane.ERROR_MESSAGE);
                    }
                });
                m.add(item);
            }
            documents.add(m);
        }
        JMenuBar bar = new JMenuBar();
        bar.add(documents);
        setJMenuBar(bar);
        setSize(1280, 960);
        setDefaultCloseOperation(EXIT_ON_CLOSE);
    }

    public static synchronized DesktopMain sharedInstance() {
        if (instance == null) {
            instance = new DesktopMain();
        }
        return instance;
    }

    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> sharedInstance().setVisible(true));
    }

    /** A setting (a key written ".X" is "Client.X"). */
    public static String getString(String key) {
        return GlobalConfigUtilities.getProperty(key);
    }

    public static String getUserName() {
        return Server.user();
    }

    /** The desktop's language; the texts are English. */
    public static Locale currentLocale() {
        return Locale.ENGLISH;
    }

    public static BinderShortcut getBinderShortcut(String name) {
        return new BinderShortcut(name, name);
    }

    // ---------------------------------------------------------------- opening documents

    /**
     * Opens a document of this project as the host does and returns its window (null when a Retrieve without keys
     * found or picked nothing). Retrieve-like operations load the stored data: keys name it (keys.instanceId, or else
     * every non-empty key field); without keys a list of the stored documents is offered.
     */
    public static VisualDocument open(String docClassName, String operation, DataSet keys) {
        try {
            Class<?> docClass = Class.forName(docClassName);
            Document doc = (Document) docClass.getDeclaredConstructor().newInstance();
            doc.setStartedOperation(new Operation(operation));
            String id = idOf(docClassName);
            if (id != null) {
                doc.setDescription(CONFIG.getProperty(id + ".title"));
            }
            String suffix = docClass.getSimpleName().substring(2);
            doc.setParentShortcut(getBinderShortcut("un.asybrk B_" + suffix));
            if (keys != null) {
                setKeys(doc, keys);
            }
            if (!"New".equals(operation) && !"System Create".equals(operation)) {
                Server.Record r = keys != null ? find(docClassName, keys) : pick(docClassName);
                if (r == null && keys == null) {
                    return null;
                }
                if (r != null) {
                    doc.copyFrom(r.data);
                    doc.setDocumentStatus(r.status);
                }
            }
            String pkg = docClass.getPackageName() + ".client.";
            Object dc = inBuild(pkg + "DC_" + suffix) ? newInstance(pkg + "DC_" + suffix) : null;
            if (dc != null) {
                initRules(dc, doc);
            }
            VisualDocument vd = (VisualDocument) newInstance(pkg + "VD_" + suffix);
            vd.setDocument(doc);
            vd.initializeForms();
            vd.initPages();
            if (dc != null) {
                initRules(dc, doc, vd);
            }
            doc.fire(new KernelEvent(doc, KernelEventConstants.DOCUMENT_INIT));
            doc.fire(new KernelEvent(doc, KernelEventConstants.GUI_DOCUMENT_INIT));
            vd.setTitle(doc.getDescription() + " - " + operation);
            vd.setJMenuBar(operationsMenu(id, doc));
            vd.getJMenuBar().add(editMenu(vd), 0);
            sharedInstance().show(vd);
            runStartOperation(id, doc, operation);
            return vd;
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void show(VisualDocument vd) {
        if (!isVisible()) {
            setVisible(true);
        }
        vd.setClosable(true);
        vd.setResizable(true);
        vd.setMaximizable(true);
        vd.setIconifiable(true);
        desktop.add(vd);
        vd.pack();
        vd.setSize(Math.min(vd.getWidth(), Math.max(desktop.getWidth(), 400)), Math.min(vd.getHeight(), Math.max(desktop.getHeight(), 300)));
        vd.setLocation(20 * (desktop.getComponentCount() % 10), 20 * (desktop.getComponentCount() % 10));
        vd.setVisible(true);
        try {
            vd.setSelected(true);
        } catch (java.beans.PropertyVetoException e) {
            // stays unselected
        }
    }

    /** Calls the client document's initRules with these arguments (any visibility, the most specific class first). */
    private static void initRules(Object dc, Object... args) throws ReflectiveOperationException {
        for (Class<?> c = dc.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals("initRules") && accepts(m.getParameterTypes(), args)) {
                    m.setAccessible(true);
                    m.invoke(dc, args);
                    return;
                }
            }
        }
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (!types[i].isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static void runOperation(Document doc, int opId, String name, boolean isFinal) {
        // what is typed in the focused field counts (a menu takes no focus from it)
        so.kernel.client.elf.ElfSystem.saveFocusedFieldInData();
        if (isFinal) {
            doc.finalAction(opId, name);
        } else {
            doc.fire(new KernelEvent(doc, opId));
        }
    }

    /** A document started with one of its menu operations (e.g. "Print Release Order") runs it once open. */
    private static void runStartOperation(String id, Document doc, String operation) {
        if (id == null || list(id + ".start").contains(operation)) {
            return;
        }
        for (String spec : list(id + ".ops")) {
            String[] p = spec.split(":");
            if (p[1].trim().equalsIgnoreCase(operation)) {
                runOperation(doc, Integer.parseInt(p[0].trim()), p[1].trim(), p.length > 2 && "final".equals(p[2].trim()));
                return;
            }
        }
    }

    /** The window's Edit menu: Copy keeps the document's data, Paste puts data copied in another window into it. */
    private static JMenu editMenu(VisualDocument vd) {
        JMenu edit = new JMenu("Edit");
        edit.add("Copy").addActionListener(e -> {
            // what is typed in the focused field counts (a menu takes no focus from it)
            so.kernel.client.elf.ElfSystem.saveFocusedFieldInData();
            vd.copy();
        });
        edit.add("Paste").addActionListener(e -> vd.paste());
        return edit;
    }

    private static JMenuBar operationsMenu(String id, Document doc) {
        JMenuBar bar = new JMenuBar();
        List<String> ops = id == null ? new ArrayList<String>() : list(id + ".ops");
        if (ops.isEmpty()) {
            return bar;
        }
        JMenu menu = new JMenu("Operations");
        // Columns of at most 30 entries, so that a long list still fits on the screen.
        menu.getPopupMenu().setLayout(new GridLayout(0, (ops.size() + 29) / 30));
        List<Runnable> refresh = new ArrayList<Runnable>();
        for (String spec : ops) {
            String[] p = spec.split(":");
            int opId = Integer.parseInt(p[0].trim());
            String name = p[1].trim();
            boolean isFinal = p.length > 2 && "final".equals(p[2].trim());
            JMenuItem item = new JMenuItem(name);
            item.addActionListener(e -> runOperation(doc, opId, name, isFinal));
            refresh.add(() -> {
                item.setEnabled(doc.isOperationEventEnabled(opId));
                item.setVisible(doc.isOperationEventVisible(opId));
            });
            menu.add(item);
        }
        Runnable all = () -> refresh.forEach(Runnable::run);
        doc.setOperationsListener(all);
        all.run();
        bar.add(menu);
        return bar;
    }

    // ---------------------------------------------------------------- stored documents and keys

    /** The stored document that keys name: by keys.instanceId, else by every non-empty key field. */
    private static Server.Record find(String docClass, DataSet keys) {
        DataField iid = keys.de("instanceId");
        if (iid != null && iid.getContent() != null) {
            Server.Record r = Server.sharedInstance().find(docClass, iid.getInt(0));
            if (r != null) {
                return r;
            }
        }
        Map<String, Object> wanted = leaves(keys);
        wanted.remove("instanceId");
        if (wanted.isEmpty()) {
            return null;
        }
        for (Server.Record r : Server.sharedInstance().records(docClass)) {
            boolean all = true;
            for (Map.Entry<String, Object> w : wanted.entrySet()) {
                Data d = r.data.getData(w.getKey());
                all &= d instanceof DataField
                        && DataField.asString(w.getValue()).equals(DataField.asString(((DataField) d).getContent()));
            }
            if (all) {
                return r;
            }
        }
        return null;
    }

    /** Offers the stored documents of this class; the one picked, or null. */
    private static Server.Record pick(String docClass) {
        List<Server.Record> records = Server.sharedInstance().records(docClass);
        if (records.isEmpty()) {
            KOptionPane.showMessageDialog(sharedInstance(), "No stored document to retrieve.");
            return null;
        }
        String[] labels = new String[records.size()];
        for (int i = 0; i < labels.length; i++) {
            Server.Record r = records.get(i);
            StringBuilder sb = new StringBuilder("No. " + r.instanceId + "  " + r.status);
            int n = 0;
            for (Map.Entry<String, Object> en : leaves(r.data).entrySet()) {
                if (n++ < 5 && !"instanceId".equals(en.getKey())) {
                    sb.append("  ").append(en.getKey()).append('=').append(DataField.asString(en.getValue()));
                }
            }
            labels[i] = sb.toString();
        }
        JList<String> list = new JList<String>(labels);
        list.setSelectedIndex(0);
        int answer = KOptionPane.showConfirmDialog(sharedInstance(), list, "Retrieve", KOptionPane.OK_CANCEL_OPTION,
                KOptionPane.PLAIN_MESSAGE);
        return answer == KOptionPane.OK_OPTION && list.getSelectedIndex() >= 0 ? records.get(list.getSelectedIndex()) : null;
    }

    /** Sets the document's fields named by the keys (no rule runs). */
    private static void setKeys(Document doc, DataSet keys) {
        for (Map.Entry<String, Object> k : leaves(keys).entrySet()) {
            Data d = doc.getData(k.getKey());
            if (d instanceof DataField && !"instanceId".equals(k.getKey())) {
                ((DataField) d).setContentSilently(k.getValue());
            }
        }
    }

    /** The non-empty fields below ds by path (the "normal" and "keys" levels left out of the path). */
    private static Map<String, Object> leaves(DataSet ds) {
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        collect(ds, "", out);
        return out;
    }

    private static void collect(DataSet ds, String prefix, Map<String, Object> out) {
        for (Data d : ds.childList()) {
            String n = d.getName();
            if (d instanceof DataSet) {
                collect((DataSet) d, "normal".equals(n) || "keys".equals(n) ? prefix : prefix + n + ".", out);
            } else if (d.getContent() != null && !"".equals(DataField.asString(d.getContent()))) {
                out.put(prefix + n, d.getContent());
            }
        }
    }

    /** A notification the server pushes about one of its stored documents reaches the windows that show it. */
    public static void notifyWindows(String docClass, int instanceId, NotifyEvent e) {
        for (JInternalFrame f : sharedInstance().desktop.getAllFrames()) {
            Document doc = ((VisualDocument) f).getDocument();
            if (doc.getClass().getName().equals(docClass) && doc.getKeys().de("instanceId").getInt(0) == instanceId) {
                ((VisualDocument) f).notificationFromServer(e);
            }
        }
    }

    // ---------------------------------------------------------------- host events

    /** What the host does with the host events that reach a document unconsumed. */
    static void hostEvent(Document doc, KernelEvent e) {
        if (e instanceof StartOperationEvent) {
            StartOperationEvent s = (StartOperationEvent) e;
            String cls = s.getDocumentClassName() != null ? s.getDocumentClassName() : classOfBinder(s.getBinder());
            if (cls != null && idOf(cls) != null && opens(cls)) {
                open(cls, s.getOperation(), s.getKeys());
                return;
            }
            StringBuilder sb = new StringBuilder(cls != null ? "Document " + cls : "Binder " + s.getBinder());
            sb.append("\nOperation: ").append(s.getOperation()).append("\nKeys:");
            if (s.getKeys() != null) {
                for (Map.Entry<String, Object> k : leaves(s.getKeys()).entrySet()) {
                    sb.append("\n  ").append(k.getKey()).append(" = ").append(DataField.asString(k.getValue()));
                }
            }
            KOptionPane.showMessageDialog(sharedInstance(), sb.toString(), "Another system", KOptionPane.INFORMATION_MESSAGE);
        } else if (e instanceof DoCloseEvent) {
            VisualDocument vd = doc.getVisualDocument();
            if (vd != null) {
                try {
                    vd.setClosed(true);
                } catch (java.beans.PropertyVetoException ex) {
                    // stays open
                }
            }
        } else if (e instanceof SendMailEvent) {
            SendMailEvent m = (SendMailEvent) e;
            StringBuilder sb = new StringBuilder("Mail to: " + String.join(", ", m.getTo()) + "\nSubject: " + m.getSubject()
                    + "\n\n" + m.getContent() + "\n\nAttached:");
            for (Document d : m.getAttachments()) {
                sb.append(' ').append(d.getDescription());
            }
            KOptionPane.showMessageDialog(sharedInstance(), sb.append("\n(no mail server: not sent)").toString(), "Mail",
                    KOptionPane.INFORMATION_MESSAGE);
        } else if (e instanceof PrepareAttachedFinderEvent) {
            KOptionPane.showMessageDialog(sharedInstance(), "Finder: " + e.getDataField().getAttachedFinder(), "Finder",
                    KOptionPane.INFORMATION_MESSAGE);
        }
    }

    // ---------------------------------------------------------------- configuration

    private static List<String> list(String key) {
        List<String> out = new ArrayList<String>();
        for (String s : CONFIG.getProperty(key, "").split(",")) {
            if (!s.trim().isEmpty()) {
                out.add(s.trim());
            }
        }
        return out;
    }

    /** The document class a binder of this project opens (<doc>.binder), or null. */
    private static String classOfBinder(String binder) {
        for (String id : list("documents")) {
            if (String.valueOf(binder).equals(CONFIG.getProperty(id + ".binder"))) {
                return CONFIG.getProperty(id + ".class");
            }
        }
        return null;
    }

    private static String idOf(String docClassName) {
        for (String id : list("documents")) {
            if (docClassName.equals(CONFIG.getProperty(id + ".class"))) {
                return id;
            }
        }
        return null;
    }

    /** True when the document and its visual document are in the build. */
    private static boolean opens(String docClassName) {
        int dot = docClassName.lastIndexOf('.');
        return inBuild(docClassName)
                && inBuild(docClassName.substring(0, dot) + ".client.VD_" + docClassName.substring(dot + 3));
    }

    private static boolean inBuild(String className) {
        try {
            Class.forName(className, false, DesktopMain.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    private static Object newInstance(String className) throws ReflectiveOperationException {
        java.lang.reflect.Constructor<?> c = Class.forName(className).getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }
}
