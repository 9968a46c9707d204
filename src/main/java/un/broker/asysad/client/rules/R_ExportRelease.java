package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.PrepareDocumentToSendEvent;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;
import un.broker.asysad.sadUtil;

/**
 * The exit of the goods (operation 375) releases an export: it is refused for a declaration that
 * is not an export one or that is not assessed.
 */
public class R_ExportRelease extends Rule {

    public void apply(KernelEvent e) {
        PrepareDocumentToSendEvent ev = (PrepareDocumentToSendEvent) e;
        if (ev.getOperation().getID() != 375)
            return;
        D_asysad doc = (D_asysad) ev.getDocument();
        String message = null;
        if (sadUtil.getSADFlow(doc) != 0)
            message = lng("Only an export declaration is released for exit");
        else if ("".equals(doc.ds("IDE").ds("AST").de("NBR").getString("").trim()))
            message = lng("Warning: Declaration is not assessed.");
        if (message != null) {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), message);
            e.consume();
        }
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
