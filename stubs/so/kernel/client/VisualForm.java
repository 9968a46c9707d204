/* Stand-in for the host framework: a form (tab) of a visual document; its name is its localized title. It shows its pages
   as tabs, each in a scroll pane; choosing a page tab fires GUIPageGainFocusEvent on the document. Simple forms add their
   pages in their constructor (addPage); forms whose pages depend on the document build them in createPages. */
package so.kernel.client;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import so.kernel.core.events.client.GUIPageGainFocusEvent;

public class VisualForm extends JPanel {
    final List<VisualPage> pages = new ArrayList<VisualPage>();
    private final JTabbedPane tabs = new JTabbedPane();
    private VisualDocument visualDocument;

    public VisualForm(String title) {
        super(new BorderLayout());
        setName(title);
        add(tabs);
        tabs.addChangeListener(e -> {
            VisualPage p = getSelectedPage();
            if (p != null && visualDocument != null && visualDocument.isReady()) {
                visualDocument.getDocument().fire(new GUIPageGainFocusEvent(visualDocument.getDocument(), p));
            }
        });
    }

    public VisualDocument getVisualDocument() {
        return visualDocument;
    }

    void setVisualDocument(VisualDocument vd) {
        visualDocument = vd;
    }

    /** Hook: called when the form is added to its visual document (the document is set); builds document-dependent pages. */
    public void createPages() {
    }

    public void addPage(VisualPage p) {
        p.form = this;
        pages.add(p);
        JScrollPane sp = new JScrollPane(p);
        sp.getVerticalScrollBar().setUnitIncrement(16);
        tabs.addTab("", sp);
        updateTabs();
    }

    public void removePage(VisualPage p) {
        int i = pages.indexOf(p);
        if (i >= 0) {
            pages.remove(i);
            tabs.removeTabAt(i);
            p.form = null;
            updateTabs();
        }
    }

    /** Gives each tab its title: the page's name, else the form's title. */
    protected void updateTabs() {
        for (int i = 0; i < pages.size(); i++) {
            String n = pages.get(i).getName();
            tabs.setTitleAt(i, n != null ? n : String.valueOf(getName()));
        }
    }

    public int getVisualPageCount() {
        return pages.size();
    }

    public VisualPage getVisualPageAt(int i) {
        return pages.get(i);
    }

    public int countPagesAtTabbedPane() {
        return tabs.getTabCount();
    }

    public VisualPage getPageAtTabbedPane(int i) {
        return pages.get(i);
    }

    public VisualPage getSelectedPage() {
        int i = tabs.getSelectedIndex();
        return i < 0 ? null : pages.get(i);
    }

    public int getSelectedIndexAtTabbedPane() {
        return tabs.getSelectedIndex();
    }

    public void setSelectedIndexAtTabbedPane(int i) {
        if (i >= 0 && i < tabs.getTabCount()) {
            tabs.setSelectedIndex(i);
        }
    }

    protected void setTabTitle(int i, String title) {
        tabs.setTitleAt(i, title);
    }
}
