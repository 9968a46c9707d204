package un.broker.asysad;

import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDocument;

/** A loading-list line: item, transport and container numbers, packages (with the item's package type) and goods. */
public class DS_LoadingList extends KNumberedSubDocument
{
	public DS_LoadingList()
	{
		declareLine(this);
		ds("PCK").add("TYP");
		ds("PCK").add("NAM");
	}

	/** The fields a loading line is entered with; the LDL set itself carries them as its entry fields. */
	static void declareLine(DataSet ds)
	{
		for (String s : new String[] {"ITM", "TPT", "CTN", "PCK"})
			ds.seg(s).add("NBR");
		ds.seg("GDS").add("WGT");
		ds.ds("GDS").add("DSC");
	}
}
