package un.broker.asysad;

import java.util.Date;

import so.kernel.core.DataSet;
import so.kernel.core.KDocument;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.ht.DefaultHistorizeModel;

import un.adtcommons.client.visual.DHMMapManager;

/**
 * The declaration (SAD). Its segments follow the boxes of the form: parties and identification
 * (PTY, IDE, CMP, DEC), general and transport data (GEN, TPT, FIN, WHS, TRS), the items (ITM) and
 * the lists kept beside them (vehicles, containers, loading list, suppliers), the assessment
 * (AST, GTX) and the entry fields of the pages (TEM, VEH). Everything lands under "normal".
 */
public class D_asysad extends KDocument
{
	/** The VEH entry fields that a vehicle row keeps. */
	private static final String[] VEH_FIELDS = {"ITM", "TAR", "BRN", "TYP", "COL", "STG", "TON", "MIL", "CND", "YER",
			"CHS", "ENG", "VIN", "PIC", "COD", "INF", "CC", "ORG", "AGE"};

	public D_asysad()
	{
		f(this, "FLGSELAFTASS", "FLGGSEL", "BZE", "BZE_TYP", "BZE_REF", "BZE_BNK", "IID", "LNG");

		DataSet pty = f(seg("PTY"), "FLW", "WDE", "TMZ", "PAG", "CLN", "CDE", "PLC", "OAS");
		// The working date: the reference tables and the year of the declarant's reference are read at it.
		pty.de("WDE").setContentSilently(new Date());
		f(pty.seg("COL"), "IND", "DSC");
		f(pty.seg("FRM"), "NBR", "TOT");
		f(pty.seg("NBR"), "ITM", "LDL", "PCK");

		DataSet ide = f(seg("IDE"), "MAN", "BAR");
		f(ide.seg("CUO"), "COD", "NAM");
		f(ide.seg("TYP"), "SAD", "PRC", "TRS");
		f(ide.seg("REG"), "SER", "NBR", "DAT");
		f(ide.seg("AST"), "SER", "NBR", "DAT");
		f(ide.seg("RCP"), "SER", "NBR", "DAT", "TYP", "CUO");
		f(ide.seg("PST"), "NBR").seg("TMP").add("PRE");

		DataSet cmp = f(seg("CMP"), "NAM");
		for (String c : new String[] {"EXP", "CON", "FIS"})
			f(cmp.seg(c), "COD", "NAM");

		f(f(seg("DEC"), "COD", "NAM", "FLG", "REP").seg("REF"), "YER", "NBR");

		DataSet cty = f(f(seg("GEN"), "VDT", "CAP").seg("CTY"), "FLT", "TRD", "ORG");
		f(cty.seg("EPT"), "COD", "NAM", "CRG");
		f(cty.seg("DES"), "COD", "NAM", "CRG");

		DataSet tpt = f(seg("TPT"), "CTF", "LOC");
		f(tpt.seg("CUO"), "COD", "NAM");
		f(tpt.seg("LOP"), "COD", "NAM");
		DataSet mot = f(tpt.seg("MOT"), "INL");
		f(mot.seg("DPA"), "NAM", "CTY");
		f(mot.seg("BRD"), "NAM", "CTY", "COD");
		f(tpt.seg("TOD"), "COD", "PLC", "SIT");

		DataSet fin = f(seg("FIN"), "ACC", "PIN", "MPN");
		f(fin.seg("TRA"), "NA1", "NA2");
		f(fin.seg("BNK"), "COD", "BRA", "NAM", "FRE");
		f(fin.seg("TOP"), "COD", "NAM");
		f(fin.seg("AMT"), "MNL", "FEE", "DTY", "TBP");
		f(fin.seg("GTY"), "AMT", "DAT", "NAM");

		f(seg("WHS"), "COD", "TIM");

		DataSet trs = f(seg("TRS"), "CTL", "LIM", "COF");
		f(trs.seg("RSP"), "COD", "NAM", "REP");
		f(trs.seg("SGT"), "PLC", "DAT");
		f(trs.seg("SLS"), "NBR", "IDE");
		f(trs.seg("DES"), "CUO", "NAM", "CTY");

		DataSet vgs = f(seg("VGS"), "WRK", "DCU");
		f(vgs.seg("INV").seg("AMT"), "FCX", "NMU");
		f(vgs.ds("INV").seg("CUR"), "COD", "RAT");
		f(vgs.seg("TOT"), "GRS", "NMU", "FCX");

		seg("TOT");
		f(seg("RLS").seg("CUO"), "COD", "NAM");
		f(seg("BLK"), "VIN");
		DataSet lbl = f(seg("LBL"), "AST", "DPA", "VDT", "LOP");
		f(lbl.seg("CUO"), "CLR", "BRD");
		f(lbl.seg("FLT"), "FL1", "FL2");

		f(seg("AST"), "RYR", "AYR", "CMP", "NAM", "SIT", "STN", "STD", "STS", "TOT").numberedItm("ITX", new DS_AstTax());
		seg("GTX").numberedItm("GLT", new DS_Gtx());
		f(seg("EXA"), "EXA", "CEX");

		DataSet tem = f(seg("TEM"), "VLU", "ART", "SER", "RNB", "COD", "DAT", "ARC", "NBR", "NET", "QTY", "CTC", "N1C",
				"N2C", "VLC", "CTY", "NB1", "NB2", "NB5", "EXT", "NETI", "NETR", "NBRR", "NBRI", "QTYR", "QTYI");
		f(tem.seg("ATD"), "ITM", "RNK", "COD", "NAM", "REF", "AUT", "DAT", "RUL", "IMG");
		f(f(tem.seg("CTN"), "ITN", "IDT", "IDT1", "TYP", "FUL", "WTC", "GDS").seg("PKG"), "TYP", "NBR", "WGT");

		f(f(seg("VEH"), VEH_FIELDS), "UPD");
		numberedItm("VEHI", new DS_Veh());
		numberedItm("CTN", new DS_Ctn());
		numberedItm("LDL", new DS_LoadingList());
		DS_LoadingList.declareLine(ds("LDL"));
		numberedItm("SUPL", new DS_Invoice());
		numberedItm("REL", new KNumberedSubDocument());
		// Lines that, while present, keep items from being added or deleted (R_ManageItmVisualEvents).
		numberedItm("LIN", new KNumberedSubDocument());
		numberedItm("SEC", new DS_Sections());
		f(seg("PRV"), "DTY");
		numberedItm("ITM", new DS_Itm());
	}

	private static DataSet f(DataSet ds, String... fields)
	{
		for (String n : fields)
			ds.add(n);
		return ds;
	}

	/** Copies the vehicle fields of from into to; a null from clears them in to. */
	public static void fillVeh(DataSet from, DataSet to)
	{
		for (String n : VEH_FIELDS)
			to.de(n).tryToSetContent(from == null ? null : from.de(n).getContent());
	}

	/** The lookup model of a column of a reference table, in the declaration's language. */
	public DefaultHistorizeModel htI18n(String table, int column)
	{
		return DHMMapManager.htI18n(this, table, column);
	}
}
