/*
 * Before a document is sent under operation 286 or 287, asks the user whether an examiner should
 * be assigned automatically. A non-OK answer adds NO_ANSWER to the event's result. The export flow
 * only asks when Client.ESec is "true", and the import flow only when Client.ISec is "true". Any
 * other flow value reaches the prompt without a flag check.
 */
package un.broker.asysad.client.rules;

import javax.swing.JOptionPane;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.PrepareDocumentToSendEvent;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;
import un.broker.asysad.sadUtil;
import un.globalConfig.util.GlobalConfigUtilities;

public class R_ExaminerAssignment extends Rule
{
	private D_asysad sad = null;
	public R_ExaminerAssignment (D_asysad sad)
	{
		this.sad = sad;
	}

	public void apply ( KernelEvent e )
	{

		PrepareDocumentToSendEvent ev = (PrepareDocumentToSendEvent) e;
		int op = ev.getOperation ().getID ();

		// only the two submit operations ask for an examiner
		if (op != 286 && op != 287) return;

		String col_ind = sad.ds ("PTY").ds ("COL").de ("IND").getString ("").trim ();
		String sec_im = GlobalConfigUtilities.getProperty (sad, "Client.ISec");
		String sec_ex = GlobalConfigUtilities.getProperty (sad, "Client.ESec");
		int typ = sadUtil.getSADFlow (sad);
		// 0: export flow, 1: import flow
		if ( typ == 0 && !sec_ex.equals ("true")) return;
		if ( typ == 1 && !sec_im.equals ("true")) return;

		if (op == 286 || op == 287)
		{
			// The prompt uses the document passed to the constructor, not the event source, for
			// the configuration lookups above.
			int answer = KOptionPane.showConfirmDialog (DesktopMain.sharedInstance(),
				lng ("Do you want an automatic assignment of an examiner?"),
				lng ("Examiner assignment"),
				JOptionPane.OK_CANCEL_OPTION);

			// Cancel, or closing the dialog, returns a value other than OK_OPTION and therefore
			// also adds NO_ANSWER.
			if (answer != JOptionPane.OK_OPTION)
				ev.getResult ().add ("NO_ANSWER");
		}
	}

	private static String lng (String property) 
	{ 
		return IntlObj.createMessage ("un.asybrk", property);
	}
}
