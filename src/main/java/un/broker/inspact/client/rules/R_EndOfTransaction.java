/*
 * Shows the end-of-transaction dialog once an inspection act operation is done and carries out the
 * user's choices. apply builds the dialog with a hardcopy checkbox and an e-mail panel and waits
 * for it. It then fires print and mail events for the ticked boxes. The returned option decides
 * whether the act is closed, left open or followed by a new one. Last, if the server result
 * carries a BZE value, a Print operation on the cash declaration is started for it.
 */
package un.broker.inspact.client.rules;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.KEndOfTransactionDialog;
import so.kernel.client.KVisualDocument;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.CommitedServerEvent;
import so.kernel.core.events.DoCloseEvent;
import so.kernel.core.events.OperationDoneEvent;
import so.kernel.core.events.SendMailEvent;
import so.kernel.core.events.StartOperationEvent;

import un.accounts.cashDeclIn.D_cashDeclIn;
import un.broker.inspact.C_InspAct;
import un.broker.inspact.D_InspAct;
import un.broker.inspact.client.VD_InspAct;
import un.globalConfig.util.GlobalConfigUtilities;
import un.kernel.client.KEndOfTransactionDialogDisplayer;
import un.kernel.client.KOuterPage;

public class R_EndOfTransaction extends Rule implements C_InspAct
{
	private D_InspAct doc;
	private VD_InspAct vd;

	/** Rule implementing print options at end of transaction for Inspection Act. */
	public R_EndOfTransaction(VD_InspAct vd)
	{
		this.vd=vd;
		// The document comes from the visual document, so both refer to the same act.
		this.doc=(D_InspAct)vd.getDocument();
	}

	public void apply(KernelEvent e)
	{		
		// The rule expects an OperationDoneEvent; any other event type fails this cast.
		OperationDoneEvent ev=(OperationDoneEvent)e;

		JLabel labelInfo = new JLabel();
		labelInfo.setOpaque(true);
               
		String msg = ev.getFinalAction().getHumanName()+" "+lng("is done.");
			

        int type = 0;
		if(!"System Create".equals(doc.getStartedOperation().getName()) && !"System Retrieve".equals(doc.getStartedOperation().getName())){
            type = 55;
        }
        else{
            type = 53;
        }

        KEndOfTransactionDialog dlg =  new KEndOfTransactionDialog(DesktopMain.sharedInstance(),msg,labelInfo);

        JCheckBox printDocument = new JCheckBox(lng("Print Inspection Act"));
        JCheckBox printDocumentCondensed = new JCheckBox(lng("Print hardcopy"));
        dlg.addSelectionComponent(printDocumentCondensed);



		// The mail panel pairs a checkbox with a combo box bound to the temporary field
		// fld_destinee, whose text becomes the mail recipient below.
		KOuterPage mailPanel = new KOuterPage(this.vd);
		mailPanel.setLayout(new BorderLayout(15,0));

		JCheckBox sendTo = new JCheckBox(lng("e-Mail to:"));
		mailPanel.add("West",sendTo);

		JComboBox destinee = KOuterPage.getComboBoxPool().getKComboBox();
		mailPanel.add("Center",destinee);
		DataField fld_destinee = mailPanel.tmp("fld_destinee");
		mailPanel.addFacet(destinee,fld_destinee,
								   KVisualDocument.fmt_ANY35(),
								   "history_email_recievers");
		dlg.addSelectionComponent(mailPanel);

		// The checkboxes and the option are read only after this call returns.
		KEndOfTransactionDialogDisplayer.showKEndOfTransaction(dlg);

		int option = dlg.getOption();

		if (printDocument.isSelected())
        {
        	this.doc.fire(new KernelEvent(this.doc,2524));
		}

		if (printDocumentCondensed.isSelected())
        	this.doc.fire(new KernelEvent(this.doc,2525));
			
		// The mail goes to the address in fld_destinee, with the committed server event attached
		// when the server event is one.
		if (sendTo.isSelected())
		{
			SendMailEvent sme = new SendMailEvent(this.doc);
			sme.addTo(fld_destinee.getString(""));
			sme.setSubject(lng("Subject"));
			sme.setContent(lng("Body"));

			if(ev.getServerEvent() instanceof CommitedServerEvent)
	        	sme.addAttachment(this.doc,(CommitedServerEvent)ev.getServerEvent());
	        else
	        	sme.addAttachment(this.doc);

	        this.doc.fire(sme);
		
		}
		
		// Option 1 closes the act unless TMP/FLG is true (R_OCRetrieve computes it from the
		// declaration's sections) or either Client.IAss or Client.EAss is "true".
		if (option == 1)
        {
		
			if (!this.doc.ds("TMP").de("FLG").getBoolean(false) &&
								!"true".equals(GlobalConfigUtilities.getProperty(this.doc, "Client.IAss")) && 
								!"true".equals(GlobalConfigUtilities.getProperty(this.doc,"Client.EAss"))){
				this.doc.fire(new DoCloseEvent(ev.getDocument()));
			}
        }                

        // Option 2 returns before the cash declaration print below.
        if (option == 2)
			return;

        if (option == 4)
        {  
			if (!this.doc.ds("TMP").de("FLG").getBoolean(false) &&
									!"true".equals(GlobalConfigUtilities.getProperty(this.doc, "Client.IAss")) && 
									!"true".equals(GlobalConfigUtilities.getProperty(this.doc,"Client.EAss"))){
						;	
			}
            // Option 4 starts the New operation of D_InspAct.
            this.doc.fire(new StartOperationEvent(doc,"un.broker.inspact.D_InspAct","New"));
        }
        
		if (option == 0)
        {           		
			if (!this.doc.ds("TMP").de("FLG").getBoolean(false) && 
									!"true".equals(GlobalConfigUtilities.getProperty(this.doc, "Client.IAss")) && 
									!"true".equals(GlobalConfigUtilities.getProperty(this.doc,"Client.EAss"))){
						;	
			}
        }
        
        // When the server result holds a BZE value, that value becomes the INSTANCE_ID key of a
        // Print operation on D_cashDeclIn; options 0, 1 and 4 all reach this step.
        DataField accField = ev.getServerEvent().getDataSet().de("BZE");
        if(accField != null && accField.getContent() != null){
            DataSet accKey = new DataSet("keys");
            accKey.add("INSTANCE_ID").copyFrom(accField);
            this.doc.fire(new StartOperationEvent(doc,D_cashDeclIn.class.getName(), "Print", accKey));
        }
	}
	
	private static String lng(String property)
	{
		return IntlObj.createMessage("un.asybrk",property);
	}
}
