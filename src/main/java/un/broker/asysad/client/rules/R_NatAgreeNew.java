/*
 * Checks an item's additional code, the field that raised the event, against national agreements
 * and the company they are granted to. The code's agreement flag CP3_AGR is read from UN_CP3_TAB
 * at the date in PTY.WDE. A flag of 0 or an unknown value clears and disables the item's WHS
 * company, 1 takes the exporter or consignee code by declaration type, 2 only asks for WHS when it
 * is blank, and 3 uses WHS, asking for it when blank. For flags 1 and 3 the company's agreements
 * from UN_AGR_CMP are tried until the SEL_HSC ranges of one of them cover the item's HS code; if
 * none does, the code and WHS are cleared, an error is set and the event is consumed.
 */
package un.broker.asysad.client.rules;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import so.i18n.IntlObj;
import so.kernel.client.ClientHTVerifier;
import so.kernel.client.DesktopMain;
import so.kernel.client.KLookupModel;
import so.kernel.client.VisualBinderManager;
import so.kernel.client.VisualDocument;
import so.kernel.client.VisualPage;
import so.kernel.client.elf.ElfSystem;
import so.kernel.client.swing.model.HistorizeComboBoxTableViewModel;
import so.kernel.core.DataField;
import so.kernel.core.HTVerifier;
import so.kernel.core.KernelEvent;
import so.kernel.core.LinkedFieldKeyInfo;
import so.kernel.core.MessageDestination;
import so.kernel.core.Rule;
import so.kernel.core.events.PrepareAttachedFinderEvent;
import so.kernel.core.ht.DefaultHistorizeModel;
import so.swing.KComboBox;
import so.swing.KOptionPane;
import so.swing.KTextField;
import so.util.DebugOutput;

import un.broker.asysad.C_asysad;
import un.broker.asysad.DS_Itm;
import un.broker.asysad.D_asysad;
import un.kernel.util.intervalparser.ParseException;
import un.kernel.util.intervalparser.TariffManagementParser;
import un.kernel.util.intervalparser.TariffSyntaxClasses;

