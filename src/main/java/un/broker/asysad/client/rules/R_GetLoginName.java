package un.broker.asysad.client.rules;

import so.kernel.client.DesktopMain;
import so.kernel.core.DataField;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;

/**
 * A new declaration is signed by the user logged in: his login becomes the name of the
 * declarant's representative (box 54, DEC.REP) when none is given.
 */
public class R_GetLoginName extends Rule {

    public void apply(KernelEvent e) {
        D_asysad doc = (D_asysad) e.getSource();
        DataField rep = doc.ds("DEC").de("REP");
        if ("New".equals(doc.getOperationClassName()) && "".equals(rep.getString("").trim()) && DesktopMain.getUserName() != null) {
            rep.setString(DesktopMain.getUserName());
            rep.changeOriginalContent();
        }
    }
}
