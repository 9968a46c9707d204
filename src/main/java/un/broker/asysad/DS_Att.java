package un.broker.asysad;

import so.kernel.core.KNumberedSubDocument;

/** A document attached to an item: code, name, reference, issuing authority, date, rule flag and scanned image. */
public class DS_Att extends KNumberedSubDocument
{
	public DS_Att()
	{
		for (String f : new String[] {"COD", "NAM", "REF", "AUT", "DAT", "RUL", "IMG"})
			add(f);
	}
}
