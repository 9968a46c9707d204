/*
 * Builds the window of the administration item selectivity view: the constructor sets the
 * translated title, and initializeForms adds one form that holds the VP_AdmItmSel page.
 */
package un.broker.admitmsel.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

import un.adtcommons.client.visual.KVisualDocument;
import un.broker.admitmsel.C_AdmItmSel;

/**
 * Visual document of the administration item selectivity: one form holding the page VP_AdmItmSel.
 */
public class VD_AdmItmSel extends KVisualDocument implements C_AdmItmSel {

	public VD_AdmItmSel() {
		setTitle(lng("Administration Item Selectivity Information"));
	}

	public void initializeForms() {
		VisualForm vf = new VisualForm(lng("Administration Item Selectivity Information"));
		vf.addPage(new VP_AdmItmSel());
		addForm(vf);
	}

	/**
	 * The keys passed in are English phrases looked up in the un.asybrk messages.
	 */
	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
