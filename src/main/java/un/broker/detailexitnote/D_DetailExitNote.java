package un.broker.detailexitnote;

import so.kernel.core.DataSet;
import so.kernel.core.Document;

/**
 * Exit note: the goods of assessed declarations that leave a customs area (transit shed), with
 * the transport that takes them out. ITM holds one row per declaration item (and container) that
 * exits.
 */
public class D_DetailExitNote extends Document implements C_DetailExitNote {

	public D_DetailExitNote() {
		DataSet ide = seg("IDE");
		ide.add("BAR");
		ide.add("BR1");
		ide.add("YEA");
		ide.add("SER");
		ide.add("NBR");
		ide.seg("CUO").add("COD");
		ide.ds("CUO").add("NAM");
		ide.seg("REG").add("SER");
		ide.ds("REG").add("NBR");
		seg("AST").add("RYR");
		DataSet val = seg("VAL");
		val.add("DAT");
		val.add("TIM");
		val.add("USR");
		seg("SHD").add("COD");
		ds("SHD").add("NAM");
		seg("DEC").add("COD");
		ds("DEC").add("NAM");
		DataSet tpt = seg("TPT");
		tpt.add("IDE");
		tpt.add("INF");
		tpt.add("NAM");
		tpt.seg("NAT").add("COD");
		tpt.ds("NAT").add("NAM");
		DataSet ext = seg("EXT");
		ext.add("PLC");
		ext.add("DAT");
		ext.add("TIM");
		ext.add("USR");
		numberedItm("ITM", new DS_Itm());
	}
}
