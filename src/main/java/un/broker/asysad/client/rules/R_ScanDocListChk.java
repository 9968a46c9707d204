/*
 * Walks every attached document of every item and collects those whose IMG is null into one text.
 * The text is shown in a dialog, or a fixed line is shown when no document is missing.
 */
package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;

/**
 * Checks the scanned documents (7066): names the attached documents that have no scanned image.
 */
public class R_ScanDocListChk extends Rule {
    private D_asysad doc;
    private VD_asysad vd;

    public R_ScanDocListChk(D_asysad doc, VD_asysad vd) {
        this.doc = doc;
        this.vd = vd;
    }

    public void apply(KernelEvent e) {
        // An empty string means nothing is missing. Each missing document adds a line such as
        // "\nitem 2 : COD REF", using the localized word for item.
        String missing = "";
        KNumberedSubDataSet items = (KNumberedSubDataSet) doc.ds("ITM");
        for (int i = 1; i <= items.countDocuments(); i++) {
            KNumberedSubDataSet docs = (KNumberedSubDataSet) items.getDocument(i).ds("ATD").ds("DOC");
            for (int j = 1; j <= docs.countDocuments(); j++) {
                DataSet att = docs.getDocument(j);
                // Only a null IMG counts as missing. Any non-null content counts as scanned, even
                // an empty byte array.
                if (att.de("IMG").getContent() == null)
                    missing += "\n" + lng("item") + " " + i + " : " + att.de("COD").getString("") + " " + att.de("REF").getString("");
            }
        }
        KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), "".equals(missing) ? lng("Every attached document is scanned")
                : lng("Attached documents without scanned image:") + missing);
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
