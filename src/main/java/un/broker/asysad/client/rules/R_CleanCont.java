package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.C_asysad;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VP_Ctn;

/**
 * Before the declaration is sent, a container entry left on the "Containers" page (TEM.CTN,
 * neither added nor updated) is cleaned as R_AddCtn cleans it after a success, and the page leaves
 * update mode: only the containers of the list (CTN) are sent.
 */
public class R_CleanCont extends Rule implements C_asysad {

    private transient D_asysad doc;
    private transient VD_asysad vd;

    public R_CleanCont(D_asysad doc, VD_asysad vd) {
        this.doc = doc;
        this.vd = vd;
    }

    public void apply(KernelEvent e) {
        DataSet tmp_ctn = doc.ds("TEM").ds("CTN");
        for (String f : new String[] {"IDT1", "ITN", "IDT", "TYP", "FUL", "WTC", "GDS"})
            tmp_ctn.de(f).tryToSetContentNull();
        for (String f : new String[] {"TYP", "NBR", "WGT"})
            tmp_ctn.ds("PKG").de(f).tryToSetContentNull();
        VisualForm vf = vd.getForm(lng("Containers"));
        if (vf != null && vf.getVisualPageAt(0) instanceof VP_Ctn) {
            ((VP_Ctn) vf.getVisualPageAt(0)).getFld_CtnIdt2().removeAllItems();
            ((VP_Ctn) vf.getVisualPageAt(0)).setUpdateMode(false);
        }
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
