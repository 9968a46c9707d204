/*
 * Clears the previous-document link LNK.PRV.DOC of the item whose rank TEM.ARC holds.
 */
package un.broker.asysad.client.rules;

import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;

/**
 * Cancels the write-off of the current item TEM.ARC: its previous-document reference is cleared.
 */
public class R_DelPrvDocWO extends Rule {
    private D_asysad doc;

    public R_DelPrvDocWO(D_asysad doc) {
        this.doc = doc;
    }

    public void apply(KernelEvent e) {
        int arc = doc.ds("TEM").de("ARC").getInt(0);
        // Ranks start at 1. An unset TEM.ARC reads 0 and changes nothing, as does a rank above the
        // item count: ARC 5 with 4 items does nothing.
        if (arc > 0 && arc <= ((KNumberedSubDataSet) doc.ds("ITM")).countDocuments())
            ((KNumberedSubDataSet) doc.ds("ITM")).getDocument(arc).ds("LNK").ds("PRV").de("DOC").tryToSetContentNull();
    }
}
