package un.broker.asysad.client.rules;

import so.kernel.client.DesktopMain;
import so.kernel.core.DataField;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;

/**
 * A declaration retrieved to be modified is signed anew: the user's name becomes the name of the
 * declarant's representative (box 54, DEC.REP).
 */
public class R_GetUserName extends Rule {

    public void apply(KernelEvent e) {
        D_asysad doc = (D_asysad) e.getSource();
        DataField rep = doc.ds("DEC").de("REP");
        if ("Retrieve".equals(doc.getOperationClassName()) && DesktopMain.getUserName() != null) {
            rep.setString(DesktopMain.getUserName());
            rep.changeOriginalContent();
        }
    }
}
