/*
 * Acts before a document is sent: when the assessment number is blank, it warns the user and
 * consumes the event to stop the lodgement operation.
 */
package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.PrepareDocumentToSendEvent;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;

/**
 * The lodgement operations (371 lodge, 372 deliver, 373 complete, 374 relodge) are only done on
 * an assessed declaration.
 */
public class R_LodgementChecks extends Rule {

    public void apply(KernelEvent e) {
        PrepareDocumentToSendEvent ev = (PrepareDocumentToSendEvent) e;
        int op = ev.getOperation().getID();
        // The range 371 to 374 is inclusive; any other operation passes unchecked.
        if (op < 371 || op > 374)
            return;
        // Trimming makes a number of only spaces count as not assessed.
        if ("".equals(((D_asysad) ev.getDocument()).ds("IDE").ds("AST").de("NBR").getString("").trim())) {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Warning: Declaration is not assessed."));
            e.consume();
        }
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
