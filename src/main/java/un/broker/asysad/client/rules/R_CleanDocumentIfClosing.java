package un.broker.asysad.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.adtcommons.client.visual.AWGCUtil;
import un.broker.asysad.D_asysad;

/**
 * When the declaration is closed, a document marked to be cleaned has its data released
 * (AWGCUtil.ripDataSet), as VD_asysad does when its window closes.
 */
public class R_CleanDocumentIfClosing extends Rule {

    public void apply(KernelEvent e) {
        D_asysad doc = (D_asysad) e.getSource();
        if (doc.isMarkedToBeCleaned())
            AWGCUtil.ripDataSet(doc);
    }
}
