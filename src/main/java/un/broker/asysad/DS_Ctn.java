package un.broker.asysad;

import so.kernel.core.KNumberedSubDocument;

/**
 * A container of the declaration: its number (IDT), the item it carries, full/empty, type, seal,
 * goods, and the packages (PKG) loaded in it.
 */
public class DS_Ctn extends KNumberedSubDocument
{
	public DS_Ctn()
	{
		for (String f : new String[] {"IDT", "FUL", "TYP", "WTC", "GDS"})
			add(f);
		seg("ITM").add("NBR");
		for (String f : new String[] {"TYP", "NBR", "WGT"})
			seg("PKG").add(f);
	}
}
