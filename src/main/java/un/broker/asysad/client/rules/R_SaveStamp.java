package un.broker.asysad.client.rules;

import java.util.Date;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.PrepareDocumentToSendEvent;

/**
 * The first time a declaration is sent, it is stamped with its date of declaration (box 54,
 * PTY.CDE), on the document and on the data sent.
 */
public class R_SaveStamp extends Rule {

    public void apply(KernelEvent e) {
        PrepareDocumentToSendEvent ev = (PrepareDocumentToSendEvent) e;
        if (ev.getDocument().ds("PTY").de("CDE").getContent() != null)
            return;
        Date today = new Date();
        ev.getDocument().ds("PTY").de("CDE").tryToSetContent(today);
        ev.getResult().ds("PTY").de("CDE").tryToSetContent(today);
    }
}
