package un.broker.inspact;

import so.kernel.core.KNumberedSubDocument;

/**
 * A fraud line of an inspection act: item number, fraud code and description, examiner comments.
 */
public class DS_Frd extends KNumberedSubDocument implements C_InspAct {

	public DS_Frd() {
		seg("ITM").add("NBR");
		seg("FRD").add("COD");
		ds("FRD").add("DSC");
		seg("EXA").add("INF");
	}
}
