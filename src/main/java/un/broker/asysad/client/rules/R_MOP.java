package un.broker.asysad.client.rules;

import so.kernel.core.DataField;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;

/**
 * Mode of payment of a declaration paid from the account of box 48 (FIN.ACC): the items' taxes
 * (TAX.MOP, which R_DoTaxation gives their lines) are paid by the declaration's type of payment
 * (FIN.TOP.COD), when one is given.
 */
public class R_MOP extends Rule {

    public void apply(KernelEvent e) {
        DataField acc = e.getDataField();
        D_asysad doc = (D_asysad) acc.getDocument();
        String top = doc.ds("FIN").ds("TOP").de("COD").getString("").trim();
        if ("".equals(acc.getString("").trim()) || "".equals(top))
            return;
        KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");
        for (int i = 1; i <= itm_sds.countDocuments(); i++)
            itm_sds.getDocument(i).ds("TAX").de("MOP").tryToSetContent(top);
    }
}
