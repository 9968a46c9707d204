/*
 * Removes items from the exit note's ITM list that match a line reference passed as the event
 * source. With a container ID, every item of that container goes. Without one, items must match
 * the item number, assessment date and assessment reference.
 */
package un.broker.detailexitnote.client.rule;

import java.util.Date;

import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.detailexitnote.C_DetailExitNote;
import un.broker.detailexitnote.D_DetailExitNote;

public class R_delItem extends Rule implements C_DetailExitNote {
    D_DetailExitNote doc;

    public R_delItem(D_DetailExitNote doc) {
        this.doc = doc;
    }

    public void apply(KernelEvent e) {
        // The source is an Object array of at least 12 entries: index 0 is the container ID, 9 the
        // reference, 10 the date and 11 the item number.
        Object[] lineRef = (Object[]) e.getSource();
        Integer itmNbr = (Integer) lineRef[11];
        Date itmSadAstDate = (Date) lineRef[10];
        String itmSadRefNumberWithSerial = (String) lineRef[9];
        String ctnRef = (String) lineRef[0];
        System.out.println("del item rule ******");

        int rnk = 0;

        KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");

        for(int i = 0; i < itm_sds.countDocuments(); i++) {
            // Fields are compared through each item's "normal" sub-dataset, and the key used for
            // deletion is read from "keys".
            DataSet itm_sds_i = itm_sds.at(i + 1).ds("normal");
            int itmNbr_i = itm_sds_i.ds("SAD").de("ITM").getInt(0);
            Date itmSadAstDate_i = (Date) itm_sds_i.ds("SAD").ds("ASS").de("DAT")
                                                   .getContent();
            String itmSadRefNumber_i = itm_sds_i.ds("SAD").ds("ASS").de("ALL")
                                                .getString("");

            // An empty container ID selects matching on all three fields. A non-empty one deletes
            // by container alone.
            if(ctnRef.equals("")) {
                if((itmNbr_i == itmNbr.intValue()) &&
                           (itmSadAstDate_i.equals(itmSadAstDate)) &&
                           (itmSadRefNumber_i.equals(itmSadRefNumberWithSerial))) {
                    rnk = itm_sds.at(i + 1).ds("keys").de("RNK").getInt(0);
                    // The item is deleted by its RNK key, not by its position in the loop.
                    itm_sds.deleteDocument(rnk);
                    // i is stepped back so that position i+1 is read again after the deletion.
                    // countDocuments is re-read on every pass.
                    i--;
                }
            } else {
                if(ctnRef
                          .equals(itm_sds_i.ds("SAD").ds("PCK").ds("EXT").ds("CTN")
                                          .de("IDE").getString(""))) {
                    rnk = itm_sds.at(i + 1).ds("keys").de("RNK").getInt(0);
                    itm_sds.deleteDocument(rnk);
                    i--;
                }
            }
        }
    }
}
