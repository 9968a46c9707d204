package un.broker.asysad.client;

import so.i18n.IntlObj;
import so.kernel.client.KVisualFormWithNumberedPages;
import so.kernel.client.VisualPage;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;

import un.broker.asysad.DS_Itm;

/**
 * The declaration form ("S.A.D."): page 1 (VP_Gsg) holds the general segment and item 1, each
 * later page (VP_Itm) DS_Itm.getNbrOfItemsInPage() items. Its sister form VF_ValItm has the same
 * pages for the same items.
 */
public class VF_asysad extends KVisualFormWithNumberedPages {

    public VF_asysad() {
        super(lng("S.A.D."));
    }

    public void createPages() {
        int count = Math.max(1, ((KNumberedSubDataSet) getVisualDocument().getDocument().ds("ITM")).countDocuments());
        int n = DS_Itm.getNbrOfItemsInPage();
        for (int page = 0; page < 1 + (count - 1 + n - 1) / n; page++)
            addItemPage(this, page);
    }

    /**
     * Adds page (0-based) to an item form, connected to its items: item 1 on page 0, then n items
     * a page from item 2 on. Missing items are created, so a page is always full.
     */
    public static VisualPage addItemPage(KVisualFormWithNumberedPages vf, int page) {
        KNumberedSubDataSet items = (KNumberedSubDataSet) vf.getVisualDocument().getDocument().ds("ITM");
        int n = page == 0 ? 1 : DS_Itm.getNbrOfItemsInPage();
        DataSet[] rows = new DataSet[n];
        for (int i = 0; i < n; i++)
            rows[i] = items.at(page == 0 ? 1 : (page - 1) * n + 2 + i);
        VisualPage vp = vf instanceof VF_ValItm ? new VP_ValItm() : page == 0 ? new VP_Gsg() : new VP_Itm();
        return vf.addNumberedPage(vp, rows);
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
