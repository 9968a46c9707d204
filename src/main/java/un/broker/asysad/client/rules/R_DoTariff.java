package un.broker.asysad.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.C_asysad;
import un.broker.asysad.D_asysad;
import un.broker.asysad.R_DoTaxation;
import un.broker.asysad.client.VD_asysad;

/**
 * Event 2038: applies the tariff now, computing the items' taxes and the declaration's totals as
 * the verification does (R_DoTaxation), with the view's progress bar.
 */
public class R_DoTariff extends Rule implements C_asysad {

    private transient D_asysad doc;
    private transient VD_asysad vd;

    public R_DoTariff(D_asysad doc, VD_asysad vd) {
        this.doc = doc;
        this.vd = vd;
    }

    public void apply(KernelEvent e) {
        new R_DoTaxation(doc, "Client", vd.getProgressBar()).apply(e);
    }
}
