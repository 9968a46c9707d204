package un.broker.asysad.client.rules;

import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.C_asysad;
import un.broker.asysad.D_asysad;

/**
 * Management of the declaration around an XML import (event 1324): the number of items of box 5
 * (PTY.NBR.ITM), which the container rules read, is set to the items the declaration holds.
 */
public class R_AfterXMLImportMng extends Rule implements C_asysad {

    private transient D_asysad doc;

    public R_AfterXMLImportMng(D_asysad doc) {
        this.doc = doc;
    }

    public void apply(KernelEvent e) {
        int items = ((KNumberedSubDataSet) doc.ds("ITM")).countDocuments();
        doc.ds("PTY").ds("NBR").de("ITM").tryToSetContent(Integer.valueOf(items));
    }
}
