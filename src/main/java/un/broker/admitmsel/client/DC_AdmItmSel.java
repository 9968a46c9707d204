/*
 * Registers the client rules of the administration item selectivity document against kernel
 * events. The first overload binds one shared R_ViewCriteria instance to two events and sets the
 * locale at document init. The second overload needs the visual document, which it hands to the
 * language check at GUI init and to the end-of-transaction rule when an operation is done.
 */
package un.broker.admitmsel.client;

import so.kernel.client.ClientDocument;
import so.kernel.core.Document;
import so.kernel.core.KernelEventConstants;

import un.broker.admitmsel.C_AdmItmSel;
import un.broker.admitmsel.client.rules.R_ChkLanguage;
import un.broker.admitmsel.client.rules.R_EndOfTransaction;
import un.broker.admitmsel.client.rules.R_SetLocale;
import un.broker.admitmsel.client.rules.R_ViewCriteria;

public class DC_AdmItmSel extends ClientDocument implements C_AdmItmSel {

    protected void initRules(Document doc) {
		
		/**
		 * Rule to control the criteria view : Red, Blue, Yellow, Green
		 */
		R_ViewCriteria r_ViewCriteria = new R_ViewCriteria();
		doc.addRule(r_ViewCriteria, KernelEventConstants.FINAL_ACTION_REQUESTED);
		// The same instance is registered a second time, so one object handles both the
		// final-action request and event 1025.
		doc.addRule(r_ViewCriteria, 1025);
		doc.addRule(new R_SetLocale(), KernelEventConstants.DOCUMENT_INIT);
    }

    protected void initRules(Document doc, VD_AdmItmSel vd) {
    	// The document is passed in alongside vd, so this rule can reach both the visual side and
    	// the data.
    	doc.addRule(new R_ChkLanguage(vd, doc), KernelEventConstants.GUI_DOCUMENT_INIT);
        doc.addRule(new R_EndOfTransaction(vd), KernelEventConstants.OPERATION_DONE);
    }

}
