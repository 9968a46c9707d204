/*
 * Lets the user enter a previous-document reference for the selected declaration item and stores
 * it as one "&"-joined string. apply acts only on the S.A.D. form. It takes the item from the page
 * at tab 0 or from an item page, and it accepts only a four-character extended procedure whose
 * last two characters map to action code "07" in UN_CPR_TAB at the declaration's WDE date.
 * showWindow fills a dialog from the stored value, checks the entries on OK and writes them back.
 * focusLost refreshes the unit while the dialog is open.
 */
package un.broker.asysad.client.rules;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Date;
import java.util.Iterator;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import so.i18n.IntlObj;
import so.kernel.client.ClientHTVerifier;
import so.kernel.client.DesktopMain;
import so.kernel.client.KLookupModel;
import so.kernel.client.KVisualFormWithNumberedPages;
import so.kernel.client.VisualPage;
import so.kernel.client.swing.model.HistorizeComboBoxTableViewModel;
import so.kernel.client.swing.model.ReferenceComboBoxTableViewModel;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.DefaultReferenceModel;
import so.kernel.core.HTVerifier;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.client.facets.TextDocument;
import so.kernel.core.ht.DefaultHistorizeModel;
import so.swing.KComboBox;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VP_Gsg;
import un.broker.asysad.client.VP_Itm;
import un.broker.asysad.sadUtil;
import un.kernel.core.client.format.TextPatternFormatter;

/**
 * The rule is registered as focus listener on both the commodity-code field and the dialog panel,
 * and focusLost filters by source type so that panel focus changes do nothing.
 */
public class R_PrvCommCode extends Rule implements FocusListener {

	/**
	 * The declaration supplies the WDE date, the flow and the company codes, and vd supplies the
	 * form that is currently selected.
	 */
	D_asysad doc;
	VD_asysad vd;
	JTextField commCodeField;
	JTextField uomField;

	public R_PrvCommCode(D_asysad doc, VD_asysad vd) {
		this.doc = doc;
		this.vd = vd;
	}

	protected void apply(KernelEvent e) {

		String cprTab = "UN_CPR_TAB";
		String actCod = "";

		KVisualFormWithNumberedPages vf = (KVisualFormWithNumberedPages) vd.getSelectedForm();

		// The rule does nothing unless the selected form's name equals the localized "S.A.D."
		// text.
		if (!lng("S.A.D.").equals(vf.getName()))
			return;

		VisualPage vp = vf.getSelectedPage();

		// Index 0 is read as a VP_Gsg page and every other index as a VP_Itm page; either page's
		// attached dataset is used as the item.
		int index = vf.getSelectedIndexAtTabbedPane();
		KNumberedSubDocument itm = null;
		if (index == 0) {
			itm = (KNumberedSubDocument) ((VP_Gsg) vp).getAttachedDataSet();
		} else {
			itm = (KNumberedSubDocument) ((VP_Itm) vp).getAttachedDataSet();
		}

		String extPrc = itm.ds("TAR").ds("PRC").de("EXT").getString("");
		String cprCod = "";

		// Only a four-character extended procedure is checked, and any other length ends the rule
		// silently; e.g. "AB12" yields the lookup code "12" from characters 2 and 3.
		if (extPrc.length() == 4) {

			cprCod = extPrc.substring(2, 4);

			HTVerifier verifier = ClientHTVerifier.getHTVerifier(doc);
			// The lookup reads ACT_COD for rows whose CPR_COD matches, valid at the declaration's
			// WDE date, and only the first value returned is used.
			Iterator it = verifier.find(cprTab, (Date) doc.ds("PTY").de("WDE").getContent(), "ACT_COD", "CPR_COD", cprCod);

			if (it.hasNext()) {
				actCod = (String) it.next();
			}
			// The iterator is closed once the first value is taken; with no match actCod stays
			// empty and fails the "07" test below.
			if (it != null)
				verifier.closeIterator(it);

			// Any other action code, including an empty one, shows the error and the dialog never
			// opens.
			if (!"07".equals(actCod)) {
				KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Wrong extended procedure"));
				return;
			}
			// The dialog works on the item's "normal" dataset, not on the sub-document itself.
			showWindow(itm.ds("normal"), e);

		} else
			return;
	}

