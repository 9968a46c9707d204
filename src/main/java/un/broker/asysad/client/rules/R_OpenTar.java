package un.broker.asysad.client.rules;

import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;

/**
 * Opens the tariff of the item's commodity code: the supplementary unit that the tariff gives the
 * code (server 3876, as R_PrvCommCode asks it) goes into the item's first supplementary-unit code,
 * which the item pages show read-only.
 */
public class R_OpenTar extends Rule {
    private DataSet itm;

    public R_OpenTar(DataSet itm) {
        this.itm = itm;
    }

    public void apply(KernelEvent e) {
        String nb1 = itm.ds("TAR").ds("HSC").de("NB1").getString("").trim();
        // The 8-digit code splits into the HS6 code and the first national precision.
        if (nb1.length() < 8)
            return;
        Document doc = itm.getDocument();
        DataSet criteria = new DataSet();
        criteria.add("HS6_COD").tryToSetContent(nb1.substring(0, 6));
        criteria.add("TAR_PR1").tryToSetContent(nb1.substring(6, 8));
        criteria.add("TAR_PR2").tryToSetContent(itm.ds("TAR").ds("HSC").de("NB2").getString("").trim());
        criteria.add("S3").tryToSetContent("UOM_COD1");
        criteria.add("WDE").tryToSetContent(doc.ds("PTY").de("WDE").getContent());
        TransactionEvent te = doc.applyMiddleEvent(3876, criteria);
        DataField uom = te.getResult() == null ? null : te.getResult().de("it");
        String cod = uom == null ? "" : uom.getString("").trim();
        ((KNumberedSubDataSet) itm.ds("TAR").ds("SUP")).at(1).de("COD").tryToSetContent("".equals(cod) ? null : cod);
    }
}
