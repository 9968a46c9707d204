package un.broker.asysad;

import so.kernel.core.KNumberedSubDocument;

/** A selectivity section of the declaration; FLG is true once the section is finished. */
public class DS_Sections extends KNumberedSubDocument
{
	public DS_Sections()
	{
		add("FLG");
	}
}
