/*
 * Fires a DOCUMENT_VERIFY event on the declaration, then gathers the messages of its message
 * container into one dialog. The dialog shows a fixed line when there are no messages, and
 * otherwise a heading followed by one message per line. If the verification event is consumed,
 * nothing is shown.
 */
package un.broker.asysad.client.rules;

import java.util.Enumeration;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Message;
import so.kernel.core.Rule;
import so.swing.KOptionPane;

/**
 * Event 3053: checks the declaration as it would be checked before being sent (document
 * verification, taxes included) without sending it, and shows the messages found.
 */
public class R_RemoteCheck extends Rule {

    public void apply(KernelEvent e) {
        Document doc = (Document) e.getSource();
        KernelEvent verify = new KernelEvent(doc, KernelEventConstants.DOCUMENT_VERIFY);
        doc.fire(verify);
        if (verify.isConsumed())
            return;
        // Each message is added after a newline. Two messages A and B give "\nA\nB", so an empty
        // buffer means the container held no message at all.
        StringBuffer messages = new StringBuffer();
        for (Enumeration en = doc.getMessageContainer().getMessages(); en.hasMoreElements();)
            messages.append("\n").append(((Message) en.nextElement()).getMessage());
        KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
                messages.length() == 0 ? lng("No error found in the declaration") : lng("The declaration has errors:") + messages);
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
