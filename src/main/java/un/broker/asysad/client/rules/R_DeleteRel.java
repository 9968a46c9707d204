/*
 * Removes every element of the declaration's REL list when the rule fires, working on the document
 * that raised the event.
 */
package un.broker.asysad.client.rules;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.SubDataSet;

import un.broker.asysad.D_asysad;

public class R_DeleteRel extends Rule{

	private D_asysad sad = null;
	
	public R_DeleteRel(D_asysad sad){
		this.sad = sad;
	}

	public void apply(KernelEvent e) {
		D_asysad sad = (D_asysad) e.getSource();
		
		SubDataSet sadRel = (SubDataSet) sad.ds("REL");
		
		// The elements are copied out first so that deleting them does not change the enumeration
		// while it is being walked.
		List<DataSet> toDelete = new ArrayList<DataSet>();
		for(Enumeration elements = sadRel.getAllElements(); elements.hasMoreElements();){
			DataSet rel = (DataSet) elements.nextElement();
			toDelete.add(rel);
		}
		for (DataSet dataSet : toDelete) {
			sadRel.delete(dataSet);
		}

	}

}
