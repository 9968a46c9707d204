package un.broker.inspact.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

import un.adtcommons.client.visual.KVisualDocument;
import un.broker.inspact.C_InspAct;

/**
 * Visual document of the inspection act: one form holding the page VP_ItmsInspAct.
 */
public class VD_InspAct extends KVisualDocument implements C_InspAct {

	public VD_InspAct() {
		setTitle(lng("Inspection Act"));
	}

	public void initializeForms() {
		VisualForm vf = new VisualForm(lng("Inspection Act"));
		vf.addPage(new VP_ItmsInspAct());
		addForm(vf);
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
