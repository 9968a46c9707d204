package un.broker.inspact;

import java.util.Date;

import so.kernel.core.DataSet;
import so.kernel.core.Document;

/**
 * Inspection act of a declaration: the declaration's data (SAD), the fraud lines found (FRD.LIN)
 * with their entry fields (FRD.FR1 code and description, FR2 examiner comments, FR3 item number).
 */
public class D_InspAct extends Document implements C_InspAct {

	public D_InspAct() {
		// The working date, at which the reference tables are read.
		add("WDE").setContentSilently(new Date());
		add("CFM");
		add("INF");
		add("BZE");
		DataSet cuo = seg("IDE").seg("CUO");
		cuo.add("COD");
		cuo.add("NAM");
		DataSet sad = seg("SAD");
		sad.add("FLW");
		// Unlocked until the keys name a declaration (R_ChkKeys, R_OCRetrieve)
		sad.add("LCK").setContentSilently("0");
		sad.add("MOD");
		sad.add("ITM");
		DataSet reg = sad.seg("REG");
		reg.add("SER");
		reg.add("NBR");
		reg.add("DAT");
		DataSet dec = sad.seg("DEC");
		dec.add("COD");
		dec.add("NAM");
		dec.seg("REF").add("YEA");
		dec.ds("REF").add("NBR");
		DataSet ast = sad.seg("AST");
		ast.add("SER");
		ast.add("NBR");
		ast.add("DAT");
		sad.seg("AMT").add("REV");
		sad.ds("AMT").add("RFD");
		DataSet frd = seg("FRD");
		frd.seg("FR1").add("COD");
		frd.ds("FR1").add("NAM");
		frd.seg("FR2").add("COD");
		frd.ds("FR2").add("NAM");
		frd.seg("FR3").add("NAM");
		frd.numberedItm("LIN", new DS_Frd());
		seg("TMP").add("FLG");
	}
}
