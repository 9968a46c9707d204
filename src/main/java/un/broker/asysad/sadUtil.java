package un.broker.asysad;

import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;

import so.kernel.client.ClientHTVerifier;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.HTVerifier;

import un.globalConfig.util.GlobalConfigUtilities;

/** Helpers shared by the declaration's pages, rules and prints. */
public class sadUtil
{
	/**
	 * The reference-table columns of a language: [0] the Integer offset of its name column (name
	 * columns follow the code at 3, 4, 5...), [1] the column suffix ("" for the first language,
	 * then "2", "3"...). The languages are listed, in column order, by .AW.Languages (e.g.
	 * "en,fr"); an unlisted language reads the first columns. The offset is kept in PTY.CLN, the
	 * column the assessment notice reads its tax descriptions from.
	 */
	public static Object[] getLngIndexes(D_asysad doc, String lng)
	{
		String languages = GlobalConfigUtilities.getProperty(".AW.Languages");
		int index = languages == null ? -1 : Arrays.asList(languages.split(",")).indexOf(lng);
		if (index < 0)
			index = 0;
		doc.ds("PTY").de("CLN").setInteger(index);
		return new Object[] {Integer.valueOf(index), index == 0 ? "" : String.valueOf(index + 1)};
	}

	/** The flow of the declaration: 0 export, 1 import, -1 unknown. */
	public static int getSADFlow(D_asysad doc)
	{
		return getSADFlow(doc, null);
	}

	/**
	 * The flow of a declaration (its data set or the document), from the MOD_FLW column of
	 * UN_MOD_TAB for its type (IDE.TYP.SAD) and procedure (IDE.TYP.PRC), valid at PTY.WDE: "0"
	 * gives 0 (export), "1" gives 1 (import), anything else or no row gives -1. A null verifier
	 * is obtained by casting the data set to Document. PTY.FLW receives the same flow as a
	 * letter: "E", "I" or "".
	 */
	public static int getSADFlow(DataSet sad, HTVerifier verifier)
	{
		String fld_cod = sad.ds("IDE").ds("TYP").de("SAD").getString("");
		String fld_gpc = sad.ds("IDE").ds("TYP").de("PRC").getString("");

		if (verifier == null)
			verifier = HTVerifier.HTVerifierFactory.getCurrentFactory().getVerifier((Document) sad);

		Date now = (Date) sad.ds("PTY").de("WDE").getContent();

		Iterator it = verifier.find("UN_MOD_TAB", now, "MOD_FLW", new String[] {"MOD_COD", "CP1_COD"},
				new Object[] {fld_cod, fld_gpc});
		String typ = it.hasNext() ? (String) it.next() : "";
		verifier.closeIterator(it);

		int flow = typ.equals("0") ? 0 : typ.equals("1") ? 1 : -1;
		DataField flw = sad.ds("PTY").de("FLW");
		if (flw != null)
			flw.setString(flow == 0 ? "E" : flow == 1 ? "I" : "");
		return flow;
	}

	/** The valueCol of the row of table whose keyCol is key, at PTY.WDE; "" when there is none. */
	public static String getName(D_asysad doc, String table, String keyCol, String valueCol, String key)
	{
		HTVerifier verifier = ClientHTVerifier.getHTVerifier(doc);
		Iterator it = verifier.find(table, (Date) doc.ds("PTY").de("WDE").getContent(), valueCol, keyCol, key);
		String name = it.hasNext() ? (String) it.next() : "";
		verifier.closeIterator(it);
		return name;
	}
}
