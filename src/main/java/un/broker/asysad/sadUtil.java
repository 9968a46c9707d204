package un.broker.asysad;

import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;

import so.kernel.client.ClientHTVerifier;
import so.kernel.core.HTVerifier;

import un.broker.inspact.client.rules.R_OCRetrieve;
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

	/**
	 * The flow of the declaration, 0 export, 1 import, -1 unknown, as the inspection act reads it
	 * (R_OCRetrieve.getSADFlow: MOD_FLW of UN_MOD_TAB for IDE.TYP.SAD and PRC at PTY.WDE). PTY.FLW
	 * receives the same flow as a letter: "E", "I" or "".
	 */
	public static int getSADFlow(D_asysad doc)
	{
		int flow = new R_OCRetrieve(null).getSADFlow(doc, null);
		doc.ds("PTY").de("FLW").setString(flow == 0 ? "E" : flow == 1 ? "I" : "");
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
