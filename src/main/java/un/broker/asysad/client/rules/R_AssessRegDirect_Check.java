package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.PrepareDocumentToSendEvent;
import so.swing.KOptionPane;

import un.broker.asysad.C_asysad;
import un.broker.asysad.D_asysad;

/**
 * Before a direct assessment and registration (operation 281, whose result R_AssessRegisterDirect
 * shows): a declaration that already has its registration number is refused, it is assessed with
 * the ordinary assessment.
 */
public class R_AssessRegDirect_Check extends Rule implements C_asysad {

    private transient D_asysad doc;

    public R_AssessRegDirect_Check(D_asysad doc) {
        this.doc = doc;
    }

    public void apply(KernelEvent e) {
        if (((PrepareDocumentToSendEvent) e).getOperation().getID() != 281)
            return;
        if (!"".equals(doc.ds("IDE").ds("REG").de("NBR").getString("").trim())) {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("This declaration is already registered"));
            e.consume();
        }
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
