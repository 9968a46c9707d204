package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.client.VD_asysad;

/**
 * Shows the "Containers" form when the containers flag TPT.CTF is set and hides it when the flag
 * reads "false", as VD_asysad does at opening.
 */
public class R_CtnrClient extends Rule {
    private VD_asysad vd;

    public R_CtnrClient(VD_asysad vd) {
        this.vd = vd;
    }

    public void apply(KernelEvent e) {
        if (vd.getForm(lng("Containers")) != null)
            vd.setFormVisible(lng("Containers"), !"false".equals(e.getDataField().getString("").trim()));
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
