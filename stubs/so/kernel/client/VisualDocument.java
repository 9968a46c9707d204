/* Stand-in for the host framework: the window of a document, a tabbed set of forms (each a tabbed set of pages). The desktop
   opens it as: setDocument, initializeForms (the forms, added with addForm), initPages (the pages bound to the document).
   Choosing a form tab fires GUIFormGainFocusEvent on the document (also when the window first opens). */
package so.kernel.client;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JInternalFrame;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import so.kernel.client.elf.ElfSystem;
import so.kernel.core.Data;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Message;
import so.kernel.core.events.NotifyEvent;
import so.kernel.core.events.client.GUIFormGainFocusEvent;
import so.kernel.core.xml.Document2XMLSpec;
import so.kernel.core.xml.XmlParseException;
import so.swing.KOptionPane;

public abstract class VisualDocument extends JInternalFrame implements InternalFrameListener {
    private Document document;
    private final List<VisualForm> forms = new ArrayList<VisualForm>();
    private final JTabbedPane tabs = new JTabbedPane();
    private boolean ready;

    public VisualDocument() {
        getContentPane().add(tabs);
        addInternalFrameListener(this);
        tabs.addChangeListener(e -> formFocus());
    }

    public Document getDocument() {
        return document;
    }

    public void setDocument(Document doc) {
        this.document = doc;
        doc.setVisualDocument(this, this::verifyDocument);
    }

    /** Builds the forms with addForm (hook; the document is set). */
    public abstract void initializeForms();

    /** Binds every page of every form to the document (initFacets, then initRules). */
    public void initPages() {
        for (VisualForm f : forms) {
            for (VisualPage p : new ArrayList<VisualPage>(f.pages)) {
                p.initPage();
            }
        }
        ready = true;
    }

    /** True once initPages has run. */
    public boolean isReady() {
        return ready;
    }

    // ---------------------------------------------------------------- forms

    public void addForm(VisualForm f) {
        f.setVisualDocument(this);
        forms.add(f);
        tabs.addTab(f.getName(), f);
        f.createPages();
    }

    public int getVisualFormCount() {
        return forms.size();
    }

    public VisualForm getVisualFormAt(int i) {
        return forms.get(i);
    }

    /** The form of this title (shown or not), or null. */
    public VisualForm getForm(String title) {
        for (VisualForm f : forms) {
            if (title != null && title.equals(f.getName())) {
                return f;
            }
        }
        return null;
    }

    public VisualForm getSelectedForm() {
        return (VisualForm) tabs.getSelectedComponent();
    }

    /** The form of the i-th shown tab. */
    public VisualForm getFormAtTabbedPane(int i) {
        return (VisualForm) tabs.getComponentAt(i);
    }

    public void setFormVisible(String title, boolean visible) {
        VisualForm f = getForm(title);
        if (f != null) {
            setFormVisible(f, visible);
        }
    }

    /** Shows or hides a form's tab; a shown form keeps its place among the forms. */
    public void setFormVisible(VisualForm f, boolean visible) {
        int shown = tabs.indexOfComponent(f);
        if (!visible && shown >= 0) {
            tabs.removeTabAt(shown);
        } else if (visible && shown < 0) {
            int at = 0;
            for (VisualForm g : forms.subList(0, forms.indexOf(f))) {
                at += tabs.indexOfComponent(g) >= 0 ? 1 : 0;
            }
            tabs.insertTab(f.getName(), null, f, null, at);
        }
    }

    private void formFocus() {
        VisualForm f = getSelectedForm();
        if (ready && f != null) {
            document.fire(new GUIFormGainFocusEvent(document, f));
        }
    }

    // ---------------------------------------------------------------- document services

    /** Verifies the document (what the user is typing first goes into its field); shows the messages when it fails. */
    protected boolean verifyDocument() {
        ElfSystem.saveFocusedFieldInData();
        boolean ok = document.verify();
        refreshPages();
        if (!ok && document.getMessageContainer().countMessages() > 0) {
            StringBuilder sb = new StringBuilder();
            for (Enumeration en = document.getMessageContainer().getMessages(); en.hasMoreElements();) {
                sb.append(((Message) en.nextElement()).getMessage()).append('\n');
            }
            KOptionPane.showMessageDialog(this, sb.toString().trim(), getTitle(), KOptionPane.ERROR_MESSAGE);
        }
        return ok;
    }

    /** Reads the XML into the document with the spec; the pages then show the new data. */
    public void importFromXML(InputStream in, Document2XMLSpec spec) throws IOException, XmlParseException {
        spec.read(in, document);
        refreshPages();
    }

    /** A notification the server pushed for this document (hook). */
    protected void notificationFromServer(NotifyEvent event) {
    }

    // ---------------------------------------------------------------- copy and paste

    /** The document data the last Copy kept. */
    private static DataSet copied;

    /** The host's Copy: keeps this document's data for a Paste in another window. */
    public void copy() {
        copied = (DataSet) document.clone();
    }

    /** The host's Paste of data copied from a document of this class (a fresh copy each time); the pages then show the new data. */
    public void paste() {
        if (copied != null && copied.getClass() == document.getClass()) {
            paste((DataSet) copied.clone(), document);
            refreshPages();
        }
    }

    /**
     * The paste walk (hook): each copied field goes to the field at its place here (keys and rows this document lacks
     * stay out): by hand (importManually) when the document leaves it to paste by hand, else it is set when enabled.
     */
    protected void paste(DataSet src, DataSet dst) {
        for (Data s : src.childList()) {
            Data d = dst.getData(s.getName());
            if (d == null || d.getClass() != s.getClass() || "keys".equals(s.getName())) {
                continue;
            }
            if (s instanceof DataSet) {
                paste((DataSet) s, (DataSet) d);
            } else if (d.isPasteManually()) {
                importManually(s, d);
            } else if (d.isEnabled() && !d.isReadOnly()) {
                d.tryToSetContent(s.getContent());
            }
        }
    }

    /** Pastes a field the document leaves to paste by hand (hook: nothing is pasted). */
    protected void importManually(Data src, Data target) {
    }

    /** True when this window overrides importManually (no single field is marked here: such a window takes them all). */
    public boolean pastesManually() {
        for (Class<?> c = getClass(); c != VisualDocument.class; c = c.getSuperclass()) {
            for (java.lang.reflect.Method m : c.getDeclaredMethods()) {
                if (m.getName().equals("importManually")) {
                    return true;
                }
            }
        }
        return false;
    }

    private void refreshPages() {
        for (VisualForm f : forms) {
            for (VisualPage p : f.pages) {
                p.refresh();
            }
        }
    }

    /** Called by reflection (VD_asysad, after a paste). */
    private void repaintFromEventQueue() {
        SwingUtilities.invokeLater(this::repaint);
    }

    // ---------------------------------------------------------------- window events

    public void internalFrameOpened(InternalFrameEvent e) {
        formFocus();
    }

    public void internalFrameClosing(InternalFrameEvent e) {
    }

    /** The document is told it was closed (DOCUMENT_CLOSED). */
    public void internalFrameClosed(InternalFrameEvent e) {
        document.fire(new KernelEvent(document, KernelEventConstants.DOCUMENT_CLOSED));
    }

    public void internalFrameIconified(InternalFrameEvent e) {
    }

    public void internalFrameDeiconified(InternalFrameEvent e) {
    }

    public void internalFrameActivated(InternalFrameEvent e) {
    }

    public void internalFrameDeactivated(InternalFrameEvent e) {
    }
}
