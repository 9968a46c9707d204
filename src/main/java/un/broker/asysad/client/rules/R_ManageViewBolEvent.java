package un.broker.asysad.client.rules;

import so.kernel.core.Data;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.client.GUIFormGainFocusEvent;

import un.broker.asysad.client.VF_ValItm;
import un.broker.asysad.client.VF_asysad;

/**
 * Offers "view bill of lading" (1034, R_ViewBol) only when a manifest reference is captured and,
 * on a change of form, only on the item forms, whose page shows an item.
 */
public class R_ManageViewBolEvent extends Rule {

    public void apply(KernelEvent e) {
        Document doc = ((Data) e.getSource()).getDocument();
        boolean itemForm = !(e instanceof GUIFormGainFocusEvent) || ((GUIFormGainFocusEvent) e).getForm() instanceof VF_asysad
                || ((GUIFormGainFocusEvent) e).getForm() instanceof VF_ValItm;
        doc.setEnabledOperationEvent(1034, itemForm && !"".equals(doc.ds("IDE").de("MAN").getString("").trim()));
    }
}
