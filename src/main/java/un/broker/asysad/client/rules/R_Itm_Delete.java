package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.KVisualFormWithNumberedPages;
import so.kernel.client.VisualForm;
import so.kernel.client.VisualPage;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.SubDocument;
import so.swing.KOptionPane;

import un.broker.asysad.DS_Itm;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VD_asysad.DeleteMode;

/**
 * Deletes the item of the chosen page (1027); with 3 items a page, the page's first item, or all
 * its items (11036). The items after it move up: the page takes the next page's first item and the
 * pages after it shift (VD_asysad.refreshSubsequentPages). With 3 items a page, an empty item
 * keeps the last page full and a last page left empty goes; with 1, the last page goes.
 */
public class R_Itm_Delete extends Rule {
    private VD_asysad vd;

    public R_Itm_Delete(VD_asysad vd) {
        this.vd = vd;
    }

    public void apply(KernelEvent e) {
        D_asysad doc = (D_asysad) vd.getDocument();
        KNumberedSubDataSet items = (KNumberedSubDataSet) doc.ds("ITM");
        KVisualFormWithNumberedPages vf = (KVisualFormWithNumberedPages) vd.getSelectedForm();
        int page = vf.getSelectedIndexAtTabbedPane();
        int n = DS_Itm.getNbrOfItemsInPage();
        vd.setDeleteMode(e.getID() == 11036 && page > 0 ? DeleteMode.DELETE_PAGE : DeleteMode.DELETE_ITEM);
        // The declaration keeps its first item.
        if (items.countDocuments() < 2 || KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), lng("Please confirm the delete!"), "", KOptionPane.OK_CANCEL_OPTION, KOptionPane.PLAIN_MESSAGE) != KOptionPane.OK_OPTION)
            return;
        int first = page == 0 ? 1 : (page - 1) * n + 2;
        for (int times = vd.getDeleteMode() == DeleteMode.DELETE_PAGE ? n : 1; times > 0; times--) {
            SubDocument gone = items.getDocument(first);
            items.deleteDocument(first);
            if (n > 1) {
                items.addDocument();
                R_Itm_New.initItemRules(doc, vd, items.getDocument(items.countDocuments()));
            } else if (page == vf.getVisualPageCount() - 1) {
                removeLastPage(vd);
                break;
            } else {
                removeLastPage(vd);
            }
            VisualPage vp = vf.getVisualPageAt(page);
            vd.doLinkSubDocToPage(gone, vp, page, vf, false);
            vd.doLinkSubDocToPage(items.getDocument(page == 0 ? 1 : page * n + 1), vp, page, vf, true);
            if (page + 1 < vf.getVisualPageCount())
                vd.refreshSubsequentPages(page + 1, vf);
            vd.reinitPageAndSisterPagesInOtherForms(vp, page);
        }
        // Pages of empty items only are dropped, with their items.
        while (n > 1 && vf.getVisualPageCount() > 1 && R_Itm_New.isEmpty(items.getDocument(items.countDocuments()))
                && R_Itm_New.isEmpty(items.getDocument(items.countDocuments() - 1)) && R_Itm_New.isEmpty(items.getDocument(items.countDocuments() - 2))) {
            removeLastPage(vd);
            for (int i = 0; i < n; i++)
                items.deleteDocument(items.countDocuments());
        }
        doc.ds("PTY").ds("NBR").de("ITM").tryToSetContent(Integer.valueOf(items.countDocuments()));
    }

    /** Removes the last page of VF_asysad and of VF_ValItm. */
    public static void removeLastPage(VD_asysad vd) {
        for (int f = 0; f < 2; f++) {
            VisualForm form = vd.getVisualFormAt(f);
            VisualPage last = form.getVisualPageAt(form.getVisualPageCount() - 1);
            last.removeAllFacets();
            form.removePage(last);
        }
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
