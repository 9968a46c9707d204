package un.broker.asysad;

import so.kernel.core.KNumberedSubDocument;

/** A global tax line of the declaration (taxes not tied to an item). */
public class DS_Gtx extends KNumberedSubDocument
{
	public DS_Gtx()
	{
		for (String f : new String[] {"COD", "DSC", "AMT"})
			add(f);
	}
}
