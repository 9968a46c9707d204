/*
 * Works as a step after an operation finishes: it filters the operation, asks the user, and on a
 * yes fires 1334 on the declaration it was built with, not on the event's source.
 */
package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.OperationDoneEvent;
import so.swing.KOptionPane;

import un.broker.asysad.C_asysad;
import un.broker.asysad.D_asysad;

/**
 * After a registration (273, 276) that the server accepted, offers to export the registered
 * declaration to XML (event 1334, KR_Export).
 */
public class R_LaunchXMLExport extends Rule implements C_asysad {

    private transient D_asysad doc;

    public R_LaunchXMLExport(D_asysad doc) {
        this.doc = doc;
    }

    public void apply(KernelEvent e) {
        OperationDoneEvent ev = (OperationDoneEvent) e;
        int op = ev.getFinalAction().getID();
        // The cast assumes an OperationDoneEvent; an ERR field in the server answer marks a
        // rejected registration, so no question is asked then.
        if ((op != 273 && op != 276) || ev.getServerEvent().getDataSet().de("ERR") != null)
            return;
        if (KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), lng("Do you want to export the declaration to XML?"),
                lng("XML export"), KOptionPane.YES_NO_OPTION) == KOptionPane.YES_OPTION)
            doc.fire(new KernelEvent(doc, 1334));
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
