package un.broker.asysad.client.rules;

import so.kernel.core.Data;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

/**
 * Offers "view receipt" (1035, R_ViewRcpt) only when the office and the receipt serial, number and
 * date are all known, the references R_ViewRcpt needs.
 */
public class R_ManageViewRcptEvent extends Rule {

    public void apply(KernelEvent e) {
        Document doc = ((Data) e.getSource()).getDocument();
        DataSet rcp = doc.ds("IDE").ds("RCP");
        doc.setEnabledOperationEvent(1035, !"".equals(doc.ds("IDE").ds("CUO").de("COD").getString("")) && !"".equals(rcp.de("SER").getString(""))
                && !"".equals(rcp.de("NBR").getString("")) && rcp.de("DAT").getContent() != null);
    }
}
