package un.broker.asysad;

import so.kernel.core.KNumberedSubDocument;

/** A supplier of the declaration, shown on its own invoice page, with its value declaration (C75) reference. */
public class DS_Invoice extends KNumberedSubDocument
{
	public DS_Invoice()
	{
		seg("INV").seg("SPL").add("NAM");
		seg("C75").seg("REF").add("DAT");
		ds("C75").ds("REF").add("NBR");
	}
}
