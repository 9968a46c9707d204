package un.broker.asysad.client.rules;

import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;

/**
 * Re-runs verification on the valuation fields of every item. For each item it first fires
 * DATA_VERIFY events on the AMT/FCX field of the six VIT subsets INV, EFR, IFR, INS, OTC and DED.
 * It then fires the same events on their CUR/COD fields. Each event uses the field itself as its
 * source, so any rules attached to those fields check them again. The event passed to apply is not
 * read; the document comes from the constructor.
 */
public class R_Val_Amt_DV extends Rule {
    D_asysad doc;

    public R_Val_Amt_DV(D_asysad doc) {
        this.doc = doc;
    }

    public void apply(KernelEvent e) {
        KNumberedSubDataSet sds_itm = (KNumberedSubDataSet) doc.ds("ITM");
        KNumberedSubDocument itm = null;
        
         // Visits items 1 through countDocuments, because at() is called with i + 1 starting from
         // i = 0.
         for (int i = 0; i < sds_itm.countDocuments(); i++) {
             itm = sds_itm.at(i + 1);
             // All six amounts are fired before any currency code, and always in the order INV,
             // EFR, IFR, INS, OTC, DED.
             itm.ds("VIT").ds("INV").ds("AMT").de("FCX").fire(new KernelEvent(itm.ds("VIT").ds("INV").ds("AMT").de("FCX"),KernelEventConstants.DATA_VERIFY));	
             itm.ds("VIT").ds("EFR").ds("AMT").de("FCX").fire(new KernelEvent(itm.ds("VIT").ds("EFR").ds("AMT").de("FCX"),KernelEventConstants.DATA_VERIFY));
             itm.ds("VIT").ds("IFR").ds("AMT").de("FCX").fire(new KernelEvent(itm.ds("VIT").ds("IFR").ds("AMT").de("FCX"),KernelEventConstants.DATA_VERIFY));	
             itm.ds("VIT").ds("INS").ds("AMT").de("FCX").fire(new KernelEvent(itm.ds("VIT").ds("INS").ds("AMT").de("FCX"),KernelEventConstants.DATA_VERIFY));	
             itm.ds("VIT").ds("OTC").ds("AMT").de("FCX").fire(new KernelEvent(itm.ds("VIT").ds("OTC").ds("AMT").de("FCX"),KernelEventConstants.DATA_VERIFY));
             itm.ds("VIT").ds("DED").ds("AMT").de("FCX").fire(new KernelEvent(itm.ds("VIT").ds("DED").ds("AMT").de("FCX"),KernelEventConstants.DATA_VERIFY));
             itm.ds("VIT").ds("INV").ds("CUR").de("COD").fire(new KernelEvent(itm.ds("VIT").ds("INV").ds("CUR").de("COD"),KernelEventConstants.DATA_VERIFY));	
             itm.ds("VIT").ds("EFR").ds("CUR").de("COD").fire(new KernelEvent(itm.ds("VIT").ds("EFR").ds("CUR").de("COD"),KernelEventConstants.DATA_VERIFY));
             itm.ds("VIT").ds("IFR").ds("CUR").de("COD").fire(new KernelEvent(itm.ds("VIT").ds("IFR").ds("CUR").de("COD"),KernelEventConstants.DATA_VERIFY));	
             itm.ds("VIT").ds("INS").ds("CUR").de("COD").fire(new KernelEvent(itm.ds("VIT").ds("INS").ds("CUR").de("COD"),KernelEventConstants.DATA_VERIFY));	
             itm.ds("VIT").ds("OTC").ds("CUR").de("COD").fire(new KernelEvent(itm.ds("VIT").ds("OTC").ds("CUR").de("COD"),KernelEventConstants.DATA_VERIFY));
             itm.ds("VIT").ds("DED").ds("CUR").de("COD").fire(new KernelEvent(itm.ds("VIT").ds("DED").ds("CUR").de("COD"),KernelEventConstants.DATA_VERIFY));
      	  }
    }
}
