package un.broker.admitmsel;

import so.kernel.core.DataSet;
import so.kernel.core.Document;

/**
 * Item selectivity of another administration for an item of a declaration (read only).
 */
public class D_AdmItmSel extends Document implements C_AdmItmSel {

	public D_AdmItmSel() {
		add("ADM");
		add("ITM");
		add("HSC");
		add("GDSC");
		add("DSC1");
		add("DSC2");
		add("LNG");
		DataSet sad = seg("SAD");
		sad.add("CUO");
		sad.add("YEA");
		sad.add("DEC");
		sad.add("NBR");
		sad.add("DAT");
		DataSet col = seg("PTY").seg("COL");
		col.add("IND");
		col.add("DSC");
	}
}
