package un.broker.asysad.client.rules;

import so.kernel.client.KVisualFormWithNumberedPages;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;

import un.broker.asysad.DS_Itm;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.DC_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VF_asysad;
import un.globalConfig.util.GlobalConfigUtilities;

/**
 * Adds an item (1025): a new page in VF_asysad and its sister page in VF_ValItm, with the new item
 * (with 3 items a page, the page's 3 items, an empty one of the last page being used first). The
 * new items get the item rules DC_asysad gives the items present at opening; the page gives them
 * its own (R_OpenTar, R_OpenTsc, R_ChkQuota).
 */
public class R_Itm_New extends Rule {
    private VD_asysad vd;

    public R_Itm_New(VD_asysad vd) {
        this.vd = vd;
    }

    public void apply(KernelEvent e) {
        D_asysad doc = (D_asysad) vd.getDocument();
        KNumberedSubDataSet items = (KNumberedSubDataSet) doc.ds("ITM");
        int n = DS_Itm.getNbrOfItemsInPage();
        int page = vd.getVisualFormAt(0).getVisualPageCount();
        int shown = 1 + (page - 1) * n;
        for (int rank = 2; rank <= shown && n > 1; rank++) {
            if (isEmpty(items.getDocument(rank))) {
                vd.setAddPageNecessary(false);
                vd.getSelectedForm().setSelectedIndexAtTabbedPane((rank - 2) / n + 1);
                return;
            }
        }
        vd.setAddPageNecessary(true);
        addPage(doc, vd, page);
        doc.ds("PTY").ds("NBR").de("ITM").tryToSetContent(Integer.valueOf(items.countDocuments()));
        vd.getSelectedForm().setSelectedIndexAtTabbedPane(page);
    }

    /** Adds item page (0-based) to both item forms; its items get their rules. */
    public static void addPage(D_asysad doc, VD_asysad vd, int page) {
        int n = DS_Itm.getNbrOfItemsInPage();
        VF_asysad.addItemPage((KVisualFormWithNumberedPages) vd.getVisualFormAt(0), page);
        VF_asysad.addItemPage((KVisualFormWithNumberedPages) vd.getVisualFormAt(1), page);
        for (int rank = 2 + (page - 1) * n; rank < 2 + page * n; rank++)
            initItemRules(doc, vd, ((KNumberedSubDataSet) doc.ds("ITM")).getDocument(rank));
    }

    /** An item without commodity code is an empty one. */
    static boolean isEmpty(DataSet itm) {
        return "".equals(itm.ds("TAR").ds("HSC").de("NB1").getString(""));
    }

    /** The rules DC_asysad.initRules gives each item present at opening. */
    static void initItemRules(D_asysad doc, VD_asysad vd, DataSet itm) {
        itm.ds("TAR").ds("PRC").de("EXT").addRule(R_ExecSuspProc.sharedInstance(), KernelEventConstants.DATA_VERIFY);
        itm.ds("TAR").ds("PRC").de("NAT").addRule(new R_NatAgreeNew(vd), KernelEventConstants.DATA_VERIFY);
        DC_asysad.define_ReferenceDataRulesItem(doc, vd, itm, false);
        if (!"N".equals(GlobalConfigUtilities.getProperty(".AW.DecStd.QuotaCtrl")))
            itm.ds("TAR").ds("QTA").de("COD").addRule(new R_ChkQuota(doc, vd), KernelEventConstants.DATA_VERIFY);
        itm.ds("TAR").ds("PRC").de("EXT").addRule(new R_ManageSupplierVisible(doc, vd), KernelEventConstants.DOCUMENT_VERIFY);
    }
}
