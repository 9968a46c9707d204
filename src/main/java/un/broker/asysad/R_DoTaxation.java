package un.broker.asysad;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import so.i18n.IntlObj;
import so.kernel.client.ClientHTVerifier;
import so.kernel.core.DataSet;
import so.kernel.core.HTVerifier;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.adtcommons.visual.ClientProgressBarFactory;
import un.adtcommons.visual.ProgressBar;

/**
 * Computes the taxes of the declaration from the rates of UN_TAX_RAT valid at PTY.WDE. A rate
 * row gives a tax code (TAX_COD), its level (TAX_LVL: I per item, G once per declaration), the
 * HS chapter it applies to (TAX_HSC, "*" for all; a chapter's row wins over the "*" row of the
 * same code), its base (TAX_BSE: VAL customs value, rate in percent; WGT net mass, QTY
 * supplementary quantity and FIX one unit, rate per unit) and the rate (TAX_RAT).
 * <p>
 * Each item gets its customs value VIT.CIF (invoice + external and internal freight + insurance
 * + other costs - deductions, national currency), its tax lines TAX.LIN (COD, BSE, RAT, AMT,
 * MOP, the mode of payment of the item's TAX.MOP, "1" by default) and their total TAX.AMT. The
 * declaration gets the item taxes summed per code (AST.ITX) and their total AST.TOT, the global
 * taxes (GTX.GLT) computed on the declaration's totals and their total FIN.AMT.FEE, the total
 * FIN.AMT.DTY and the amount to be paid FIN.AMT.TBP (less the duty of the previous assessment,
 * PRV.DTY). Lines left over from an earlier computation are emptied.
 */
public class R_DoTaxation extends Rule
{
	private static final String TAB = "UN_TAX_RAT";

	private D_asysad doc;
	private String mode;
	private ProgressBar progressBar;

	/** mode "Client": computed on the client, which shows it on the progress bar. */
	public R_DoTaxation(D_asysad doc, String mode, ProgressBar progressBar)
	{
		this.doc = doc;
		this.mode = mode;
		this.progressBar = progressBar;
	}

	public void apply(KernelEvent e)
	{
		if ("Client".equals(mode) && ClientProgressBarFactory.isOpened(progressBar))
			ClientProgressBarFactory.setLabel(lng("Calculation of taxes"), progressBar);

		HTVerifier verifier = ClientHTVerifier.getHTVerifier(doc);
		Date wde = (Date) doc.ds("PTY").de("WDE").getContent();
		KNumberedSubDataSet items = (KNumberedSubDataSet) doc.ds("ITM");
		Map<String, Object[]> itx = new LinkedHashMap<String, Object[]>();
		double totCif = 0, totNet = 0, totQty = 0, totItx = 0;

		for (int i = 1; i <= items.countDocuments(); i++)
		{
			DataSet itm = items.getDocument(i);
			DataSet vit = itm.ds("VIT");
			double cif = amt(vit, "INV") + amt(vit, "EFR") + amt(vit, "IFR") + amt(vit, "INS") + amt(vit, "OTC") - amt(vit, "DED");
			vit.de("CIF").setDouble(cif);
			double net = vit.ds("WGT").de("NET").getDouble(0);
			KNumberedSubDataSet sup = (KNumberedSubDataSet) itm.ds("TAR").ds("SUP");
			double qty = sup.countDocuments() == 0 ? 0 : sup.getDocument(1).de("QTY").getDouble(0);
			String hs = itm.ds("TAR").ds("HSC").de("NB1").getString("");
			String mop = itm.ds("TAX").de("MOP").getString("1");

			List<Object[]> lines = new ArrayList<Object[]>();
			double totLin = 0;
			for (String[] rate : rates(verifier, wde, "I", hs.length() < 2 ? "" : hs.substring(0, 2)))
			{
				double base = base(rate[1], cif, net, qty);
				double rat = Double.parseDouble(rate[2]);
				double amount = amount(rate[1], base, rat);
				lines.add(new Object[] {rate[0], base, rat, amount, mop});
				totLin += amount;
				Object[] sum = itx.get(rate[0]);
				itx.put(rate[0], new Object[] {rate[0], amount + (sum == null ? 0 : (Double) sum[1]), sum == null ? mop : sum[2]});
			}
			fill((KNumberedSubDataSet) itm.ds("TAX").ds("LIN"), lines, "COD", "BSE", "RAT", "AMT", "MOP");
			itm.ds("TAX").de("AMT").setDouble(round(totLin));
			totCif += cif;
			totNet += net;
			totQty += qty;
			totItx += totLin;
		}
		fill((KNumberedSubDataSet) doc.ds("AST").ds("ITX"), new ArrayList<Object[]>(itx.values()), "COD", "AMT", "MOP");
		doc.ds("AST").de("TOT").setDouble(round(totItx));

		List<Object[]> glt = new ArrayList<Object[]>();
		double fee = 0;
		for (String[] rate : rates(verifier, wde, "G", ""))
		{
			double amount = amount(rate[1], base(rate[1], totCif, totNet, totQty), Double.parseDouble(rate[2]));
			glt.add(new Object[] {rate[0], amount});
			fee += amount;
		}
		fill((KNumberedSubDataSet) doc.ds("GTX").ds("GLT"), glt, "COD", "AMT");

		DataSet fin = doc.ds("FIN").ds("AMT");
		fin.de("FEE").setDouble(round(fee));
		fin.de("DTY").setDouble(round(totItx + fee));
		fin.de("TBP").setDouble(round(totItx + fee - doc.ds("PRV").de("DTY").getDouble(0)));
	}

