package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;

import un.adtcommons.visual.ClientProgressBarFactory;
import un.adtcommons.visual.ProgressBar;
import un.broker.asysad.client.VD_asysad;

/**
 * Drives the shared progress bar: an item event 1028 shows the share of the items done so far
 * (the last item hides the bar), and closing the document hides a bar left open.
 */
public class R_ProgressBar extends Rule {
    private VD_asysad vd;
    private ProgressBar progressBar;

    public R_ProgressBar(VD_asysad vd, ProgressBar progressBar) {
        this.vd = vd;
        this.progressBar = progressBar;
    }

    public void apply(KernelEvent e) {
        if (e.getID() == 1028 && e.getSource() instanceof DataSet) {
            int rnk = ((DataSet) e.getSource()).de("RNK").getInt(0);
            int count = ((KNumberedSubDataSet) vd.getDocument().ds("ITM")).countDocuments();
            vd.informUserOfProgress(lng("Item") + " " + rnk, count == 0 ? 100 : rnk * 100 / count);
        } else if (e.getID() == KernelEventConstants.DOCUMENT_CLOSED && ClientProgressBarFactory.isOpened(progressBar)) {
            ClientProgressBarFactory.hideProgressBar(progressBar);
        }
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
