package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;

/**
 * Writes off the previous document entered in TEM against the current item TEM.ARC: its reference
 * (office, serial, number, item) becomes the item's previous-document reference LNK.PRV.DOC, and
 * the previous document's entry is cleared.
 */
public class R_AddPrvDocWO extends Rule {
    private D_asysad doc;

    public R_AddPrvDocWO(D_asysad doc) {
        this.doc = doc;
    }

    public void apply(KernelEvent e) {
        DataSet tem = doc.ds("TEM");
        int arc = tem.de("ARC").getInt(0);
        if (arc <= 0 || arc > ((KNumberedSubDataSet) doc.ds("ITM")).countDocuments() || "".equals(tem.de("CTY").getString(""))) {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Please input the previous document reference and the item nb."));
            e.consume();
            return;
        }
        ((KNumberedSubDataSet) doc.ds("ITM")).getDocument(arc).ds("LNK").ds("PRV").de("DOC").tryToSetContent(tem.de("COD").getString("") + " "
                + tem.de("SER").getString("") + " " + tem.de("RNB").getString("") + " " + tem.de("ART").getString(""));
        String[] entry = { "ART", "SER", "RNB", "COD", "DAT" };
        for (String f : entry)
            tem.de(f).tryToSetContentNull();
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
