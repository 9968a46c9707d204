/*
 * Empties the vehicle block of the document carried by the event by calling tryToSetContent(null)
 * on each of twenty VEH fields, from BRN to UPD.
 */
package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.C_asysad;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;

public class R_VehClear extends Rule implements C_asysad {
    private VD_asysad vd;

    public R_VehClear(VD_asysad vd) {
        this.vd = vd;
    }
    
    public void apply(KernelEvent e) {         
        // The data is cast without a type check, so an event whose data is not a D_asysad throws
        // ClassCastException here.
        D_asysad doc = (D_asysad) e.getData();        

        // The value returned by tryToSetContent is not checked, so the remaining fields are still
        // cleared whatever an earlier call reports.
        doc.ds("VEH").de("BRN").tryToSetContent(null);
	    doc.ds("VEH").de("CHS").tryToSetContent(null);
		doc.ds("VEH").de("ORG").tryToSetContent(null);
	    doc.ds("VEH").de("ENG").tryToSetContent(null);
	    doc.ds("VEH").de("COL").tryToSetContent(null);
	    doc.ds("VEH").de("CC").tryToSetContent(null);
		doc.ds("VEH").de("INF").tryToSetContent(null);
		doc.ds("VEH").de("YER").tryToSetContent(null);
		doc.ds("VEH").de("TAR").tryToSetContent(null);
		doc.ds("VEH").de("ITM").tryToSetContent(null);
		doc.ds("VEH").de("VIN").tryToSetContent(null);
		doc.ds("VEH").de("TYP").tryToSetContent(null);
		doc.ds("VEH").de("CND").tryToSetContent(null);
		doc.ds("VEH").de("STG").tryToSetContent(null);
		doc.ds("VEH").de("TON").tryToSetContent(null);
		doc.ds("VEH").de("AGE").tryToSetContent(null);
		doc.ds("VEH").de("PIC").tryToSetContent(null);		
		doc.ds("VEH").de("MIL").tryToSetContent(null);
		doc.ds("VEH").de("COD").tryToSetContent(null);
		doc.ds("VEH").de("UPD").tryToSetContent(null);	
    }
        
    /**
     * Looks up the property text in the "un.asybrk" message bundle through IntlObj.
     */
    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
