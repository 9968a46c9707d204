package un.broker.asysad;

import so.kernel.core.KNumberedSubDocument;

/** A duty or tax line of an item (box 47): tax code, taxation base, rate, amount and mode of payment. */
public class DS_Tax extends KNumberedSubDocument
{
	public DS_Tax()
	{
		for (String f : new String[] {"COD", "BSE", "RAT", "AMT", "MOP"})
			add(f);
	}
}
