package un.broker.whsextdelay;

import so.kernel.core.DataSet;
import so.kernel.core.Document;

/**
 * Warehouse extension delay: the extension in days (DLY.EXT) added to the expiry date
 * (DEC.EXP.DAT) gives the new expiry date (DEC.EXP.NDA), both dd/MM/yyyy.
 */
public class D_WhsExtDelay extends Document implements C_WhsExtDelay {

	public D_WhsExtDelay() {
		seg("DLY").add("EXT");
		DataSet exp = seg("DEC").seg("EXP");
		exp.add("DAT");
		exp.add("NDA");
	}
}
