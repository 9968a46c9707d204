package un.broker.asysad.client.rules;

import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;
import un.globalConfig.util.GlobalConfigUtilities;

/**
 * Counts what each item takes from its licence (LIC.COD): the supplementary quantity of the item
 * goes to LIC.AMT.QTY and its invoice value in national currency to LIC.AMT.VAL. It runs, as
 * R_CheckImpLic, only when Client.AW.DecStd.LICENCE is "Y".
 */
public class R_CountImpLic extends Rule {

    private transient D_asysad doc;

    public R_CountImpLic(D_asysad doc) {
        this.doc = doc;
    }

    public void apply(KernelEvent e) {
        String licence = GlobalConfigUtilities.getProperty("Client.AW.DecStd.LICENCE");
        if (licence == null || !licence.trim().equalsIgnoreCase("Y"))
            return;
        KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");
        for (int i = 1; i <= itm_sds.countDocuments(); i++) {
            DataSet itm = itm_sds.getDocument(i);
            if ("".equals(itm.ds("LIC").de("COD").getString("").trim()))
                continue;
            DataSet sup = ((KNumberedSubDataSet) itm.ds("TAR").ds("SUP")).getDocument(1);
            itm.ds("LIC").ds("AMT").de("QTY").tryToSetContent(sup == null ? null : sup.de("QTY").getContent());
            itm.ds("LIC").ds("AMT").de("VAL").tryToSetContent(itm.ds("VIT").ds("INV").ds("AMT").de("NMU").getContent());
        }
    }
}
