package un.broker.detailexitnote;

import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDocument;

/**
 * An item of the exit note: the declaration item (SAD) with its packages and what of them exits
 * (SAD.PCK.EXT), and the manifest, bill of lading, tariff and receipt references.
 */
public class DS_Itm extends KNumberedSubDocument {

	public DS_Itm() {
		DataSet sad = seg("SAD");
		sad.add("ITM");
		sad.seg("CUO").add("COD");
		sad.ds("CUO").add("NAM");
		sad.seg("DEC").add("YEA");
		sad.ds("DEC").add("NBR");
		DataSet reg = sad.seg("REG");
		reg.add("SER");
		reg.add("NBR");
		reg.add("DAT");
		DataSet ass = sad.seg("ASS");
		ass.add("INS");
		ass.add("ALL");
		ass.add("SER");
		ass.add("NBR");
		ass.add("YEA");
		ass.add("DAT");
		DataSet pck = sad.seg("PCK");
		pck.add("NBR");
		pck.add("MK1");
		pck.add("MK2");
		pck.seg("TYP").add("COD");
		pck.ds("TYP").add("NAM");
		DataSet ext = pck.seg("EXT");
		ext.add("NBR");
		ext.add("GRS");
		ext.add("SEL");
		ext.seg("CTN").add("IDE");
		sad.seg("WGT").add("GRS");
		seg("MAN").add("REF");
		seg("BOL").add("REF");
		seg("TAR").add("NB1");
		ds("TAR").add("GDS");
		seg("RCP").add("NBR");
		ds("RCP").add("SER");
	}
}