public class R_NatAgreeNew extends Rule implements TariffSyntaxClasses,
		C_asysad {
	/**
	 * The field whose event is being handled, read as the additional code; apply stores it, its
	 * document and its item for ChoiseCompagny and for the error targets.
	 */
	DataField d;

	D_asysad sad;

	DS_Itm itm;

	/**
	 * Panel of the company dialog; the F3 action climbs from it to the enclosing JOptionPane to
	 * close the dialog.
	 */
	JPanel addPanel;
	
	/**
	 * WHS value as it stood when apply started, shown as the initial text of the company dialog.
	 */
	String prvWhs;
	VisualDocument vd = null;

	public R_NatAgreeNew(VisualDocument vd) {
		this.vd = vd;
	}

	public void apply(KernelEvent e) {
		final String cp3Tab = "UN_CP3_TAB";
		d = e.getDataField();
		sad = (D_asysad) d.getDocument();
		itm = (DS_Itm) d.getSubDocument();
		// Declarations with procedure type 7 are not checked at all.
		if("7".equals(sad.ds("IDE").ds("TYP").de("PRC").getContentString())){
			return;
		}
		String cmpCode = null;
		this.prvWhs = itm.ds("LNK").ds("PRV").de("WHS").getString("");

		System.out.println("I am in R_NatAgreeNew");
		if (sad == null)
			return;

		HTVerifier verifier1 = ClientHTVerifier.getHTVerifier(sad);

		// Returns the CP3_AGR column of the rows whose CP3_COD equals the event field's content,
		// valid at the date in PTY.WDE; only the first row is used.
		Iterator it1 = verifier1.find(cp3Tab, (Date) sad.ds("PTY").de("WDE")
				.getContent(), "CP3_AGR", "CP3_COD", d.getContent());

		if (it1.hasNext()) {
			String cp3Agr = (String) it1.next();
			DebugOutput.print("CP3Agr : " + cp3Agr);
			if(cp3Agr != null){
				int cp3AgrValue = Integer.parseInt(cp3Agr);
			   switch (cp3AgrValue){
			   case 0:   // if no Agreement is requested
					itm.ds("LNK").ds("PRV").de("WHS").tryToSetContent(null);
					itm.ds("LNK").ds("PRV").de("WHS").setEnabled(false);
					// Each return after the lookup closes it1 itself, because the close at the end
					// of apply is then not reached.
					if (it1 != null)
						verifier1.closeIterator(it1);
					return;
				// The company holding the agreement depends on the declaration direction: EX
				// checks the exporter code, IM checks the consignee code, and any other type ends
				// the rule.
				case 1:
					if ("EX".equals(sad.ds("IDE").ds("TYP").de("SAD")
							.getContentString())) {
						cmpCode = sad.ds("CMP").ds("EXP").de("COD")
								.getContentString();
					} else if ("IM".equals(sad.ds("IDE").ds("TYP").de("SAD")
							.getContentString())) {
						cmpCode = sad.ds("CMP").ds("CON").de("COD")
								.getContentString();
					} else {
						if (it1 != null)
							verifier1.closeIterator(it1);
						return;
					}
					break;
				// With flag 2 only a company is required: an empty WHS opens the dialog, but no
				// agreement lookup follows.
				case 2:
					cmpCode = (String) itm.ds("LNK").ds("PRV").de("WHS")
							.getContent();
					if (cmpCode == null || cmpCode.trim().equals("")) {
						ChoiseCompagny();

					}
					if (it1 != null)
						verifier1.closeIterator(it1);
					return;
			
				// Flag 3 re-reads WHS after the dialog, so the company just typed or picked is the
				// one checked; a cancelled dialog leaves it null, and the lookup then runs with a
				// null company.
				case 3 : 
					cmpCode = (String) itm.ds("LNK").ds("PRV").de("WHS")
							.getContent();
					if (cmpCode == null || cmpCode.trim().equals("")) {
						ChoiseCompagny();
						cmpCode = (String) itm.ds("LNK").ds("PRV").de("WHS")
						.getContent();
					}
					break;
	
				default:
					System.out.println("WARNING: No value ");
					itm.ds("LNK").ds("PRV").de("WHS").tryToSetContent(null);
					itm.ds("LNK").ds("PRV").de("WHS").setEnabled(false);
					if (it1 != null)
						verifier1.closeIterator(it1);
					return;
				}
				Iterator itAgrTab = null;
				Iterator itAgrCmp = null;
				DebugOutput.print("cmpCode : " + cmpCode);
				// flgFindAgrCmp records that the company has at least one agreement; flgFindCp3
				// records that one of them covers the item's HS code, and it ends the loop below.
				boolean flgFindCp3 = false;
				boolean flgFindAgrCmp = false;
				HTVerifier verifier =ClientHTVerifier.getHTVerifier(sad);
				
				itAgrCmp = verifier.find("UN_AGR_CMP", (Date)
						sad.ds("PTY").de("WDE").getContent(),
						"AGR_COD","CMP_COD", cmpCode); 
				while (itAgrCmp.hasNext()&&!flgFindCp3) {
					flgFindAgrCmp = true;
					if(!flgFindCp3){
						String agrCode = (String) itAgrCmp.next();
						DebugOutput.print("Agreement Finded : " + agrCode);
						final  String agrTab = "UN_AGR_TAB";
						// The previous agreement's range iterator is closed before the next find
						// replaces it; the last one is closed after the loop.
						if (itAgrTab != null){
							verifier.closeIterator(itAgrTab);
						}
						itAgrTab = verifier.find(agrTab, (Date) sad.ds("PTY")
								.de("WDE").getContent(), "SEL_HSC", new String[] {
								"CP3_COD", "AGR_COD" }, new String[] {
								(String) d.getContent(), agrCode });

						if (itAgrTab.hasNext()) {
							String hsCode = (String) itAgrTab.next();
							DebugOutput.print("SEL_HSC Code : " + hsCode);

							// An empty range string is skipped without an error, so the loop moves
							// on to the company's next agreement.
							if (!"".equals(hsCode)){
								// Commas are rewritten as two dots before parsing, so "8471,8472"
								// reaches the parser as "8471..8472"; a null vector means the
								// parser rejected the text.
								Vector v = parseCode(ConvertString(
										hsCode, ","));
								DebugOutput.print("Vector v:" + v);
								if (v != null) {
									Interval o = null;
									for (int i = 0; i < v.size(); i++) {
										o = (Interval) v.get(i);
										DebugOutput.print(o.lo);
										DebugOutput.print(o.hi);

							
										String ctrHsCodeSt= (String) itm.ds("TAR").ds("HSC").de("NB1").getContent();
									
										if(ctrHsCodeSt !=null ){
											if (!"".equals(ctrHsCodeSt)){
												try{
													// Each bound is compared with the HS code's prefix
													// of the same length, and the upper bound is
													// exclusive. For NB1 "84713000" and the range 8471
													// to 8472, both prefixes are 8471, and 8471 >= 8471
													// and 8471 < 8472 match. An HS code shorter than a
													// bound makes substring throw, which is logged and
													// counts as no match.
													int ctrHsCodeMin=Integer.parseInt(itm.ds("TAR").ds("HSC").de("NB1").getString().substring(0,o.lo.length()));
													int ctrHsCodeMax=Integer.parseInt(itm.ds("TAR").ds("HSC").de("NB1").getString().substring(0,o.hi.length()));
													if ((ctrHsCodeMin >= Integer.parseInt(o.lo))
															&& (ctrHsCodeMax < Integer.parseInt(o.hi))) {
														flgFindCp3 = true;
													}
												}catch(Exception ex){
													DebugOutput.print("Conversion PB : "+ex.getMessage());
												}
											}
										}
									}
								} else {

									setError(
											getList(new MessageDestination[] {
													d,
													itm.ds("LNK").ds("PRV").de(
															"WHS") }),
											lng("Tarrif range in Agreement wrongly formatted. See Customs administration"),
											getList(new MessageDestination[] {
													d,
													itm.ds("LNK").ds("PRV").de(
															"WHS") }));
								}
							}
						}
					}
				}
				if (itAgrTab != null){
					verifier.closeIterator(itAgrTab);
				}
				if (itAgrCmp != null){
					verifier.closeIterator(itAgrCmp);
				}

				// The company has no agreement at all. The dialog is shown first, then the code
				// and WHS are cleared. The error goes on the field the company came from: WHS for
				// flag 3, or the exporter or consignee code for flag 1.
				if (!flgFindAgrCmp) {
					KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(),
							lng("Agreement does not match with company1"), lng("Error"), JOptionPane.DEFAULT_OPTION,
							JOptionPane.ERROR_MESSAGE, null);
					d.tryToSetContent(null);
					itm.ds("LNK").ds("PRV").de("WHS").tryToSetContent(null);
					if(cp3AgrValue==3){
						setError(
								getList(new MessageDestination[] {
										d, itm.ds("LNK").ds("PRV").de("WHS") }),
										lng("Agreement does not match with company2"),
										getList(new MessageDestination[] {
												d,
												itm.ds("LNK").ds("PRV").de("WHS") }));
					}else{
						if ("EX".equals(sad.ds("IDE").ds("TYP").de("SAD")
								.getContentString())) {
							setError(getList(new MessageDestination[] { d,
									sad.ds("CMP").ds("EXP").de("COD") }),
									lng("Agreement does not match with company3"),
									getList(new MessageDestination[] { d,
											sad.ds("CMP").ds("EXP").de("COD") }));
						}else if ("IM".equals(sad.ds("IDE").ds("TYP").de("SAD")
								.getContentString())){
							setError(getList(new MessageDestination[] { d,
									sad.ds("CMP").ds("CON").de("COD") }),
									lng("Agreement does not match with company4"),
									getList(new MessageDestination[] { d,
											sad.ds("CMP").ds("CON").de("COD") }));
						}
							

					}
				
					e.consume();
				} else if (!flgFindCp3) {
					KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(),
							lng("Additional Code and Agreement flag are incompatible"), lng("Error"), JOptionPane.DEFAULT_OPTION,
							JOptionPane.ERROR_MESSAGE, null);
					d.tryToSetContent(null);
					itm.ds("LNK").ds("PRV").de("WHS").tryToSetContent(null);
					setError(
							getList(new MessageDestination[] {
									d,itm.ds("TAR").ds("HSC").de("NB1")}),
									lng("Additional Code and Agreement flag are incompatible"),
									getList(new MessageDestination[] {
											d,
											itm.ds("TAR").ds("HSC").de("NB1") }));
		
					e.consume();
				}

			}

		}
		// Reached after flags 1 and 3, or when the lookup gave no row or a null flag; a code with
		// no row passes without any change.
		if (it1 != null)
			verifier1.closeIterator(it1);
	}

	/**
	 * Modal dialog asking for the item's company, where F3 starts the company finder and then
	 * closes the dialog as OK. OK writes the text into WHS and cancel clears WHS. The previous
	 * enabled state of WHS is restored at the end.
	 */
	private void ChoiseCompagny() {

		KTextField whsField = new KTextField(10);
		whsField.setBackground(Color.white);

		// WHS is enabled while the dialog is open, since both the finder and the value taken on OK
		// write into it; the saved state is restored at the end.
		boolean enable = itm.ds("LNK").ds("PRV").de("WHS").isEnabled();

		itm.ds("LNK").ds("PRV").de("WHS").setEnabled(true);
		GridBagLayout gridbag = new GridBagLayout();
		addPanel = new JPanel();
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(10, 10, 10, 10);
		c.anchor = GridBagConstraints.WEST;

		c.gridx = 1;
		c.gridy = 0;
		gridbag.setConstraints(whsField, c);

		c.gridx = 0;
		c.gridy = 0;

		JLabel label2 = new JLabel(lng("Company"),
				SwingConstants.LEFT);
		gridbag.setConstraints(label2, c);
		addPanel.add(label2);

		// F3 is bound on the text field for whenever it or a component inside it has focus, and is
		// mapped to the action that is put into its action map below.
		InputMap imap = whsField.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		ActionMap amap = whsField.getActionMap();
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0), "executeFinder");

		AbstractAction executeFinder = new AbstractAction() {

			public void actionPerformed(ActionEvent e) {
				// The Cmp finder is attached to WHS before each run. The picked code is then
				// copied into the text field, because the OK branch below stores the field's text
				// rather than WHS.
				itm.ds("LNK").ds("PRV").de("WHS").setAttachedFinder("Cmp",
						"code", lng("Company"));
				executeFinder(itm.ds("LNK").ds("PRV").de("WHS"));
				whsField.setText(itm.ds("LNK").ds("PRV").de("WHS").getString(""));
				((JOptionPane) SwingUtilities.getAncestorOfClass(JOptionPane.class, addPanel)).setValue(JOptionPane.OK_OPTION);
				DebugOutput.print("Company Finder OK ");
			}
		};

		whsField.setText(prvWhs);
		amap.put("executeFinder", executeFinder);

		addPanel.add(whsField);

		int chosenOption = KOptionPane.showConfirmDialog(DesktopMain
				.sharedInstance(), addPanel, lng("Company") + " "
				+ lng("of") + " " + lng("Item") + " "
				+ itm.ds("keys").de("RNK").getContentString(), JOptionPane.OK_CANCEL_OPTION);

		if (chosenOption == JOptionPane.OK_OPTION) {
			DebugOutput.print("Company : "
					+ itm.ds("LNK").ds("PRV").de("WHS").getContent());
			// The text field value is stored; F3 puts the company picked in the finder there.
			itm.ds("LNK").ds("PRV").de("WHS").tryToSetContent(
					whsField.getText());

		} else { // user has cancelled
			DebugOutput.print("Company Canceled ");
			// A cancelled or closed dialog leaves WHS empty.
			itm.ds("LNK").ds("PRV").de("WHS").tryToSetContent(null);
		}

		itm.ds("LNK").ds("PRV").de("WHS").setEnabled(enable);

	}

	/**
	 * Picks a combo box model by the lookup's column count. With more than one column and a
	 * historize model, the popup becomes a table sized to the lookup's widths. Without a historize
	 * model, the box holds a single entry: the field's content or the localized "n/a".
	 */
	private void setComboBoxModel(KComboBox comboBox, DataField data,
			DefaultHistorizeModel historize, KLookupModel lookupModel, int maxLen) {
		if (lookupModel.size() > 1) {
			if (historize == null) {
				String str[] = new String[1];
				if (data.getContent() != null) {
					str[0] = data.getContent().toString();
				} else {
					str[0] = lng("n/a");
				}

				ComboBoxModel model = new DefaultComboBoxModel(str);
				comboBox.setModel(model);
			} else {
				ComboBoxModel model = new HistorizeComboBoxTableViewModel(
						historize, lookupModel);
				comboBox.setModel(model);
				comboBox.setPreferredPopupSize(new Dimension(lookupModel
						.getWidth(), 100));
				for (int i = 0; i < lookupModel.size(); i++)
					comboBox.setRangeAt(i, lookupModel.getColWidth(i),
							lookupModel.getColWidth(i));

				comboBox.setTableViewInPopup(true);
			}
		} else {
			if (historize == null) {
				String str[] = new String[1];
				if (data.getContent() != null) {
					str[0] = data.getContent().toString();
				} else {
					str[0] = lng("n/a");
				}

				comboBox.setModel(new DefaultComboBoxModel(str));
			} else {
				HistorizeComboBoxTableViewModel model = new HistorizeComboBoxTableViewModel(
						historize, lookupModel);
				comboBox.setModel(model);
			}
		}
	}

	/**
	 * Reuses the parser's single static instance: the first call creates it and later calls
	 * re-initialise it, and each call then points it at the line. Returns the parsed interval
	 * list, or null after logging the parser's error when the text does not parse.
	 */
	private Vector parseCode(String line) {
		Vector v = null;

		if (TariffManagementParser.tariffManagementParser == null) {
			TariffManagementParser.tariffManagementParser = new TariffManagementParser(
					new java.io.StringReader(""));
		} else {
			TariffManagementParser.ReInit(System.in);
		}
		TariffManagementParser.ReInit(new java.io.StringReader(line));

		try {
			TariffManagementParser.Start();
			v = TariffManagementParser.getIntervalList();
		} catch (ParseException pe) {
			TariffSyntaxClasses.ParserError pError = TariffManagementParser
					.getError();
			DebugOutput.print(pError.toString());
		}
		return v;
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}

	/**
	 * Opens the field's attached finder from the selected page. Nothing happens without a selected
	 * page or for a field that is not linked. When no finder is attached yet, the focused field's
	 * text is saved into the data and a PrepareAttachedFinderEvent is fired instead.
	 */
	public void executeFinder(DataField d) {
		VisualPage vp = vd.getSelectedForm().getSelectedPage();
		if (vp == null)
			return;
		if (!d.isLinkedField())
			return;
		if (d.getAttachedFinder() == null) {
			ElfSystem.saveFocusedFieldInData();
			d.fire(new PrepareAttachedFinderEvent(d, null, d.getDocument(),
					null));
			return;
		}

		LinkedFieldKeyInfo keyInfo = new LinkedFieldKeyInfo(d);
		VisualBinderManager.startAttachedFinder(vd, keyInfo);
	}

	/**
	 * Parses a dd/MM/yyyy string and returns null when it does not parse.
	 */
	private Date getDate(String myDate) {
		Date nowDate = null;
		DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
		try {
			nowDate = formatter.parse(myDate);
		} catch (Exception ex) {
			System.out.println("Bad date string");
		}
		return nowDate;

	}
	private String ConvertString(String chIn, String pattern) {
		return (chIn.replaceAll(pattern, ".."));
	}

}
