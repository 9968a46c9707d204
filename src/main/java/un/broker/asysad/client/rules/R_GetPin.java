/*
 * Asks for a prepayment account PIN and stores its MD5 digest, unless the SecrBrk setting is "N".
 * When the operation is "Retrieve" and FIN already holds a PIN, that value is kept in prevPin and
 * no dialog opens. Otherwise prevPin is reset to empty and the dialog opens only when FIN has an
 * account number. Cancelling the dialog leaves the stored PIN unchanged.
 */
package un.broker.asysad.client.rules;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.security.NoSuchAlgorithmException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.swing.KPasswordField;

import un.broker.asysad.C_asysad;
import un.broker.asysad.D_asysad;
import un.globalConfig.util.GlobalConfigUtilities;
import un.kernel.util.AsyMD5Sum;

public class R_GetPin extends Rule implements C_asysad, FocusListener {
	KPasswordField textField1;
	String prevPin;

	private boolean isPostEntry = false;
	private transient D_asysad doc = null;

	public R_GetPin(D_asysad doc) {
		super();
		this.doc = doc;
	}

	protected void apply(KernelEvent e) {
		String useSecrBrk = GlobalConfigUtilities
				.getProperty("Client.AW.DecStd.SecrBrk");
		if (useSecrBrk.equals("N"))
			return;
		DataField d = e.getDataField();
		D_asysad data = (D_asysad) d.getParent().getDocument();
		DataSet acc = data.ds("FIN");
		// A stored PIN is reused only on retrieval; any other operation asks again.
		isPostEntry = doc.getOperationClassName().equals("Retrieve");
		if (!acc.de("PIN").getString("").equals("") && isPostEntry) {
			prevPin = acc.de("PIN").getString("");
			return;
		}
		prevPin = "";
		if (!acc.de("ACC").getString("").equals("")) {
			// The digest is written under the document's normal view, and the FIN fields read
			// above come from data.ds("FIN").
			showWindow(data.ds("normal"), e);
		}

	}

	public void showWindow(DataSet preAcc, KernelEvent e) {

		KPasswordField pinField = new KPasswordField(10);
		pinField.setText(prevPin);
		GridBagLayout gridbag = new GridBagLayout();
		JPanel addPanel = new JPanel(gridbag);
		addPanel.addFocusListener(this);

		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(10, 10, 10, 10);
		c.anchor = GridBagConstraints.WEST;

		// Places the PIN field in column 1 with 10-pixel insets, anchored west.
		c.gridx = 1;
		c.gridy = 0;
		gridbag.setConstraints(pinField, c);

		c.gridx = 0;
		c.gridy = 0;
		JLabel label1 = new JLabel(lng("Prepay Account") + " " + lng("PIN"),
				SwingConstants.LEFT);

		addPanel.add(label1);

		addPanel.add(pinField);
		addPanel.addFocusListener(this);

		if (JOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), addPanel,
				lng("Prepayment Account PIN"), JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
			return;

		// The PIN is read only after OK, and only its MD5 sum is stored.
		String accPin = new String(pinField.getPassword());

		try {
			preAcc.ds("FIN").de("PIN")
					.setString(AsyMD5Sum.computeMd5Sum(accPin));
		} catch (NoSuchAlgorithmException exc) {
			// If MD5 is unavailable the trace is printed and FIN.PIN keeps its previous content.
			exc.printStackTrace();
		}
	}

	public void actionPerformed(ActionEvent e) {
	}

	@Override
	public void focusGained(FocusEvent e) {
	}

	@Override
	public void focusLost(FocusEvent e) {
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
