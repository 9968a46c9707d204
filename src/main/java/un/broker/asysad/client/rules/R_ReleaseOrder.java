package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.PrepareDocumentToSendEvent;
import so.swing.KOptionPane;

/**
 * The release order is only given for a declaration released in the green or blue lane
 * (PTY.COL.IND 0 or 1), the lanes after which R_OperationDone offers it; otherwise its print is
 * refused.
 */
public class R_ReleaseOrder extends Rule {

    public void apply(KernelEvent e) {
        Document doc = ((PrepareDocumentToSendEvent) e).getDocument();
        if (!"Print Release Order".equals(doc.getOperationClassName()))
            return;
        String ind = doc.ds("PTY").ds("COL").de("IND").getString("").trim();
        if (!"0".equals(ind) && !"1".equals(ind)) {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("The declaration is not released"));
            e.consume();
        }
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
