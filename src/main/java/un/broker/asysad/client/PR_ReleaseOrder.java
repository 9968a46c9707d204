/*
 * Asks the server for a release-order PDF for the declaration in the given document and shows it.
 * It opens a print dialog, sends server event 4029 with the SAD flow as the only argument, then
 * closes the dialog before showing either the returned PDF or an error message. Unlike the
 * assessment notice and information page rules, it does not first check whether the declaration is
 * assessed.
 */
package un.broker.asysad.client;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;
import un.broker.asysad.sadUtil;
import un.kernel.util.JasperPrintingToolClient;

public class PR_ReleaseOrder extends Rule {

	/**
	 * Supplies both the SAD flow argument and the applyMiddleEvent call.
	 */
	private D_asysad doc;
	
	
	

	public PR_ReleaseOrder(D_asysad doc) {
		super();
		this.doc = doc;
	}




	protected void apply(KernelEvent event) {
		//Show the print dialog while the PDF is created on the server
		int dlgID = JasperPrintingToolClient.startPrintDialog();
		DataSet arguments = new DataSet();
		arguments.add("FLOW").tryToSetContent(sadUtil.getSADFlow(doc));
 		// The server exception is checked first, so a result is only read when no exception came
 		// back.
 		TransactionEvent te = doc.applyMiddleEvent(4029, arguments);
    	if(te.getException() != null)
    	{
    		JasperPrintingToolClient.endPrintDialog(dlgID);
    	   	KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), 
    	   			lng("ERROR: Exception thrown during the print creation on the server, please contact your administrator."), 
    				"ERROR on creating the report", KOptionPane.ERROR_MESSAGE);
    	}
    	else if(te.getResult() != null && te.getResult().de("PDF") != null && te.getResult().de("PDF").getContent() != null)
    	{
    		// The PDF element's content is cast to byte[] and is passed still zipped to the
    		// viewer.
    		byte zippedPDF[] = (byte[])te.getResult().de("PDF").getContent();
    		JasperPrintingToolClient.endPrintDialog(dlgID);
    		JasperPrintingToolClient.showZippedPDFPrint(zippedPDF);
    	}
    	else
    	{
    		// Reached when there is no result, no PDF element, or an empty PDF content.
    		JasperPrintingToolClient.endPrintDialog(dlgID);
    		KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), 
    				lng("ERROR: Problem occur during the print creation on the server, please contact your administrator."), 
    				"ERROR on creating the report", KOptionPane.ERROR_MESSAGE);
    	}
	}

	
	 /********************************************************************
     * Returns an internationalized message corresponding to the key
     * specified in the property file.
     *
     * @param key Key of the desired property
     */
    private static String lng(String key)
    	{
        	return IntlObj.createMessage( "un.asybrk", key);
    	}
}
