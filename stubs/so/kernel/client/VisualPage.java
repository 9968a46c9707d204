/* Stand-in for the host framework: a page of a form, an absolutely placed panel. Its setup runs in three steps:
   initVisualControls (from the page's constructor through initVisualControlsI18n), then, once the document is attached,
   initFacets and initRules (initPage). A page may be connected to sub-documents (rows); the first becomes its attached
   data set. */
package so.kernel.client;

import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import javax.swing.JPanel;

import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.RuleInterface;
import so.kernel.core.VisualFacet;
import so.kernel.core.interfaces.DocumentInterface;
import so.kernel.core.persistence.DesktopInputStream;
import so.kernel.core.persistence.DesktopOutputStream;

public class VisualPage extends JPanel {
    VisualForm form;
    DataSet attached;
    private final List<DocumentInterface> connected = new ArrayList<DocumentInterface>();
    private final List<VisualFacet> facets = new ArrayList<VisualFacet>();
    private final List<Object[]> pageRules = new ArrayList<Object[]>();
    /** The components the page's layout services created (captions, borders...): replaced when the layout runs again. */
    protected final transient List<Component> layoutParts = new ArrayList<Component>();

    public VisualPage() {
        setLayout(null);
    }

    /** A component added without a size gets its preferred size (the page has no layout manager). */
    protected void addImpl(Component c, Object constraints, int index) {
        if (c.getWidth() == 0 && c.getHeight() == 0) {
            c.setSize(c.getPreferredSize());
        }
        super.addImpl(c, constraints, index);
    }

    // ---------------------------------------------------------------- document and form

    /** The document of the visual document the page's form belongs to. */
    public Document getDocument() {
        VisualDocument vd = getVisualDocument();
        return vd == null ? null : vd.getDocument();
    }

    public VisualForm getVisualForm() {
        return form;
    }

    public VisualDocument getVisualDocument() {
        return form == null ? null : form.getVisualDocument();
    }

    public DataSet ds(String name) {
        return getDocument().ds(name);
    }

    public DataField de(String name) {
        return getDocument().de(name);
    }

    /** The 1-based position of the page among its form's tabs (0 when it is in none). */
    public int getVisiblePageNumber() {
        return form == null ? 0 : form.pages.indexOf(this) + 1;
    }

    // ---------------------------------------------------------------- connected sub-documents

    public void connectNewDocument(DocumentInterface subDoc) {
        if (!connected.contains(subDoc)) {
            connected.add(subDoc);
        }
        if (attached == null) {
            attached = (DataSet) subDoc;
        }
    }

    public void disconnectSubDocument(DocumentInterface subDoc) {
        connected.remove(subDoc);
        if (attached == subDoc) {
            attached = connected.isEmpty() ? null : (DataSet) connected.get(0);
        }
    }

    public Enumeration getConnectedDocumentsIter() {
        return Collections.enumeration(new ArrayList<DocumentInterface>(connected));
    }

    // ---------------------------------------------------------------- setup hooks

    /** Places the page's components (hook). */
    public void initVisualControls() {
    }

    /** Binds the components to the document (hook). */
    public void initFacets() {
    }

    /** Sets the page's rules and field states (hook). */
    public void initRules() {
    }

    /** Lays the page out again: the components the layout services created are replaced, the others placed again. */
    public void initVisualControlsI18n() {
        for (Component c : layoutParts) {
            if (c.getParent() != null) {
                c.getParent().remove(c);
            }
        }
        layoutParts.clear();
        initVisualControls();
        revalidate();
        repaint();
    }

    /** Binds the page to its document: initFacets, then initRules (nothing without a document). */
    public void initPage() {
        if (getDocument() != null) {
            initFacets();
            initRules();
        }
    }

    /** Runs the whole setup again with the page's current document and connections. */
    public void reinit() {
        removeAllFacets();
        initVisualControlsI18n();
        initPage();
    }

    public void languageChanged(Locale l) {
        setLocale(l);
    }

    public void loadDesktop(DesktopInputStream in) throws IOException, ClassNotFoundException {
    }

    public void saveDesktop(DesktopOutputStream out) throws IOException {
    }

    // ---------------------------------------------------------------- facets and page rules

    public void addVisualFacet(VisualFacet f) {
        facets.add(f);
    }

    /** Unbinds every facet and takes back the rules the page set on fields. */
    public void removeAllFacets() {
        for (VisualFacet f : facets) {
            f.remove();
        }
        facets.clear();
        for (Object[] r : pageRules) {
            ((DataField) r[0]).removeRule((RuleInterface) r[1]);
        }
        pageRules.clear();
    }

    /** Shows the data again in every facet. */
    public void refresh() {
        for (VisualFacet f : new ArrayList<VisualFacet>(facets)) {
            f.refresh();
        }
    }

    /** Sets a rule on a field for as long as the page's facets stay (removeAllFacets takes it back). */
    public void addRule(DataField field, RuleInterface rule, int eventId) {
        field.addRule(rule, eventId);
        pageRules.add(new Object[] {field, rule});
    }
}
