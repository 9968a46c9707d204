package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.rules.DocumentRead_Item;

import un.broker.asysad.D_asysad;

/**
 * Once the previous document's reference (office TEM.COD, registration TEM.SER, TEM.RNB, TEM.DAT)
 * and its item TEM.ART are entered, reads that declaration (server 2576) and fills the previous
 * item's origin, commodity codes, regime, packages, net weight, quantity and unit value into TEM,
 * where R_GetCurrentDeclItmInfo compares them with the current item.
 */
public class R_FillFieldATT extends Rule {
    private D_asysad doc;

    public R_FillFieldATT(D_asysad doc) {
        this.doc = doc;
    }

    public void apply(KernelEvent e) {
        DataSet tem = doc.ds("TEM");
        String[] prv = { "CTY", "NB1", "NB2", "NB5", "EXT", "NBR", "NET", "QTY", "VLU" };
        for (String f : prv)
            tem.de(f).tryToSetContentNull();
        int art = tem.de("ART").getInt(0);
        if ("".equals(tem.de("COD").getString("")) || "".equals(tem.de("SER").getString("")) || "".equals(tem.de("RNB").getString("")) || art <= 0)
            return;
        DataSet source = new DataSet();
        source.seg("IDE").seg("CUO").add("COD").copyFrom(tem.de("COD"));
        DataSet reg = source.seg("SAD").seg("REG");
        reg.add("SER").copyFrom(tem.de("SER"));
        reg.add("NBR").copyFrom(tem.de("RNB"));
        reg.add("DAT").copyFrom(tem.de("DAT"));
        TransactionEvent te = doc.applyMiddleEvent(2576, source);
        DocumentRead_Item item = te.getResult() == null ? null : (DocumentRead_Item) te.getResult().getContent();
        DataSet sad = item == null || item.getDataSet() == null ? null : item.getDataSet().ds("normal");
        KNumberedSubDataSet itm_sds = sad == null ? null : (KNumberedSubDataSet) sad.ds("ITM");
        if (itm_sds == null || art > itm_sds.countDocuments()) {
            setError(e.getDataField(), lng("Previous document or item not found"), KernelEventConstants.DATA_VERIFY);
            return;
        }
        DataSet itm = itm_sds.getDocument(art);
        DataSet hsc = itm.ds("TAR").ds("HSC");
        DataSet sup = ((KNumberedSubDataSet) itm.ds("TAR").ds("SUP")).at(1);
        // The regime is the procedure's first two digits; the unit value is the customs value by
        // supplementary unit, or by kilogram without one, as R_GetCurrentDeclItmInfo computes it.
        String ext = itm.ds("TAR").ds("PRC").de("EXT").getString("");
        double by = "".equals(sup.de("COD").getString("")) ? itm.ds("VIT").ds("WGT").de("NET").getDouble(0) : sup.de("QTY").getDouble(0);
        Object[] values = { itm.ds("GDS").ds("ORG").de("CTY").getContent(), hsc.de("NB1").getContent(), hsc.de("NB2").getContent(),
                hsc.de("NB5").getContent(), ext.length() == 4 ? ext.substring(0, 2) : ext, itm.ds("PCK").de("NBR").getContent(),
                itm.ds("VIT").ds("WGT").de("NET").getContent(), sup.de("QTY").getContent(),
                by == 0 ? null : Double.valueOf(itm.ds("VIT").de("CIF").getDouble(0) / by) };
        for (int i = 0; i < prv.length; i++)
            tem.de(prv[i]).tryToSetContent(values[i]);
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
