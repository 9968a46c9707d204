/*
 * Checks the item number typed into TEM.ARC against the items of the current declaration and
 * copies figures from that item into the TEM fields. A configured list of procedure codes is first
 * matched against every item to set procATT. The chosen item must have a net weight and, when it
 * has one, a supplementary-unit quantity. The item's unit value is then written to TEM.VLC. Unless
 * procATT is set, the item's HS and specification code, origin country, regime and unit value must
 * match the previous-document values already held in TEM. Any failed check shows a dialog, clears
 * ARC and stops; on success NBR, CTC, N1C and N2C are filled.
 */
package un.broker.asysad.client.rules;

import java.math.BigDecimal;
import java.math.RoundingMode;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;
import un.globalConfig.util.GlobalConfigUtilities;

public class R_GetCurrentDeclItmInfo extends Rule {

	private D_asysad doc;
	/**
	 * Set when any item's procedure suffix is in the configured ATT list; reset at the start of
	 * every apply call, and once set it skips most of the checks below.
	 */
	private boolean procATT = false;

	public R_GetCurrentDeclItmInfo(D_asysad doc) {
		this.doc = doc;
	}

	public void apply(KernelEvent e) {
		procATT = false;
		char e_aigu = Character.toChars(233)[0];
		KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");
		KNumberedSubDocument itm = null;
		int nbItm = itm_sds.countDocuments();
		String procPrvDocOutSetting = GlobalConfigUtilities
				.getProperty(".asysad.ListPrvDocOut");
		String procATTOutSetting = GlobalConfigUtilities
				.getProperty(".asysad.ListATTOut");
		String exclDeclarantsSetting = GlobalConfigUtilities
				.getProperty(".asysad.ListDeclarantNoPrvDoc");
		String declarantsUsedSTPSetting = GlobalConfigUtilities
				.getProperty(".asysad.ListDeclarantUsedSTP");
		String procPrvDocOut[] = null;
		String procATTOut[] = null;
		String exclDeclarants[] = null;
		String declarantsUsedSTP[] = null;
		// A missing or shorter-than-four-character setting falls back to a single four-character
		// placeholder, so each array is non-null and the substring(2, 4) below cannot fail on it.
		if (procPrvDocOutSetting == null || "".equals(procPrvDocOutSetting)
				|| procPrvDocOutSetting.length() < 4) {
			procPrvDocOut = new String[] { "xxxx" };
		} else {
			// Splitting on commas with surrounding whitespace gives entries such as "1234" and
			// "5678" from "1234 , 5678".
			procPrvDocOut = procPrvDocOutSetting.trim().split("\\s*,\\s*");
		}
		if (procATTOutSetting == null || "".equals(procATTOutSetting)
				|| procATTOutSetting.length() < 4) {
			procATTOut = new String[] { "xxxx" };
		} else {
			procATTOut = procATTOutSetting.trim().split("\\s*,\\s*");
		}
		if (exclDeclarantsSetting == null || "".equals(exclDeclarantsSetting)
				|| exclDeclarantsSetting.length() < 4) {
			exclDeclarants = new String[] { "xxxx" };
		} else {
			exclDeclarants = exclDeclarantsSetting.split(",");
		}
		if (declarantsUsedSTPSetting == null || "".equals(declarantsUsedSTPSetting)
				|| declarantsUsedSTPSetting.length() < 4) {
			declarantsUsedSTP = new String[] { "xxxx" };
		} else {
			declarantsUsedSTP = declarantsUsedSTPSetting.split(",");
		}
		// Scans every item, not only the one named in ARC, so one ATT-listed item anywhere in the
		// declaration sets procATT.
		for (int i = 0; i < itm_sds.countDocuments(); i++) {
			itm = itm_sds.at(i + 1);
			String proc = itm.ds("normal").ds("TAR").ds("PRC").de("EXT")
					.getString("");
			// A four-character code is cut to its last two characters, e.g. "1234" becomes "34",
			// and is matched against the same two characters of each list entry; codes of other
			// lengths are compared whole.
			if (proc.length() == 4) {
				proc = proc.substring(2, 4);
			}
			for (int p = 0; p < procATTOut.length; p++) {
				if (procATTOut[p].length() >= 4 && proc.equals(procATTOut[p].substring(2, 4))) {
					this.procATT = true;
				}
			}
		}
		// The NBR, NET and QTY fields keep their content only when procATT is set; the comparison
		// fields below are always cleared before being recomputed.
		if (procATT == false) {
			doc.ds("TEM").de("NBR").tryToSetContent(null);
			doc.ds("TEM").de("NET").tryToSetContent(null);
			doc.ds("TEM").de("QTY").tryToSetContent(null);
		}
		doc.ds("TEM").de("CTC").tryToSetContent(null);
		doc.ds("TEM").de("N1C").tryToSetContent(null);
		doc.ds("TEM").de("N2C").tryToSetContent(null);
		doc.ds("TEM").de("VLC").tryToSetContent(null);
		// An empty or zero ARC ends the rule quietly after the clearing above, without a dialog.
		String nbArtText = doc.ds("TEM").de("ARC").getString("");
		if ("".equals(nbArtText)) {
			return;
		}
		int nbArt = new Integer(nbArtText);
		if (nbArt == 0) {
			return;
		}

		if (procATT == false
				&& doc.ds("TEM").de("CTY").getString("").equals("")) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
					lng("Please input the previous document reference and the item nb."));
			return;
		}
		// Items are numbered from 1, so any number above the item count has no item.
		if (nbArt > nbItm) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
					lng("Item does not exist in current declaration"));
			return;
		}
		boolean uom = false;
		boolean spec = false;

		KNumberedSubDocument currentItm = itm_sds
				.at(nbArt);
		KNumberedSubDataSet sds_usp_itm = (KNumberedSubDataSet) currentItm.ds(
				"TAR").ds("SUP");
		BigDecimal uniteSup = null;
		BigDecimal weight = currentItm.ds("VIT").ds("WGT")
				.de("NET").getBigDecimal(new BigDecimal("0"));
		boolean withUniteSup = false;
		// The item counts as having a supplementary unit only when the first SUP row has a
		// non-blank COD; its QTY then becomes the divisor instead of the weight.
		if (sds_usp_itm.at(1).ds("normal").de("COD") != null
				&& !sds_usp_itm.at(1).ds("normal").de("COD").getString("")
						.equals("")) {
			withUniteSup = true;
			uniteSup = sds_usp_itm.at(1).ds("normal").de("QTY")
					.getBigDecimal(new BigDecimal("0"));
		}
		BigDecimal valCur = currentItm.ds("normal").ds("VIT")
				.de("CIF").getBigDecimal(new BigDecimal("0"));

		if (weight == null || weight.compareTo(new BigDecimal("0")) == 0) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng(
					"Please input a weight on item") + " " + nbArt + " "
					+ lng("of declaration"));
			doc.ds("TEM").de("ARC").tryToSetContent(null);
			return;
		}
		if (withUniteSup == true
				&& (uniteSup == null || uniteSup.compareTo(new BigDecimal("0")) == 0)) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng(
					"Please input a s.u. value on item") + " " + nbArt + " "
					+ lng("of declaration"));
			doc.ds("TEM").de("ARC").tryToSetContent(null);
			return;
		}
		// Rounds up at five decimals: CIF 1000 over weight 3 gives 333.33334.
		BigDecimal valCurUnit = ((withUniteSup == true) ? valCur.divide(uniteSup,
				5, RoundingMode.CEILING) : valCur.divide(weight, 5,
				RoundingMode.CEILING));
		doc.ds("TEM").de("VLC").tryToSetContent(valCurUnit.doubleValue());
		// For ATT procedures only the unit value is needed, so every comparison below is skipped.
		if (procATT == true) {
			return;
		}
		// Verify if it is the same HS code
		String hsc_nb1_current = currentItm.ds("normal").ds("TAR").ds("HSC")
				.de("NB1").getString("");
		String hsc_nb2_current = currentItm.ds("normal").ds("TAR").ds("HSC")
				.de("NB2").getString("");
		String tar_spc_current = currentItm.ds("normal").ds("TAR").ds("HSC")
				.de("NB5").getString("");

		String hsc_nb1_prv = doc.ds("TEM").de("NB1").getString("");
		String hsc_nb2_prv = doc.ds("TEM").de("NB2").getString("");
		String tar_spc_prv = doc.ds("TEM").de("NB5").getString("");
		String cty_current = currentItm.ds("normal").ds("GDS").ds("ORG")
				.de("CTY").getString("");
		String cty_prv = doc.ds("TEM").de("CTY").getString("");
		// On a code mismatch the item's previous-document link may still resolve it: DOC must
		// split on "&" into three parts, the middle part having at least ten characters and the
		// last a positive number.
		if ((!hsc_nb1_current.equals(hsc_nb1_prv)
				|| !hsc_nb2_current.equals(hsc_nb2_prv) || !tar_spc_current
					.equals(tar_spc_prv)) && !this.procATT) {
			boolean error = true;
			String value[] = (currentItm.ds("normal").ds("LNK")
					.ds("PRV").de("DOC").getString("")).trim().split("&");
			if (value != null && value.length == 3 && value[1].trim().length() >= 10
					&& value[2].trim().matches("\\d*\\.?\\d+") && Double.parseDouble(value[2]) > 0) {
				// The middle part is cut 6+2+2, e.g. "1234567890" gives "123456", "78" and "90",
				// and "12345678" with "90" must equal TEM's NB1 and NB2.
				String hs6_cod = value[1].trim().substring(0, 6);
				String tar_pr1 = value[1].trim().substring(6, 8);
				String tar_pr2 = value[1].trim().substring(8, 10);
				String hsCode = hs6_cod + tar_pr1;
				if (hsCode.equals(hsc_nb1_prv) && tar_pr2.equals(hsc_nb2_prv)) {
					spec = true;
					error = false;
					hsc_nb1_current = hsCode;
					hsc_nb2_current = tar_pr2;
					DataSet criteria = new DataSet();
					criteria.add("HS6_COD").tryToSetContent(hs6_cod);
					criteria.add("TAR_PR1").tryToSetContent(tar_pr1);
					criteria.add("TAR_PR2").tryToSetContent(tar_pr2);
					criteria.add("S3").tryToSetContent("UOM_COD1");
					criteria.add("WDE").tryToSetContent(
							doc.ds("PTY").de("WDE").getContent());
					// Looks up the code with the criteria built above; a non-blank "it" in the
					// result marks the code as having a unit of measure, so the linked amount goes
					// to QTY and the item's net weight goes to NET; otherwise the linked amount
					// goes to NET.
					TransactionEvent te = doc.applyMiddleEvent(3876,
							criteria);
					if (te.getResult().de("it") != null
							&& te.getResult().de("it").getString("").trim()
									.length() > 0) {
						uom = true;
					}
					if (uom == true) {
						doc.ds("TEM").de("QTY").tryToSetContent(new Double(value[2]));
						doc.ds("TEM")
								.de("NET")
								.tryToSetContent(
										currentItm.ds("normal").ds("VIT")
												.ds("WGT").de("NET").getContent());
					} else {
						doc.ds("TEM").de("NET").tryToSetContent(new Double(value[2]));
					}
					valCur = currentItm.ds("normal").ds("VIT")
							.de("CIF").getBigDecimal(new BigDecimal("0"));
					// The unit value is recomputed over the linked amount, overwriting the VLC set
					// earlier.
					valCurUnit = valCur.divide(
							new BigDecimal(new Double(value[2]).doubleValue()),
							5, RoundingMode.CEILING);
					doc.ds("TEM").de("VLC").tryToSetContent(valCurUnit.doubleValue());

				}
			}
			if (error) {
				KOptionPane
						.showMessageDialog(
								DesktopMain.sharedInstance(),
								lng("HS or Specification code of previous document item is different, please use the change of SH code option on the current declaration"));
				doc.ds("TEM").de("ARC").tryToSetContent(null);
				return;
			}
		}

		if (!cty_current.equals(cty_prv) && !this.procATT) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), (lng("Country of origin of previous document is different than the one on current item")
					+ " " + nbArt));
			doc.ds("TEM").de("ARC").tryToSetContent(null);
			return;
		}
		// Without a resolved link, NET and QTY come from the item's net weight and first
		// supplementary-unit row.
		if (spec == false) {
			doc.ds("TEM").de("NET").tryToSetContent(currentItm.ds("normal")
					.ds("VIT").ds("WGT").de("NET").getContent());
			KNumberedSubDataSet sup_sds = (KNumberedSubDataSet) currentItm.ds(
					"TAR").ds("SUP");
			KNumberedSubDocument sup = sup_sds.at(1);
			doc.ds("TEM").de("QTY").tryToSetContent(sup.ds("normal").de("QTY")
					.getContent());
		}

		String prvDeclProc = doc.ds("TEM").de("EXT").getContentString();
		String currentExt = currentItm.ds("normal").ds("TAR").ds("PRC").de("EXT")
				.getString("");
		if (currentExt.equals("")) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
					lng("Please input the item regime"));
			doc.ds("TEM").de("ARC").tryToSetContent(null);
			return;
		}
		// Only characters 2 and 3 of the item's regime are compared with the whole of TEM.EXT.
		String currentDeclProc = currentItm.ds("normal").ds("TAR").ds("PRC")
				.de("EXT").getContentString().substring(2, 4);
		if (!prvDeclProc.equals(currentDeclProc)) {
			KOptionPane
					.showMessageDialog(
							DesktopMain.sharedInstance(),
							lng("Previous declaration regime incompatible with current item regime"));
			doc.ds("TEM").de("ARC").tryToSetContent(null);
			return;
		}

		double prvDocInUnitCIFValue = doc.ds("normal").ds("TEM")
				.de("VLU").getDouble(0.0);
		double currentItmVal = doc.ds("TEM").de("VLC")
				.getDouble(0.0);
		System.out.println("Previous Unit CValue " + prvDocInUnitCIFValue);
		System.out.println("Current Unit CValue: " + currentItmVal);
		// Unit values may differ by up to 0.5, e.g. 333.33 against 333.80 passes but 333.33
		// against 333.90 is rejected.
		if (Math.abs(currentItmVal - prvDocInUnitCIFValue) > .5) {
			KOptionPane
					.showMessageDialog(
							DesktopMain.sharedInstance(),
							lng("Custom Value of previous document item is different, please correct on current document to continue"));
			doc.ds("TEM").de("ARC").tryToSetContent(null);
			return;
		}
		// Reached only after every check passes, so these fields show the matched item's values.
		doc.ds("TEM").de("NBR")
				.tryToSetContent(currentItm.ds("normal").ds("PCK").de("NBR").getContentInteger());
		doc.ds("TEM").de("CTC").tryToSetContent(cty_current);
		doc.ds("TEM").de("N1C").tryToSetContent(hsc_nb1_current);
		doc.ds("TEM").de("N2C").tryToSetContent(hsc_nb2_current);

	}

	public static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
