package un.broker.whsextdly;

import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDocument;

/**
 * Warehouse extension of delay: the search criteria (office, declaration reference, owner,
 * warehouse COD), the products found (TMP), the products picked from them (SEL) and the extension
 * in days (DLY).
 */
public class D_WhsExtDly extends Document implements C_WhsExtDly {

	public D_WhsExtDly() {
		add("COD");
		add("DLY");
		seg("IDE").seg("CUO").add("COD");
		DataSet dec = seg("DEC");
		dec.add("COD");
		dec.seg("REF").add("YER");
		dec.ds("REF").add("NBR");
		seg("OWN").add("COD");
		ds("OWN").add("NAM");
		numberedItm("TMP", new DS_Prd());
		numberedItm("SEL", new DS_Prd());
	}

	/** A product of the warehouse: commodity code, spec., unit, origin, quantity, end date and its instance. */
	public static class DS_Prd extends KNumberedSubDocument implements C_WhsExtDly {

		public DS_Prd() {
			add("COD");
			add("SPC");
			add("UOM");
			add("CTY");
			add("QTY");
			add("DAT");
			add("INSTANCE_ID");
		}
	}
}
