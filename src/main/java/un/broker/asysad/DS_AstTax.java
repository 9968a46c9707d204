package un.broker.asysad;

import so.kernel.core.KNumberedSubDocument;

/** A line of the item taxes of the assessment notice: one tax code summed over the items. */
public class DS_AstTax extends KNumberedSubDocument
{
	public DS_AstTax()
	{
		for (String f : new String[] {"COD", "DSC", "AMT", "MOP"})
			add(f);
	}
}