	public void showWindow(DataSet itm, KernelEvent e) {

		// The owner field is filled from a stored value but hidden later, so a stored owner still
		// reaches the saved result through it.
		JTextField ownerField = new JTextField(17);
		TextPatternFormatter format1 = new TextPatternFormatter("UX17");
		ownerField.setDocument(new TextDocument(format1));

		// commCodeField and uomField are fields because focusLost reads the code and rewrites the
		// unit. The unit field stays disabled, so it only shows the looked-up value.
		commCodeField = new JTextField(11);
		TextPatternFormatter format2 = new TextPatternFormatter("N11");
		commCodeField.setDocument(new TextDocument(format2));
		commCodeField.addFocusListener(this);

		uomField = new JTextField(3);
		TextPatternFormatter format3 = new TextPatternFormatter("UN3");
		uomField.setDocument(new TextDocument(format3));
		uomField.setEnabled(false);

		JTextField dischargeField = new JTextField(11);
		TextPatternFormatter format4 = new TextPatternFormatter("N11");
		dischargeField.setDocument(new TextDocument(format4));

		// The stored value must split into exactly three parts on "&"; any other count clears it.
		// The middle part is read as 6+2+2 characters, e.g. "1234567890" gives "123456", "78" and
		// "90"; a shorter one is shown without looking up its unit.
		if (!"".equals(itm.ds("LNK").ds("PRV").de("DOC").getString("").trim())) {
			String[] value = itm.ds("LNK").ds("PRV").de("DOC").getString("").trim().split("&");

			if (value != null && value.length == 3) {
				ownerField.setText(value[0].trim());

				/* Get UOM */
				String uom = "";
				if (value[1].trim().length() >= 10) {
					String hs6_cod = value[1].trim().substring(0, 6);
					String tar_pr1 = value[1].trim().substring(6, 8);
					String tar_pr2 = value[1].trim().substring(8, 10);

					DataSet criteria = new DataSet();
					criteria.add("HS6_COD").tryToSetContent(hs6_cod);
					criteria.add("TAR_PR1").tryToSetContent(tar_pr1);
					criteria.add("TAR_PR2").tryToSetContent(tar_pr2);
					criteria.add("S3").tryToSetContent("UOM_COD1");
					criteria.add("WDE").tryToSetContent(doc.ds("PTY").de("WDE").getContent());

					// The result field "it" holds the unit; a blank or absent result, or a code
					// shorter than 10 characters, falls back to "Kg". focusLost repeats this lookup.
					TransactionEvent te = doc.applyMiddleEvent(3876, criteria);
					if (te.getResult().de("it") != null && te.getResult().de("it").getString("").trim().length() > 0) {
						uom = te.getResult().de("it").getString("");
					}
				}

				if ("".equals(uom)) {
					uom = "Kg";
				}

				// The middle part is shown trimmed even when it is too short for the unit lookup.
				commCodeField.setText(value[1].trim());
				uomField.setText(uom);
				dischargeField.setText(value[2].trim());
			} else {
				itm.ds("LNK").ds("PRV").de("DOC").tryToSetContent("");
			}
		}

		// Labels sit in column 0 and inputs in column 1, one row each for owner, code, unit and
		// discharge; setConstraints copies c, so reusing one constraints object only changes gridx
		// and gridy per component.
		GridBagLayout gridbag = new GridBagLayout();
		JPanel addPanel = new JPanel(gridbag);
		addPanel.addFocusListener(this);

		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(10, 10, 10, 10);
		c.anchor = GridBagConstraints.WEST;

		c.gridx = 1;
		c.gridy = 0;
		gridbag.setConstraints(ownerField, c);

		c.gridx = 1;
		c.gridy = 1;
		gridbag.setConstraints(commCodeField, c);

		c.gridx = 1;
		c.gridy = 2;
		gridbag.setConstraints(uomField, c);

		c.gridx = 1;
		c.gridy = 3;
		gridbag.setConstraints(dischargeField, c);

		c.gridx = 0;
		c.gridy = 0;
		JLabel label1 = new JLabel(lng("Previous") + " " + lng("Owner"), JLabel.LEFT);
		gridbag.setConstraints(label1, c);

		c.gridy = 1;
		JLabel label2 = new JLabel(lng("Previous") + " " + lng("Commodity code"), JLabel.LEFT);
		gridbag.setConstraints(label2, c);
		c.gridy = 2;
		JLabel label3 = new JLabel(lng("Supplementary units"), JLabel.LEFT);
		gridbag.setConstraints(label3, c);
		c.gridy = 3;
		JLabel label4 = new JLabel(lng("Discharge"), JLabel.LEFT);
		gridbag.setConstraints(label4, c);

		addPanel.add(label1);
		addPanel.add(ownerField);

		addPanel.add(commCodeField);
		addPanel.add(label2);

		addPanel.add(label3);
		addPanel.add(label4);

		addPanel.add(uomField);
		addPanel.add(dischargeField);

		addPanel.addFocusListener(this);

		// Hiding the owner row leaves ownerField empty unless a stored value filled it, so the
		// first check below then depends on the commodity code alone.
		ownerField.setVisible(false);
		label1.setVisible(false);

		int chosenOption = KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), addPanel,
				lng("Previous document reference"), JOptionPane.OK_CANCEL_OPTION);
		// Cancel or closing the dialog writes nothing further.
		if (chosenOption == JOptionPane.OK_OPTION) {

			// Checks run in order and the first failure returns without saving; e.g. an empty
			// owner with the 9-digit code "123456789" gets "Wrong commodity code", not the
			// discharge message.
			if ("".equals(ownerField.getText()) && "".equals(commCodeField.getText())) {
				KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
						lng("Previous owner or previous commodity code must be filled"));
				return;
			} else if (commCodeField.getText().length() < 10) {
				KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Wrong commodity code"));
				return;
			} else if ("".equals(dischargeField.getText())) {
				KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("All fields must be filled"));
				return;
			}

			// Flow 1 reads the company code under CMP/CON; any other flow reads the one under
			// CMP/EXP.
			int flow = sadUtil.getSADFlow(doc);
			String companyOnSad = "";

			if (flow == 1)
				companyOnSad = itm.getDocument().ds("CMP").ds("CON").de("COD").getString("");
			else
				companyOnSad = itm.getDocument().ds("CMP").ds("EXP").de("COD").getString("");

			String prevOwner = ownerField.getText();

			// A blank owner defaults to the declaration's own company, so without a stored owner
			// only a different code can pass the next check.
			if (prevOwner == null || prevOwner.equals("")) {
				prevOwner = companyOnSad;
			}

			// The item's code is NB1 and NB2 joined as text, then compared character for character
			// with the typed code.
			String commCodeOnSad = itm.ds("TAR").ds("HSC").de("NB1").getString("")
					+ itm.ds("TAR").ds("HSC").de("NB2").getString("");

			// The entry must differ from the declaration itself, so an identical owner and code is
			// refused.
			if (companyOnSad.equals(prevOwner) && commCodeOnSad.equals(commCodeField.getText())) {
				KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
						lng("At least the owner or HS should differ"));
				return;
			}

			// The result is stored as owner&code&discharge, e.g. "C1&1234567890&55", the layout
			// showWindow splits on its next opening; the field is then disabled.
			String prevDoc = prevOwner.concat("&".concat(commCodeField.getText().concat("&".concat(dischargeField.getText()))));
			itm.ds("LNK").ds("PRV").de("DOC").setString(prevDoc);
			itm.ds("LNK").ds("PRV").de("DOC").setEnabled(false);
		}
	}

	/**
	 * With more than one lookup column and a reference, the combo gets a table popup as wide as
	 * the lookup, with one width range per column. With a single column it gets the plain
	 * reference model. Without a reference, it shows only the field's current value, or the
	 * localized "n/a" if that value is null.
	 */
	private void setComboBoxModel(KComboBox comboBox, DataField data, DefaultReferenceModel reference,
			KLookupModel lookupModel, int maxLen) {
		if (lookupModel.size() > 1) {
			ComboBoxModel model = null;
			if (reference == null) {
				String[] str = new String[1];
				if (data.getContent() != null) {
					str[0] = data.getContent().toString();
				} else {
					str[0] = lng("n/a");
				}
				model = new DefaultComboBoxModel(str);
				comboBox.setModel(model);
			} else {
				model = new ReferenceComboBoxTableViewModel(reference, lookupModel);
				comboBox.setModel(model);
				comboBox.setPreferredPopupSize(new Dimension(lookupModel.getWidth(), 100));
				for (int i = 0; i < lookupModel.size(); i++) {
					comboBox.setRangeAt(i, lookupModel.getColWidth(i), lookupModel.getColWidth(i));
				}
				comboBox.setTableViewInPopup(true);
			}
		} else {
			if (reference == null) {
				String[] str = new String[1];
				if (data.getContent() != null) {
					str[0] = data.getContent().toString();
				} else {
					str[0] = lng("n/a");
				}
				comboBox.setModel(new DefaultComboBoxModel(str));
			} else {
				ReferenceComboBoxTableViewModel model = new ReferenceComboBoxTableViewModel(reference, lookupModel);
				comboBox.setModel(model);
			}
		}
	}

	/**
	 * This makes the same layout choice as the reference overload, but builds the models on a
	 * historize model.
	 */
	private void setComboBoxModel(KComboBox comboBox, DataField data, DefaultHistorizeModel historize,
			KLookupModel lookupModel, int maxLen) {
		if (lookupModel.size() > 1) {
			ComboBoxModel model = null;
			if (historize == null) {
				String[] str = new String[1];
				if (data.getContent() != null) {
					str[0] = data.getContent().toString();
				} else {
					str[0] = lng("n/a");
				}
				model = new DefaultComboBoxModel(str);
				comboBox.setModel(model);
			} else {
				model = new HistorizeComboBoxTableViewModel(historize, lookupModel);
				comboBox.setModel(model);
				comboBox.setPreferredPopupSize(new Dimension(lookupModel.getWidth(), 100));
				for (int i = 0; i < lookupModel.size(); i++) {
					comboBox.setRangeAt(i, lookupModel.getColWidth(i), lookupModel.getColWidth(i));
				}
				comboBox.setTableViewInPopup(true);
			}
		} else {
			if (historize == null) {
				String[] str = new String[1];
				if (data.getContent() != null) {
					str[0] = data.getContent().toString();
				} else {
					str[0] = lng("n/a");
				}
				comboBox.setModel(new DefaultComboBoxModel(str));
			} else {
				HistorizeComboBoxTableViewModel model = new HistorizeComboBoxTableViewModel(historize, lookupModel);
				comboBox.setModel(model);
			}
		}
	}

	public void actionPerformed(ActionEvent e) {

	}

	@Override
	public void focusGained(FocusEvent e) {
	}

	@Override
	public void focusLost(FocusEvent e) {
		// Only commCodeField among the text fields has this listener, so this filter leaves just
		// the commodity-code field and the panel's own focus events are ignored.
		if (e.getSource() instanceof JTextField) {
			String commCode = commCodeField.getText();
			String uom = "";

			// Codes shorter than 10 characters leave the unit unchanged; e.g. "0101210000" queries
			// HS6_COD "010121", TAR_PR1 "00" and TAR_PR2 "00".
			if (commCode != null && commCode.length() < 10) {
				return;
			}

			String hs6_cod = commCode.trim().substring(0, 6);
			String tar_pr1 = commCode.trim().substring(6, 8);
			String tar_pr2 = commCode.trim().substring(8, 10);

			DataSet criteria = new DataSet();
			criteria.add("HS6_COD").tryToSetContent(hs6_cod);
			criteria.add("TAR_PR1").tryToSetContent(tar_pr1);
			criteria.add("TAR_PR2").tryToSetContent(tar_pr2);
			criteria.add("S3").tryToSetContent("UOM_COD1");
			criteria.add("WDE").tryToSetContent(doc.ds("PTY").de("WDE").getContent());

			// Same middle event and criteria as in showWindow, so the unit shown matches what
			// reopening the dialog would display.
			TransactionEvent te = doc.applyMiddleEvent(3876, criteria);
			if (te.getResult().de("it") != null && te.getResult().de("it").getString("").trim().length() > 0) {
				uom = te.getResult().de("it").getString("");
			}

			if ("".equals(uom)) {
				uom = "Kg";
			}

			uomField.setText(uom);
		}
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
