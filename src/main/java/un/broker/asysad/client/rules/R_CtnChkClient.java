/*
 * Checks a declaration's containers against its items before the event goes on. For an import flow
 * with the container flag set, it also checks them against the containers the manifest holds for
 * each bill of lading. apply walks the containers once, adding text errors to one message and
 * grouping container entries by their item's transport document code. The map of groups then
 * drives checkContainer, which compares one entry with a manifest result. Single-field mismatches
 * go through setError, while the collected message is shown in a dialog and consumes the event.
 */
package un.broker.asysad.client.rules;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.SubDataSet;
import so.kernel.core.TransactionEvent;
import so.kernel.core.rules.DocumentRead_Item;
import so.swing.KOptionPane;
import so.util.DebugOutput;
import so.util.calendar.DateValue;

import un.broker.asysad.DS_Ctn;
import un.broker.asysad.DS_Itm;
import un.broker.asysad.D_asysad;
import un.broker.asysad.R_TestContainers;
import un.globalConfig.util.GlobalConfigUtilities;
import un.kernel.util.AWUtil;

public class R_CtnChkClient extends Rule {
	public void apply(KernelEvent e) {
		D_asysad sad = (D_asysad) e.getSource();
		KNumberedSubDataSet ctn_sds = (KNumberedSubDataSet) sad.ds("CTN");
		KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) sad.ds("ITM");

		// On a retrieve, today's date and the configured migrate date are both formatted and
		// parsed as dd/MM/yyyy, so they compare by day only. If either fails to parse, for
		// instance when the property is not set, the whole check is skipped.
		if (sad.getOperationClassName().equals("Retrieve")) {
			String migrateDateString = GlobalConfigUtilities.getProperty("Client.AW.MIGRATE_DATE");
			DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
			String regDateString = formatter.format(new DateValue(new java.util.Date().getTime()));
			java.util.Date regDate;
			java.util.Date migrateDate;
			try {
			    regDate = formatter.parse(regDateString);
				migrateDate = formatter.parse(migrateDateString);
			} catch (Exception ex) {
				return;
			}

			// When the document carries a registration date, it replaces today's date in the
			// comparison. A declaration registered before the migrate date returns here with no
			// container checks at all.
			if (sad.ds("IDE").ds("REG") != null) {
				if (sad.ds("IDE").ds("REG").de("DAT").getContent() != null) {
					regDateString = formatter.format(new DateValue(
							((Date) sad.ds("IDE").ds("REG").de("DAT").getContent()).getTime()));
					try {
						migrateDate = formatter.parse(migrateDateString);
						regDate = formatter.parse(regDateString);
					} catch (Exception ex) {
						DebugOutput.print("Err parsing date");
					}
					if (regDate.before(migrateDate)) {
						return;
					}
				}
			}
		}

		DS_Ctn ctn_sds_i = null;
		DS_Itm itm = null;
		String msg = "";

		HashMap bl_ctn = new HashMap();
		HashMap nbr_wgt = new HashMap();
		Set ctnItemNbrs = new HashSet();
		// check containers
		for (int i = 0; i < ctn_sds.countDocuments(); i++) {
			ctn_sds_i = (DS_Ctn) ctn_sds.at(i + 1);
			String message = R_TestContainers.testContainer(ctn_sds_i.ds("normal").de("IDT"), sad);
			ctnItemNbrs.add(ctn_sds_i.ds("normal").ds("ITM").de("NBR").getContentString());
			int itn = ctn_sds_i.ds("normal").ds("ITM").de("NBR").getInt(0);
			if (!message.equalsIgnoreCase("")) {
				msg += lng("Error on container") + " " + ctn_sds_i.ds("normal").de("IDT").getString("") + " (" + lng("item") + " " + itn + ")" + " : "
						+ message + "\n";
			}
			// The item count comes from box PTY.NBR.ITM, falling back to the number of item
			// documents. With 3 items, a container pointing at item 4 takes the else branch and is
			// reported as an item that no longer exists.
			int itm_nbr = sad.ds("PTY").ds("NBR").de("ITM").getInt(itm_sds.countDocuments());
			if (itn <= itm_nbr) {
				itm = (DS_Itm) itm_sds.at(itn);
				// A packaging type mismatch is set as a field error on the item, not added to msg,
				// so it does not trigger the dialog below.
				if (!ctn_sds_i.ds("normal").ds("PKG").de("TYP").getString("")
						.equals(itm.ds("normal").ds("PCK").ds("TYP").de("COD").getString(""))) {
					setError(itm.ds("normal").ds("PCK").ds("TYP").de("COD"), lng("Packaging code in item and containers are different"), e);
				}
				String bl = itm.ds("LNK").de("TPT").getString("");
				// Each entry is {item number, container id, container type}, read back by index in
				// checkContainer. Containers whose items share a transport document code land in
				// the same list; an empty code is still grouped, under "", and skipped later.
				String[] ctnEntry = { String.valueOf(itn), ctn_sds_i.ds("normal").de("IDT").getString(""), ctn_sds_i.ds("normal").de("TYP").getString("") };
				if (bl_ctn.containsKey(bl)) {
					ArrayList blCtns = (ArrayList) bl_ctn.get(bl);
					blCtns.add(ctnEntry);
				} else {
					ArrayList blCtns = new ArrayList();
					blCtns.add(ctnEntry);
					bl_ctn.put(itm.ds("LNK").de("TPT").getString(""), blCtns);
				}
			} else {
				msg += lng("Error on container") + " " + ctn_sds_i.ds("normal").de("IDT").getString("") + " (" + lng("item") + " " + itn + ")" + " : "
						+ lng("Item does not exist anymore") + "\n";
			}
			// Package counts and weights are summed per item number. Two containers on item 2 with
			// 5 and 3 packages leave {8.0, …} under key 2. Missing values count as "0", but
			// non-numeric text makes parseDouble throw.
			Integer k = ctn_sds_i.ds("ITM").de("NBR").getInt();
			Double[] v = { Double.parseDouble(ctn_sds_i.ds("normal").ds("PKG").de("NBR").getString("0")),
					Double.parseDouble(ctn_sds_i.ds("normal").ds("PKG").de("WGT").getString("0")) };
			if (nbr_wgt.containsKey(k)) {
				Double[] old = (Double[]) nbr_wgt.get(k);
				Double[] sum = { (old)[0] + v[0], (old)[1] + v[1] };
				nbr_wgt.remove(k);
				nbr_wgt.put(k, sum);

			} else {
				nbr_wgt.put(k, v);
			}
		}

