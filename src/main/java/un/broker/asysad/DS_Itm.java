package un.broker.asysad;

import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDocument;

import un.globalConfig.util.GlobalConfigUtilities;

/** An item of the declaration (boxes 31 to 47); its rank is the item number. */
public class DS_Itm extends KNumberedSubDocument
{
	public DS_Itm()
	{
		DataSet pck = seg("PCK");
		pck.add("NBR");
		pck.seg("MRK").add("MK1");
		pck.seg("TYP").add("COD");
		pck.ds("TYP").add("NAM");

		DataSet tar = seg("TAR");
		for (String f : new String[] {"PRF", "PRI", "VTM", "VDT", "ATT", "AIC"})
			tar.add(f);
		for (String f : new String[] {"NB1", "NB2", "NB3", "NB4", "NB5"})
			tar.seg("HSC").add(f);
		tar.seg("PRC").add("EXT");
		tar.ds("PRC").add("NAT");
		tar.seg("QTA").add("COD");
		tar.numberedItm("SUP", new DS_Sup());

		DataSet gds = seg("GDS");
		gds.add("DSC");
		gds.add("DS3");
		gds.seg("ORG").add("CTY");
		gds.ds("ORG").add("CRG");
		for (String f : new String[] {"CT1", "CT2", "CT3", "CT4"})
			gds.seg("CTN").add(f);

		// Customs value (CIF) and the value details: invoice, external and internal freight,
		// insurance, other costs and deductions, each in national and foreign currency.
		DataSet vit = seg("VIT");
		vit.add("ADJ");
		vit.add("STV");
		vit.add("CIF");
		vit.seg("WGT").add("GRS");
		vit.ds("WGT").add("NET");
		for (String v : new String[] {"INV", "EFR", "IFR", "INS", "OTC", "DED"})
		{
			vit.seg(v).seg("AMT").add("NMU");
			vit.ds(v).ds("AMT").add("FCX");
			vit.ds(v).seg("CUR").add("COD");
			vit.ds(v).ds("CUR").add("RAT");
		}

		DataSet lnk = seg("LNK");
		lnk.add("TPT");
		lnk.add("SLN");
		lnk.seg("PRV").add("DOC");
		lnk.ds("PRV").add("WHS");

		DataSet lic = seg("LIC");
		lic.add("COD");
		lic.add("YER");
		lic.seg("AMT").add("VAL");
		lic.ds("AMT").add("QTY");

		seg("TXT").add("FRE");
		ds("TXT").add("RSV");
		for (String f : new String[] {"PRI", "VMC", "VTM", "ADJ"})
			seg("LBL").add(f);
		seg("BLK").add("VIN");

		DataSet tax = seg("TAX");
		tax.add("AMT");
		tax.add("MOP");
		tax.numberedItm("LIN", new DS_Tax());

		seg("ATD").numberedItm("DOC", new DS_Att());
	}

	/** Items shown on one item page: 3 when .AW.DecStd.3ItemsPerPage is Y, otherwise 1. */
	public static int getNbrOfItemsInPage()
	{
		return "Y".equalsIgnoreCase(GlobalConfigUtilities.getProperty(".AW.DecStd.3ItemsPerPage")) ? 3 : 1;
	}
}
