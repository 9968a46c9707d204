/*
 * Attaches DATA_VERIFY rules to the TAR/PRC/EXT and TAR/PRC/NAT fields of the document's items. On
 * EXT it attaches the shared R_ExecSuspProc instance, and on NAT it attaches a new R_NatAgreeNew
 * built with the view passed to the constructor.
 */
package un.broker.asysad.client.rules;

import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;

public class R_SuspProcAfterXML extends Rule {
    private transient D_asysad doc;
    private transient VD_asysad vd;

    /**
     * With this constructor vd stays null, and that null is what each R_NatAgreeNew receives.
     */
    public R_SuspProcAfterXML(D_asysad doc) {
        this.doc = doc;
    }
   
    public R_SuspProcAfterXML(D_asysad doc, VD_asysad vd) {
        this.doc = doc;
        this.vd = vd;
    }

    public void apply(KernelEvent e) {
        KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds( "ITM");
        KNumberedSubDocument itm = null;

        // i starts at 1 and at(i + 1) is read, so item 1 is skipped. With three items, only items
        // 2 and 3 get the rules.
        for (int i = 1; i < itm_sds.countDocuments(); i++) {
            itm = itm_sds.at(i + 1);

            itm.ds( "TAR").ds( "PRC").de( "EXT").addRule(R_ExecSuspProc.sharedInstance(), KernelEventConstants.DATA_VERIFY);
			itm.ds( "TAR").ds( "PRC").de( "NAT").addRule(new R_NatAgreeNew(vd), KernelEventConstants.DATA_VERIFY);  
       }
    }
}
