/*
 * For New declarations, operation event 4124 is first disabled. It is enabled again when the
 * declaration type SAD equals one of the configured non-commercial types (BAGGAGE, typSAD or SD);
 * on a form-focus event this happens only if the form is a VF_asysad. Such declarations get the
 * configured declarant code when DEC.COD is empty and the national currency as invoice currency.
 * An error is set on the type if the declarant differs from the configured one.
 */
package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;
import so.kernel.core.DataField;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.client.GUIFormGainFocusEvent;

import un.broker.asysad.C_asysad;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VF_asysad;
import un.globalConfig.util.GlobalConfigUtilities;

public class R_NonCommercialConfig extends Rule implements C_asysad{
	
    private transient D_asysad doc;
	private transient VD_asysad vd;

    public R_NonCommercialConfig(D_asysad doc, VD_asysad visDoc) {
    	this.doc = doc;
    	this.vd = visDoc;
    }
    
    /**
     * Applies the non-commercial declaration defaults (declarant and currency) to new declarations
     */
    public void apply(KernelEvent e) {
    	
    	if(doc.getOperationClassName().equals("New")){
    		DataField d = e.getDataField();
		 	// Events without a data field end the rule before operation event 4124 is touched.
		 	if (d == null)
		 		return;
		 	D_asysad sad = (D_asysad) d.getDocument();
		 	sad.setEnabledOperationEvent(4124, false);
		 	
		 	DataField typSad = doc.ds("IDE").ds("TYP").de("SAD");
		 	String baggage = Document.getClientProperty(".config.NonCommercial.BAGGAGE");
		 	String nonTrade = Document.getClientProperty(".config.NonCommercial.typSAD");
		 	String ncDec = Document.getClientProperty(".config.NonCommercial.DEC");
		 	String sD = Document.getClientProperty(".config.NonCommercial.SD");		 	
		 	String natCUR = GlobalConfigUtilities.getProperty("Client.AW.CurrencyCode");
		 	// Any exception, such as a comparison with a client property that is not configured,
		 	// silently ends the rule inside this block and leaves 4124 disabled.
		 	try{
			 	if(baggage.equals(doc.ds("IDE").ds("TYP").de("SAD").getString("").trim())
			 		|| nonTrade.equals(doc.ds("IDE").ds("TYP").de("SAD").getString("").trim()) || sD.equals(doc.ds("IDE").ds("TYP").de("SAD").getString("").trim())
			 		){
			 		if(e instanceof GUIFormGainFocusEvent){
			 			GUIFormGainFocusEvent ev =  (GUIFormGainFocusEvent)e;
			 			sad = (D_asysad) ev.getSource();
			 			VisualForm vf = ev.getForm();
			 			if(vf instanceof VF_asysad)
			 				sad.setEnabledOperationEvent(4124, true);
			 			else
			 				sad.setEnabledOperationEvent(4124, false);
			 		
			 		}else{
			 			sad.setEnabledOperationEvent(4124, true);
			 		}
			 		
			 		if(isEmpty(doc.ds("DEC").de("COD").getContentString())){
			 			doc.ds("DEC").de("COD").tryToSetContent(ncDec.trim());
			 			doc.ds("DEC").changeOriginalContent();
			 		}
			 		// The currency is overwritten even when one was entered, unlike the declarant
			 		// code, which is filled only when empty.
			 		doc.ds("VGS").ds("INV").ds("CUR").de("COD").tryToSetContent(natCUR.trim());
			 		doc.ds("VGS").ds("INV").ds("CUR").de("COD").changeOriginalContent();
			 		// A declarant code entered by the user that differs from the configured one
			 		// puts the error on the declaration type.
			 		if(!ncDec.equals(doc.ds("DEC").de("COD").getContentString()))
			 			setError(typSad, lng("System error: You are not authorised to create this type of declaration. R_NonCommercialConfig"), e);
			 	}
		 	}catch(Exception f){}
    	}
	}
    public boolean isEmpty(String s){
    	return (s == null || s.length()==0);    	
    }
    
 
	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
    
}
