/*
 * Prints the stored act. The document keys are sent under KEY with middle event 2580 while a print
 * dialog is open. The PDF bytes in the answer are then shown, or an error dialog appears.
 */
package un.broker.inspact.client;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.swing.KOptionPane;

import un.broker.inspact.C_InspAct;
import un.broker.inspact.D_InspAct;
import un.kernel.util.JasperPrintingToolClient;

/**
 * "Print hardcopy" (event 2525): the server prints the stored inspection act (middle event 2580)
 * and answers the zipped PDF, which is shown.
 */
public class P_InspAct extends Rule implements C_InspAct
{
	private D_InspAct doc;

	public P_InspAct(D_InspAct doc)
	{
		this.doc = doc;
	}

	protected void apply(KernelEvent event)
	{
		int dlgId = JasperPrintingToolClient.startPrintDialog();
		DataSet arguments = new DataSet();
		arguments.seg("KEY").copyFrom(doc.getKeys());
		TransactionEvent te = doc.applyMiddleEvent(2580, arguments);
		// The print dialog is closed as soon as the middle event returns, before the PDF or the
		// error message is shown.
		JasperPrintingToolClient.endPrintDialog(dlgId);
		// An exception, a null result, a missing PDF field or a PDF field with null content all
		// end in the same error message.
		if (te.getException() == null && te.getResult() != null && te.getResult().de("PDF") != null
				&& te.getResult().de("PDF").getContent() != null)
		{
			JasperPrintingToolClient.showZippedPDFPrint((byte[])te.getResult().de("PDF").getContent());
		}
		else
		{
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
					lng("ERROR: Problem occur during the print creation on the server, please contact your administrator."),
					"ERROR on creating the report", KOptionPane.ERROR_MESSAGE);
		}
	}

	private static String lng(String key)
	{
		return IntlObj.createMessage("un.asybrk", key);
	}
}
