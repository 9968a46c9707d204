package un.broker.asysad;

import so.kernel.core.KNumberedSubDocument;

/** A vehicle of the declaration's vehicle list, filled from the VEH entry by D_asysad.fillVeh. */
public class DS_Veh extends KNumberedSubDocument
{
	public DS_Veh()
	{
		for (String f : new String[] {"ITM", "TAR", "CHS", "ENG", "VIN", "STG", "TON", "CC", "MIL", "YER", "CND", "BRN", "TYP", "COL", "PIC", "COD", "INF", "ORG", "AGE"})
			add(f);
	}
}
