/*
 * Prints the information page for the declaration in the given document. It uses the same guard as
 * the assessment notice: IDE/AST number, series and date must all be set, or a warning is shown.
 * When they are set, it opens a print dialog and sends server event 4031 with only the SAD flow as
 * its argument. It closes the dialog in every branch before showing the zipped PDF or an error
 * message.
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

public class P_InformationPage extends Rule {

	private D_asysad doc;

	/**
	 * Java inserts the implicit super() call here, so this constructor starts like the explicit
	 * ones in the sibling rules.
	 */
	public P_InformationPage(D_asysad doc) {
		this.doc = doc;
	}

	protected void apply(KernelEvent event) {
		// If any one of the three assessment elements is null, the print is refused.
		if (doc.ds("IDE").ds("AST").de("NBR").getContent() == null
				|| doc.ds("IDE").ds("AST").de("SER").getContent() == null
				|| doc.ds("IDE").ds("AST").de("DAT").getContent() == null) {

			// The title is "Warning", while the assessment notice rule shows an empty title.
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Warning: Declaration is not assessed."),
					"Warning", KOptionPane.ERROR_MESSAGE);
		} else {
			// Show the print dialog while the PDF is created on the server
			int dlgId = JasperPrintingToolClient.startPrintDialog();
			DataSet arguments = new DataSet();
			arguments.add("FLOW").tryToSetContent(sadUtil.getSADFlow(doc));
			// Only FLOW is sent, so the server call for 4031 gets no SIT argument.
			TransactionEvent te = doc.applyMiddleEvent(

					4031, arguments);
			// Every branch calls endPrintDialog before showing its own output, so the dialog is
			// never left open after the server call returns.
			if (te.getException() != null) {
				JasperPrintingToolClient.endPrintDialog(dlgId);
				KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
						lng("ERROR: Exception thrown during the print creation on the server, please contact your administrator."),
						"ERROR on creating the report", KOptionPane.ERROR_MESSAGE);
			} else if (te.getResult() != null && te.getResult().de("PDF") != null
					&& te.getResult().de("PDF").getContent() != null) {
				// The byte[] cast assumes the PDF element holds raw bytes, and they are handed
				// over still zipped.
				byte zippedPDF[] = (byte[]) te.getResult().de("PDF").getContent();
				JasperPrintingToolClient.endPrintDialog(dlgId);
				JasperPrintingToolClient.showZippedPDFPrint(zippedPDF);
			} else {
				// Reached when there is no result, no PDF element, or an empty PDF content.
				JasperPrintingToolClient.endPrintDialog(dlgId);
				KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
						lng("ERROR: Problem occur during the print creation on the server, please contact your administrator."),
						"ERROR on creating the report", KOptionPane.ERROR_MESSAGE);
			}

		}

	}

	/********************************************************************
	 * Returns an internationalized message corresponding to the key specified
	 * in the property file.
	 *
	 * @param key Key of the desired property
	 */
	private static String lng(String key) {
		return IntlObj.createMessage("un.asybrk", key);
	}
}
