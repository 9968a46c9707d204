/* Stand-in for the host framework: a form whose pages are numbered, each showing rows of a numbered sub data set (e.g. the
   declaration's items). Page n (1-based) is named "n#<form title>" and its tab is "n"; a numbered page is added with the
   rows it shows (connectNewDocument), the first one being its attached data set. */
package so.kernel.client;

import so.kernel.core.DataSet;
import so.kernel.core.interfaces.DocumentInterface;

public class KVisualFormWithNumberedPages extends VisualForm {

    public KVisualFormWithNumberedPages(String title) {
        super(title);
    }

    /**
     * Adds page as the next numbered page, connected to the given rows (null ones are skipped). When the visual document's
     * pages are already set up (a page added while the document is open), the page is set up at once.
     */
    public VisualPage addNumberedPage(VisualPage page, DataSet... rows) {
        addPage(page);
        for (DataSet r : rows) {
            if (r != null) {
                page.connectNewDocument((DocumentInterface) r);
            }
        }
        if (getVisualDocument() != null && getVisualDocument().isReady()) {
            page.initPage();
        }
        return page;
    }

    protected void updateTabs() {
        for (int i = 0; i < pages.size(); i++) {
            pages.get(i).setName((i + 1) + "#" + getName());
            setTabTitle(i, String.valueOf(i + 1));
        }
    }
}
