/*
 * Prints the assessment notice for the declaration in the given document. It first checks that
 * IDE/AST holds a number, series and date. If any of them is missing, it shows a warning and does
 * nothing else. Otherwise it opens a print dialog and sends server event 4027 with the SAD flow
 * and the AST/SIT value. It closes the dialog on every outcome, then shows the returned zipped PDF
 * or an error message.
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

public class P_AssessmentNotice extends Rule
{
	private D_asysad doc;
	
	public P_AssessmentNotice(D_asysad doc)
	{
		super();
		this.doc = doc;
	}
	
    protected void apply(KernelEvent event)
	{
    	// All three assessment elements must be non-null. If any one is null, the warning appears,
    	// and no dialog is opened and no server call is made.
    	if(doc.ds("IDE").ds("AST").de("NBR").getContent() == null ||
    			doc.ds("IDE").ds("AST").de("SER").getContent() == null ||
    			doc.ds("IDE").ds("AST").de("DAT").getContent() == null) 
    	{
    		KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), 
    				lng("Warning: Declaration is not assessed."), 
    				"", KOptionPane.ERROR_MESSAGE);
    	}
    	else
    	{
    		//Show the print dialog while the PDF is created on the server
    		int dlgId = JasperPrintingToolClient.startPrintDialog();
			DataSet arguments = new DataSet();
			// The flow comes from sadUtil for this document, as in the other print rules.
			arguments.add("FLOW").tryToSetContent(sadUtil.getSADFlow(doc));
			// SIT is sent as a string, and an empty element is sent as "".
			arguments.add("SIT").tryToSetContent(doc.ds("AST").de("SIT").getString(""));
			TransactionEvent te = doc.applyMiddleEvent(4027, arguments);
	    	// A server-side exception takes priority over any partial result.
	    	if(te.getException() != null)
	    	{
	    		JasperPrintingToolClient.endPrintDialog(dlgId);
	    	   	KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), 
	    	   			lng("ERROR: Exception thrown during the print creation on the server, please contact your administrator."), 
	    				"ERROR on creating the report", KOptionPane.ERROR_MESSAGE);
	    	}
	    	else if(te.getResult() != null && te.getResult().de("PDF") != null && te.getResult().de("PDF").getContent() != null)
	    	{
	    		// The zipped bytes go to the viewer unchanged, only after the dialog is closed.
	    		byte zippedPDF[] = (byte[])te.getResult().de("PDF").getContent();
	    		JasperPrintingToolClient.endPrintDialog(dlgId);
	    		JasperPrintingToolClient.showZippedPDFPrint(zippedPDF);
	    	}
	    	else
	    	{
	    		// Reached when there is no result, no PDF element, or an empty PDF content.
	    		JasperPrintingToolClient.endPrintDialog(dlgId);
	    		KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), 
	    				lng("ERROR: Problem occur during the print creation on the server, please contact your administrator."), 
	    				"ERROR on creating the report", KOptionPane.ERROR_MESSAGE);
	    	}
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
