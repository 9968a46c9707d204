/*
 * Before an inspection act is sent for operation 257, 258 or 261, asks whether payment should be
 * generated automatically. The question is asked only when the model table marks the act's model
 * with MOD_DSC2 "YES" at the registration date. The answer is stored as a boolean in normal/BZE,
 * both on the act and on the data being sent.
 */
package un.broker.inspact.client.rules;

import java.util.Date;

import so.i18n.IntlObj;
import so.kernel.client.ClientHTVerifier;
import so.kernel.client.DesktopMain;
import so.kernel.core.HTVerifier;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.PrepareDocumentToSendEvent;
import so.swing.KOptionPane;

import un.broker.inspact.C_InspAct;
import un.broker.inspact.D_InspAct;

/** Rule implementing operations defined as Final Action for Inspection Act. */
public class R_FinalAction extends Rule implements C_InspAct
{

	public void apply(KernelEvent e)
	{
		D_InspAct doc = (D_InspAct)e.getSource();
				
		PrepareDocumentToSendEvent ev = (PrepareDocumentToSendEvent)e;
		
		int op=ev.getOperation().getID();
		
		if (op != 257 && op!= 261 && op!= 258)
			return;
		
		String model = doc.ds("SAD").de("MOD").getString("").trim();
		if ("".equals(model))
			return;
		
		// Splits the model at its last character, so "AB4" gives type "AB" and procedure "4"; only
		// the whole model was trimmed, so the parts are used as they stand.
		String typ = model.substring(0, model.length() - 1);
		String prc = model.substring(model.length() - 1);
		
		Date regDat = (Date)doc.ds("SAD").ds("REG").de("DAT").getContent();
		
		HTVerifier verifier = ClientHTVerifier.getHTVerifier(doc);

		if(! (verifier.contains("UN_MOD_TAB", regDat, new String[] {"MOD_COD", "CP1_COD","MOD_DSC2"}, new String[] {typ,prc,"YES"})) )
				return;
						
		String msg=lng("Do you want to generate payment automatically for this declaration?");
		int result=KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(),msg,lng("Confirmation"),
				KOptionPane.OK_CANCEL_OPTION,KOptionPane.QUESTION_MESSAGE,null);
		
		// Any answer other than OK stores false.
		doc.ds("normal").de("BZE").tryToSetContent(result==KOptionPane.OK_OPTION);
		ev.getResult().ds("normal").de("BZE").tryToSetContent(result==KOptionPane.OK_OPTION);
			
	}
	
	private static String lng(String property)
	{
		return IntlObj.createMessage("un.asybrk",property);
	}
}
