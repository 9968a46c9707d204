package un.broker.inspact.client.rules;

import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.inspact.C_InspAct;
import un.broker.inspact.D_InspAct;

/**
 * "Add Fraud Item": event 4037 adds a fraud line from the entry fields (FRD.FR3 item number,
 * FRD.FR1 fraud code and description, FRD.FR2 examiner comments); event 4038 writes them into the
 * line whose rank is the event source. The entry fields are then cleared.
 */
public class R_AddFrdItm extends Rule implements C_InspAct
{
	private D_InspAct doc;

	public R_AddFrdItm(D_InspAct doc)
	{
		this.doc=doc;
	}

	public void apply(KernelEvent e)
	{
		DataSet frd = doc.ds("FRD");
		if (frd.ds("FR1").de("COD").getString("").trim().equals(""))
			return;

		KNumberedSubDataSet lin = (KNumberedSubDataSet)frd.ds("LIN");
		DataSet line = e.getID() == 4038 ? lin.at((Integer)e.getSource()) : lin.at(lin.countDocuments() + 1);

		line.ds("ITM").de("NBR").tryToSetContent(frd.ds("FR3").de("NAM").getContentInteger());
		line.ds("FRD").de("COD").tryToSetContent(frd.ds("FR1").de("COD").getContent());
		line.ds("FRD").de("DSC").tryToSetContent(frd.ds("FR1").de("NAM").getContent());
		line.ds("EXA").de("INF").tryToSetContent(frd.ds("FR2").de("NAM").getContent());

		frd.ds("FR3").de("NAM").tryToSetContent(null);
		frd.ds("FR1").de("COD").tryToSetContent(null);
		frd.ds("FR1").de("NAM").tryToSetContent(null);
		frd.ds("FR2").de("NAM").tryToSetContent(null);
	}
}
