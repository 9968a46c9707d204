/*
 * Copies the page's search criteria (office, declarant code, reference year and number, owner,
 * warehouse code) into a new data set and sends it to the server as middle event 2033. It then
 * empties TMP and refills it from the returned table, one product per row. When the result or its
 * table is null or empty, TMP stays empty and a message dialog says so.
 */
package un.broker.whsextdly.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.swing.KOptionPane;

import un.broker.whsextdly.C_WhsExtDly;
import un.broker.whsextdly.D_WhsExtDly;

/**
 * "Search in Warehouse" (2029): asks the server for the warehouse's products that match the
 * criteria of the page and puts them in TMP.
 */
public class R_SearchWhsProducts extends Rule implements C_WhsExtDly {

	/**
	 * Column order of each row of the server's table: cell j of a row goes into the field named
	 * COLUMNS[j], and cells past the seventh are not read.
	 */
	private static final String[] COLUMNS = {"COD", "SPC", "UOM", "CTY", "QTY", "DAT", "INSTANCE_ID"};

	D_WhsExtDly doc;
	public R_SearchWhsProducts(D_WhsExtDly doc) {
		this.doc = doc;
	}

	public void apply(KernelEvent e) {
		DataSet source = new DataSet();
		// Only criteria fields are copied, so the rows already in TMP and SEL are not sent.
		source.seg("IDE").seg("CUO").add("COD").copyFrom(doc.ds("IDE").ds("CUO").de("COD"));
		source.seg("DEC").add("COD").copyFrom(doc.ds("DEC").de("COD"));
		source.ds("DEC").seg("REF").add("YER").copyFrom(doc.ds("DEC").ds("REF").de("YER"));
		source.ds("DEC").ds("REF").add("NBR").copyFrom(doc.ds("DEC").ds("REF").de("NBR"));
		source.seg("OWN").add("COD").copyFrom(doc.ds("OWN").de("COD"));
		source.add("COD").copyFrom(doc.de("COD"));

		TransactionEvent te = doc.applyMiddleEvent(2033, source);

		// The products of an earlier search are replaced.
		KNumberedSubDataSet tmp = (KNumberedSubDataSet) doc.ds("TMP");
		while (tmp.countDocuments() > 0)
			tmp.deleteDocument(1);

		Object[][] table = te.getResult() == null ? null : (Object[][]) te.getResult().de("table").getContent();
		if (table == null || table.length == 0) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("No product found in the warehouse."));
			return;
		}
		// Each row holds the columns in the order of COLUMNS.
		for (int i = 0; i < table.length; i++) {
			// Table rows start at 0 and ranks at 1, so row 0 becomes product 1; at makes the rank
			// when it is missing.
			KNumberedSubDocument prod = tmp.at(i + 1);
			for (int j = 0; j < COLUMNS.length; j++)
				prod.ds("normal").de(COLUMNS[j]).tryToSetContent(table[i][j]);
		}
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
