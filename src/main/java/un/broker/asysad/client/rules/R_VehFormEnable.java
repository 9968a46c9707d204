/*
 * Shows the view's form titled with the localized "Vehicle" text again; apply uses only the view,
 * not the stored document.
 */
package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.C_asysad;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;

public class R_VehFormEnable extends Rule implements C_asysad{
    private D_asysad doc;
    private VD_asysad vd;
    
    public R_VehFormEnable(D_asysad doc, VD_asysad vd) {
        this.doc = doc;
        this.vd = vd;
    }
    
    public void apply(KernelEvent e) {
    	vd.setFormVisible(lng("Vehicle"), true);
    }
        
	/**
	 * Looks up the property text in the "un.asybrk" message bundle through IntlObj.
	 */
	private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
