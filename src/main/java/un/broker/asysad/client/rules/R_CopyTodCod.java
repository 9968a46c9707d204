package un.broker.asysad.client.rules;

import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;

/**
 * Puts the terms of delivery code of box 20 (TPT.TOD.COD) on every item (TOD.COD), as the items are
 * sent and valued.
 */
public class R_CopyTodCod extends Rule {

    private transient D_asysad doc;

    public R_CopyTodCod(D_asysad doc) {
        this.doc = doc;
    }

    public void apply(KernelEvent e) {
        KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");
        for (int i = 1; i <= itm_sds.countDocuments(); i++)
            itm_sds.getDocument(i).seg("TOD").add("COD").tryToSetContent(doc.ds("TPT").ds("TOD").de("COD").getContent());
    }
}
