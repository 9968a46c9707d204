/*
 * Fills display labels on a declaration according to its flow. A new document only gets its office
 * name and item count set. Otherwise, the language is set to the client locale and the header
 * labels and every item's labels are written for the export flow (0) or the import flow (1). Any
 * other flow value leaves the labels as they are. Each edited subset is followed by
 * changeOriginalContent on that subset.
 */
package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;
import un.broker.asysad.sadUtil;

public class R_DynamicLabels extends Rule
{
	public void apply ( KernelEvent e )
	{
		D_asysad doc = ( D_asysad ) e.getSource ();
		
		if (doc == null) return;
		
		// A new document only gets its customs office name filled from the office code, and its
		// number of items (box 5), kept by Add item and Delete item. No labels are set until the
		// flow is known.
		if (doc.getOperationClassName ().equals ("New"))
		{
			// The office name is looked up in UN_CUO_TAB, mapping CUO_COD to CUO_NAM with the
			// declaration's office code.
			doc.ds ("IDE").ds ("CUO").de ("NAM").setString (sadUtil.getName (doc, "UN_CUO_TAB", "CUO_COD", "CUO_NAM", doc.ds ("IDE").ds ("CUO").de ("COD").getContentString ()));
			doc.ds ("IDE").ds ("CUO").changeOriginalContent ();
			doc.ds ("PTY").ds ("NBR").de ("ITM").setInteger (((KNumberedSubDataSet) doc.ds ("ITM")).countDocuments ());
			doc.ds ("PTY").ds ("NBR").changeOriginalContent ();
			return;
		}
		
		// The language field is set before any label, for every operation other than New.
		doc.de ("LNG").tryToSetContent (DesktopMain.currentLocale ());

		int typ = sadUtil.getSADFlow (doc);

		// 0: export flow
		if ( typ == 0 )
		{
			doc.ds ("LBL").ds ("FLT").de ("FL1").setString (lng ("10 Cty. first"));
			doc.ds ("LBL").ds ("FLT").de ("FL2").setString (lng ("dest."));
			doc.ds ("LBL").de ("DPA").setString (lng ("18 Identity and nationality of means of transport at departure"));
			// Export blanks the value-details label. The item loop below also blanks the price,
			// valuation method, code and adjustment labels, which only the import flow fills.
			doc.ds ("LBL").de ("VDT").setString ("");
			doc.ds ("LBL").de ("LOP").setString (lng ("27 Place of loading"));
			doc.ds ("LBL").ds ("CUO").de ("BRD").setString (lng ("29 Office of exit"));
			doc.ds ("LBL").ds ("CUO").de ("CLR").setString (lng ("A OFFICE OF DISPATCH/EXPORT"));
			doc.ds ("LBL").changeOriginalContent ();

			KNumberedSubDataSet itm_sds = (KNumberedSubDataSet)doc.ds ("ITM");
			// Items are numbered from 1 to countDocuments inclusive, and every item document is
			// relabelled, empty or not.
			for (int j = 1;j <= itm_sds.countDocuments ();j++)
			{
				DataSet itm = itm_sds.getDocument (j);
				itm.ds ("LBL").de ("PRI").setString ("");
				itm.ds ("LBL").de ("VTM").setString ("");
				itm.ds ("LBL").de ("VMC").setString ("");
				itm.ds ("LBL").de ("ADJ").setString ("");
				itm.ds ("LBL").changeOriginalContent ();
			}
		}
		// 1: import flow
		else if ( typ == 1 )
		{
			doc.ds ("LBL").ds ("FLT").de ("FL1").setString (lng ("Cty.s last"));
			doc.ds ("LBL").ds ("FLT").de ("FL2").setString (lng ("con."));
			doc.ds ("LBL").de ("DPA").setString (lng ("18 Identity and nationality of means of transport at arrival"));
			doc.ds ("LBL").de ("VDT").setString (lng ("12 Value details"));
			doc.ds ("LBL").de ("LOP").setString (lng ("27 Place of discharge"));
			doc.ds ("LBL").ds ("CUO").de ("BRD").setString (lng ("29 Office of entry"));
			doc.ds ("LBL").ds ("CUO").de ("CLR").setString (lng ("A OFFICE OF DESTINATION"));
			doc.ds ("LBL").changeOriginalContent ();

			KNumberedSubDataSet itm_sds = (KNumberedSubDataSet)doc.ds ("ITM");
			for (int j = 1;j <= itm_sds.countDocuments ();j++)
			{
				DataSet itm = itm_sds.getDocument (j);
				itm.ds ("LBL").de ("PRI").setString (lng ("42 Item Price"));
				itm.ds ("LBL").de ("VTM").setString (lng ("43 V.M."));
				itm.ds ("LBL").de ("VMC").setString (lng ("code."));
				itm.ds ("LBL").de ("ADJ").setString (lng ("45 Adjustment"));
				itm.ds ("LBL").changeOriginalContent ();
			}
		}
	}

	private static String lng (String property) 
	{ 
		return IntlObj.createMessage ("un.asybrk", property);
	}
}
