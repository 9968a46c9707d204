package un.broker.asysad;

import so.kernel.core.KNumberedSubDocument;

/** A supplementary unit of an item: unit code, its name and the quantity. */
public class DS_Sup extends KNumberedSubDocument
{
	public DS_Sup()
	{
		for (String f : new String[] {"COD", "NAM", "QTY"})
			add(f);
	}
}
