package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.PrepareDocumentToSendEvent;
import so.swing.KOptionPane;

import un.broker.asysad.C_asysad;
import un.broker.asysad.D_asysad;

/**
 * A registration (273, 276) or an assessment (259, 278, 280, 281) writes the items off their
 * bills of lading: with a manifest, each item's bill of lading must be on it (middle event 3045),
 * otherwise the operation is refused.
 */
public class R_ChkBLWriteOff extends Rule implements C_asysad {

    private transient D_asysad doc;

    public R_ChkBLWriteOff(D_asysad doc) {
        this.doc = doc;
    }

    public void apply(KernelEvent e) {
        int op = ((PrepareDocumentToSendEvent) e).getOperation().getID();
        if ((op != 273 && op != 276 && op != 259 && op != 278 && op != 280 && op != 281)
                || "".equals(doc.ds("IDE").de("MAN").getString("").trim()))
            return;
        KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");
        for (int i = 1; i <= itm_sds.countDocuments(); i++) {
            String bol = itm_sds.getDocument(i).ds("LNK").de("TPT").getString("").trim();
            if (!"".equals(bol) && R_ChkBlBlocSplit.findBol(doc, bol) == null) {
                KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Cannot find the B/L") + " " + bol);
                e.consume();
                return;
            }
        }
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
