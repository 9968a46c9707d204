package un.broker.asysad.client.rules;

import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;
import un.globalConfig.util.GlobalConfigUtilities;

/**
 * Valuation of a new declaration: the invoice currency (box 22, VGS.INV.CUR) starts as the
 * national currency (Client.AW.CurrencyCode) at rate 1 when none is given.
 */
public class R_VAL_Init_Document extends Rule {

    public void apply(KernelEvent e) {
        D_asysad doc = (D_asysad) e.getSource();
        DataSet cur = doc.ds("VGS").ds("INV").ds("CUR");
        String national = GlobalConfigUtilities.getProperty("Client.AW.CurrencyCode");
        if (!"New".equals(doc.getOperationClassName()) || national == null || !"".equals(cur.de("COD").getString("").trim()))
            return;
        cur.de("COD").setString(national.trim());
        if (cur.de("RAT").getContent() == null)
            cur.de("RAT").setDouble(1.0);
        cur.changeOriginalContent();
    }
}
