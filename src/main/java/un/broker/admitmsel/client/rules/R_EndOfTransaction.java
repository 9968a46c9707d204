/*
 * Runs after an operation finishes and shows an end-of-transaction dialog that names the final
 * action, with an e-mail option added below. apply casts the event, so it must be an
 * OperationDoneEvent. Once showKEndOfTransaction returns, the rule reads the check box and the
 * chosen option. A ticked box fires a SendMailEvent with the document attached, and option 1 then
 * fires a DoCloseEvent.
 */
package un.broker.admitmsel.client.rules;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.KEndOfTransactionDialog;
import so.kernel.client.KVisualDocument;
import so.kernel.core.DataField;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.DoCloseEvent;
import so.kernel.core.events.OperationDoneEvent;
import so.kernel.core.events.SendMailEvent;

import un.broker.admitmsel.C_AdmItmSel;
import un.broker.admitmsel.client.VD_AdmItmSel;
import un.kernel.client.KEndOfTransactionDialogDisplayer;
import un.kernel.client.KOuterPage;

/**
 * End-of-transaction dialog of the administration item selectivity: e-mail option, then option 1
 * closes the document.
 */
public class R_EndOfTransaction extends Rule implements C_AdmItmSel {

	private VD_AdmItmSel vd;

	public R_EndOfTransaction(VD_AdmItmSel vd) {
		this.vd = vd;
	}

	public void apply(KernelEvent e) {
		OperationDoneEvent ev = (OperationDoneEvent)e;
		Document doc = vd.getDocument();

		KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(),
				ev.getFinalAction().getHumanName() + " " + lng("is done."), new JLabel());

		KOuterPage mailPanel = new KOuterPage(this.vd);
		mailPanel.setLayout(new BorderLayout(15, 0));
		JCheckBox sendTo = new JCheckBox(lng("e-Mail to:"));
		mailPanel.add("West", sendTo);
		// The combo box comes from the shared pool rather than being created here.
		JComboBox destinee = KOuterPage.getComboBoxPool().getKComboBox();
		mailPanel.add("Center", destinee);
		DataField fld_destinee = mailPanel.tmp("fld_destinee");
		// Binds the combo box to the temporary field fld_destinee, so the recipient is read back
		// from that field below and not from the widget.
		mailPanel.addFacet(destinee, fld_destinee, KVisualDocument.fmt_ANY35(), "history_email_recievers");
		dlg.addSelectionComponent(mailPanel);

		KEndOfTransactionDialogDisplayer.showKEndOfTransaction(dlg);

		// The mail is fired before the close event, so the attachment step comes ahead of closing
		// the document.
		if (sendTo.isSelected()) {
			SendMailEvent sme = new SendMailEvent(doc);
			sme.addTo(fld_destinee.getString(""));
			sme.setSubject(lng("Subject"));
			sme.setContent(lng("Body"));
			sme.addAttachment(doc);
			doc.fire(sme);
		}

		// Any option other than 1 leaves the document open.
		if (dlg.getOption() == 1)
			doc.fire(new DoCloseEvent(doc));
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
