/*
 * Checks, before a declaration is sent for four operation IDs, that the user may act on it and
 * that its PTY/COL indicator allows the operation. apply first sends the event source to middle
 * event 330 and copies the FLGSELAFTASS and FLGGSEL flags it returns onto the document. Further
 * checks run only when FLGSELAFTASS is true. A refusal shows a message and consumes the event.
 * checkRights separately enforces the import or export manual-assignment rule from global
 * configuration.
 */
package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.events.PrepareDocumentToSendEvent;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;
import un.broker.asysad.sadUtil;
import un.globalConfig.util.GlobalConfigUtilities;

public class R_RerouteOrClear extends Rule {

	public R_RerouteOrClear() {

	}

	public void apply(KernelEvent e) {
		PrepareDocumentToSendEvent ev = (PrepareDocumentToSendEvent) e;
		int op = ev.getOperation().getID();
		if (op != 288 && op != 352 && op != 286 && op != 287)
			return;
		D_asysad doc = (D_asysad) ev.getDocument();

		String message = null;

		DataSet source = (DataSet) e.getSource();
		TransactionEvent te = doc.applyMiddleEvent(330, source);

		boolean flgSelectivityAfterAssessment = false;
		// A failed or empty transaction leaves the flag false, so the send goes ahead without the
		// examiner and indicator checks.
		if (te.getException() == null && te.getResult() != null) {
			flgSelectivityAfterAssessment = te.getResult().de("FLGSELAFTASS").getBoolean();
			doc.de("FLGSELAFTASS").tryToSetContent(flgSelectivityAfterAssessment);
			doc.de("FLGGSEL").tryToSetContent(te.getResult().de("FLGGSEL").getBoolean());
		}

		if (flgSelectivityAfterAssessment == false) {
			return;
		}

		String username = DesktopMain.getUserName();
		String examiner = doc.ds("EXA").de("EXA").getString("").trim();
		String chf_examiner = doc.ds("EXA").de("CEX").getString("").trim();
		boolean exa_empty = (examiner.equals("") || examiner.equals("No examiner"));

		// An examiner that is blank or "No examiner" lets anyone pass; otherwise the user must
		// match the examiner or the chief examiner, ignoring case.
		if (!examiner.equalsIgnoreCase(username) && !exa_empty && !chf_examiner.equalsIgnoreCase(username)) {
			message = lng("You are not allowed to perform this operation!") + "\n" + lng("This declaration was not assigned to you!")
					+ "\n" + lng("Chief examiner: ") + chf_examiner + ", Examiner: " + examiner;
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), message);
			e.consume();
			return;
		}

		// An empty DSC refuses every operation; otherwise IND decides per operation, e.g. op 352
		// passes only for IND 2, 3 or 9, and op 288 passes only for IND 1.
		if (doc.ds("PTY").ds("COL").de("DSC").getString("").trim().equals("")) {
			message = lng("You are not allowed to perform this operation!") + "\n" + lng("Declaration is not yet selected!");
		} else if (op == 352) {
			if ("2".equals(doc.ds("PTY").ds("COL").de("IND").getString("").trim())
					|| "3".equals(doc.ds("PTY").ds("COL").de("IND").getString("").trim())
					|| "9".equals(doc.ds("PTY").ds("COL").de("IND").getString("").trim())) {
			} else {
				message = lng("You are not allowed to perform this operation!");
			}
		} else if (op == 289) {
			if ("1".equals(doc.ds("PTY").ds("COL").de("IND").getString("").trim())) {
				message = lng("Declaration is already selected blue");
			} else if ("0".equals(doc.ds("PTY").ds("COL").de("IND").getString("").trim())) {
				message = lng("Declaration cannot be re-route from green lane to blue lane");
			}
		} else if (op == 351) {
			if ("0".equals(doc.ds("PTY").ds("COL").de("IND").getString("").trim())) {
				message = lng("Declaration is already selected green");
			}
		} else if (op == 288) {
			if ("0".equals(doc.ds("PTY").ds("COL").de("IND").getString("").trim())) {
				message = lng("Declaration is already selected green");
			} else if (!"1".equals(doc.ds("PTY").ds("COL").de("IND").getString("").trim())) {
				message = lng("You must do the operation 'Clear declaration' first!");
			}
		}

		// With no message the event is not consumed and sending continues.
		if (message != null) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), message);
			e.consume();
			return;
		}
	}

	/**
	 * Checks if the performed operation meets the specified Management Rule.
	 *
	 * @param ev
	 *            KernelEvent used to consume it if the operation does not
	 *            meet the management rights
	 * @param doc
	 *            Document that is manipulated
	 * @return -1 if it does not meet the Management Rule, 0 otherwise
	 */
	public int checkRights(KernelEvent ev, D_asysad doc) {
		String username = DesktopMain.getUserName();

		// Read the CONFIG property
		String man_im = GlobalConfigUtilities.getProperty(doc, "Client.IRrt");
		String man_ex = GlobalConfigUtilities.getProperty(doc, "Client.ERrt");

		int typ = sadUtil.getSADFlow(doc);
		// typ = 0 -> export, otherwise the import rule applies
		// Is it import or export ?
		String prop = (typ == 0) ? man_ex : man_im;

		String examiner = doc.ds("EXA").de("EXA").getString("");
		String chf_examiner = doc.ds("EXA").de("CEX").getString("");
		// Nothing to check when no examiner is assigned at all
		boolean exa_empty = (examiner.equals("") || examiner.equals("No examiner"));
		boolean chf_exa_empty = (chf_examiner.equals("") || chf_examiner.equals("No examiner"));
		if (exa_empty && chf_exa_empty)
			return 0;

		String msg = "";
		// "3" allows everyone, "0" the examiner only, "1" the examiner or chief examiner, and "2"
		// the chief examiner only; any other value leaves msg empty and returns 0. E.g. with rule
		// "0", examiner "A" and user "B" the result is -1. Names are compared case-sensitively
		// here, unlike in apply.
		if (prop.equals("3"))
			return 0;
		if (prop.equals("0") && !examiner.equals(username) && !exa_empty)
			msg = lng("Only the examiner can do the manual assignment");
		if (prop.equals("1")) {
			if (examiner.equals(username) || chf_examiner.equals(username))
				return 0;
			msg = lng("Only the examiner or the chief examiner can do the manual assignment");
		}
		if (prop.equals("2") && !chf_examiner.equals(username) && !chf_exa_empty) {
			if (chf_exa_empty)
				return 0;
			msg = lng("Only the chief examiner can do the manual assignment");
		}
		if (!msg.equals("")) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), msg);
			ev.consume();
			return -1;
		}
		return 0;
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