		// verify CTF
		if (("true".equals(sad.ds("TPT").de("CTF").getString("").trim())) && (ctn_sds.countDocuments() < 1)) {
			setError(sad.ds("TPT").de("CTF"), lng("Please click container tab below to enter your container(s)"), e);
			return;
		}

		int itmCount = 0;
		for (int j = 1; j <= itm_sds.countDocuments(); j++) {
			if (!itm_sds.getDocument(j).isEmpty())
				itmCount++;
		}

		// Any container or item-number error stops the rule here, so the manifest lookup only runs
		// on a declaration whose containers passed the local checks.
		if (!msg.equalsIgnoreCase("")) {
			msg += "\n" + "\n";
			msg += lng("Please correct the errors and retry");
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), msg, lng("Error"), JOptionPane.ERROR_MESSAGE);
			e.consume();
			return;
		}

		// check totals when CTF flag is set
		if ("true".equals(sad.ds("TPT").de("CTF").getString("").trim())) {
			double NumberOfPackagesItem = 0;
			double NumberOfPackagesCont = 0;
			double TotalWeightItem = 0;
			double TotalWeightCont = 0;

			for (int i = 0; i < ctn_sds.countDocuments(); i++) {
				ctn_sds_i = (DS_Ctn) ctn_sds.at(i + 1);
				NumberOfPackagesCont += Double.parseDouble(ctn_sds_i.ds("normal").ds("PKG").de("NBR").getString("0"));
				TotalWeightCont += Double.parseDouble(ctn_sds_i.ds("normal").ds("PKG").de("WGT").getString("0"));
			}

			for (int i = 0; i < itm_sds.countDocuments(); i++) {
				itm = (DS_Itm) itm_sds.at(i + 1);
				DataField itmPkgNbr = itm.ds("PCK").de("NBR");
				if (!isEmpty(itmPkgNbr))
					NumberOfPackagesItem += Double.parseDouble(itmPkgNbr.getString("0"));
				TotalWeightItem += Double.parseDouble(itm.ds("VIT").ds("WGT").de("GRS").getString("0"));
			}

			// Totals are rounded to two decimals with US symbols so the equality test ignores
			// floating-point residue. For example, 0.1 + 0.2 = 0.30000000000000004 formats to
			// "0.3" on both sides. A mismatch is reported on the fields of the last item read by
			// the loop above.
			DecimalFormat twoDForm = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
			NumberOfPackagesItem = Double.valueOf(twoDForm.format(NumberOfPackagesItem));
			NumberOfPackagesCont = Double.valueOf(twoDForm.format(NumberOfPackagesCont));
			TotalWeightItem = Double.valueOf(twoDForm.format(TotalWeightItem));
			TotalWeightCont = Double.valueOf(twoDForm.format(TotalWeightCont));

			if (NumberOfPackagesItem != NumberOfPackagesCont) {
				setError(itm.ds("PCK").de("NBR"), lng("Total number of packages(" + NumberOfPackagesItem
						+ ") for item(s) is different to total entered in the containers tab (" + NumberOfPackagesCont + ")."), e);
			}

			if (TotalWeightItem != TotalWeightCont) {
				setError(itm.ds("VIT").ds("WGT").de("GRS"), lng("Total weight(" + TotalWeightItem
						+ ") for items(s) is different to total entered  in the containers tab (" + TotalWeightCont + ")."), e);
			}
		}

		if ("true".equals(sad.ds("TPT").de("CTF").getString("").trim())) {

			// Only import flow "I" consults the manifest. A bill is skipped when its code is empty
			// or when the declaration has no manifest reference or office code, because the lookup
			// criteria cannot be built.
			if ("I".equals(sad.ds("PTY").de("FLW").getString("").trim())) {
				Iterator i = bl_ctn.entrySet().iterator();
				while (i.hasNext()) {
					Map.Entry me = (Map.Entry) i.next();
					String blCode = (String) me.getKey();
					ArrayList values = (ArrayList) me.getValue();
					DataField ide_man = sad.ds("IDE").de("MAN");
					DataField cuo_cod = sad.ds("IDE").ds("CUO").de("COD");

					if (blCode.equals("") || isEmpty(ide_man) || isEmpty(cuo_cod))
						continue;

					String man_ref = ide_man.getString("").trim();
					DataSet criteria = AWUtil.decodeManifest(man_ref, cuo_cod.getString(""));
					// A reference that does not decode, a missing result or an item of type 3
					// below skips this BL; the remaining BLs are still checked.
					if (criteria == null || criteria.ds("IDE") == null)
						continue;
					// The decoded manifest criteria are narrowed to one bill by setting IDE.REF to
					// its code before the read.
					criteria.ds("IDE").add("REF").tryToSetContent(blCode);

					// read the containers of the BL from the manifest
					TransactionEvent te = sad.applyMiddleEvent(2042, criteria);

					DataSet result;
					if ((result = te.getResult()) == null)
						continue;
					DocumentRead_Item item;
					if (((item = (DocumentRead_Item) result.getContent()) == null) || item.getType() == 3)
						continue;
					// The read result holds the bill's entries. Each declared container with a
					// non-empty id is checked against them, and every mismatch message is appended
					// to msg.
					SubDataSet ctn_from_bl = (SubDataSet) item.getDataSet();
					String[] tab = null;
					for (int j = 0; j < values.size(); j++) {
						tab = (String[]) values.get(j);
						if (tab[1] == null || tab[1].equals(""))
							continue;
						String message = checkContainer(tab, ctn_from_bl, blCode);
						if (!message.equalsIgnoreCase(""))
							msg += message;
					}

				}
			}
		}
		// A second dialog reports manifest mismatches. It is reached only if the first dialog did
		// not fire, so all messages here come from checkContainer.
		if (!msg.equalsIgnoreCase("")) {
			msg += "\n" + "\n";
			msg += lng("Please correct the errors and retry...");
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), msg, lng("Error"), JOptionPane.ERROR_MESSAGE);
			e.consume();
			return;
		}

	}

	/**
	 * Scans the bill's entries and looks only at the first container (getAllAt(0)) of each entry's
	 * CTN list. The first one whose id equals the declared id decides the result: an empty string
	 * if the types match, a type error showing both types otherwise. When no id matches, it
	 * returns an error naming the bill.
	 */
	public String checkContainer(String[] table, SubDataSet ctn_from_bl, String bl_ref) {
		String itm_nbr = table[0];
		String dec_ctn = table[1];
		String ctn_typ = table[2];

		for (int i = 0; i < ctn_from_bl.countAll(); i++) {
			DataSet bl_entry = (DataSet) ctn_from_bl.getAllAt(i);
			SubDataSet bl_entry_ctns = (SubDataSet) bl_entry.ds("normal").ds("CTN");
			DataSet bol_ctn = (DataSet) bl_entry_ctns.getAllAt(0);
			String bol_ctn_content = bol_ctn.ds("normal").de("IDT").getContentString();

			if (dec_ctn.equals(bol_ctn_content)) {
				// We now compare the type
				String bol_ctn_type = bol_ctn.ds("normal").de("TYP").getContentString();
				if (ctn_typ.equals(bol_ctn_type))
					return "";
				return lng("Error on container") + " " + dec_ctn + " (" + lng("item") + " " + itm_nbr + ")" + " : "
						+ lng("Type of the container incorrect") + " (" + ctn_typ + " != " + bol_ctn_type + ")" + "\n";
			}
		}
		return lng("Error on container") + " " + dec_ctn + " (" + lng("item") + " " + itm_nbr + ")" + " : "
				+ lng("Container does not exist on the BL") + " " + bl_ref + "\n";
	}
	/**
	 * Returns true for a null field, null content or content equal to "". Whitespace-only content
	 * counts as filled.
	 */
	public boolean isEmpty(DataField d) {
		if (d != null && d.getContent() != null && !"".equals(d.getContent()))
			return false;
		return true;
	}

	/**
	 * Translates the English text through IntlObj in the un.asybrk group, with the text itself
	 * passed as the key.
	 */
	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}

}