	private static double amt(DataSet vit, String name)
	{
		return vit.ds(name).ds("AMT").de("NMU").getDouble(0);
	}

	private static double base(String bse, double cif, double net, double qty)
	{
		return "VAL".equals(bse) ? cif : "WGT".equals(bse) ? net : "QTY".equals(bse) ? qty : 1;
	}

	private static double amount(String bse, double base, double rat)
	{
		return round("VAL".equals(bse) ? base * rat / 100 : base * rat);
	}

	private static double round(double d)
	{
		return Math.round(d * 100) / 100.0;
	}

	/** {code, base, rate} of each tax of the level that applies to the HS chapter, in table order. */
	private static List<String[]> rates(HTVerifier verifier, Date wde, String lvl, String chapter)
	{
		List<String[]> out = new ArrayList<String[]>();
		List<String> done = new ArrayList<String>();
		Iterator it = verifier.find(TAB, wde, "TAX_COD", "TAX_LVL", lvl);
		while (it.hasNext())
		{
			String cod = (String) it.next();
			if (done.contains(cod))
				continue;
			done.add(cod);
			String[] keys = {"TAX_LVL", "TAX_COD", "TAX_HSC"};
			String hsc = verifier.contains(TAB, wde, keys, new Object[] {lvl, cod, chapter}) ? chapter : "*";
			String bse = first(verifier, wde, "TAX_BSE", keys, new Object[] {lvl, cod, hsc});
			if (bse != null)
				out.add(new String[] {cod, bse, first(verifier, wde, "TAX_RAT", keys, new Object[] {lvl, cod, hsc})});
		}
		verifier.closeIterator(it);
		return out;
	}

	private static String first(HTVerifier verifier, Date wde, String col, String[] keys, Object[] values)
	{
		Iterator it = verifier.find(TAB, wde, col, keys, values);
		String value = it.hasNext() ? (String) it.next() : null;
		verifier.closeIterator(it);
		return value;
	}

	/**
	 * Writes the lines into the rows of the set from rank 1 and empties those fields in the rows
	 * after them (the pages keep their rows, so none is deleted). A row whose code changes loses
	 * its description.
	 */
	private static void fill(KNumberedSubDataSet sds, List<Object[]> lines, String... fields)
	{
		for (int r = 1; r <= Math.max(lines.size(), sds.countDocuments()); r++)
		{
			DataSet row = sds.at(r);
			Object[] values = r <= lines.size() ? lines.get(r - 1) : new Object[fields.length];
			if (row.de("DSC") != null && !row.de("COD").getString("").equals(values[0] == null ? "" : values[0]))
				row.de("DSC").setString(null);
			for (int k = 0; k < fields.length; k++)
			{
				if (values[k] instanceof Double)
					row.de(fields[k]).setDouble((Double) values[k]);
				else
					row.de(fields[k]).setString((String) values[k]);
			}
		}
	}

	private static String lng(String property)
	{
		return IntlObj.createMessage("un.asybrk", property);
	}
}
