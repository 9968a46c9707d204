/*
 * Form whose title is the "Extension of Delay" message created through IntlObj under un.asybrk,
 * holding the single page VP_WhsExtDly.
 */
package un.broker.whsextdly.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

import un.broker.whsextdly.C_WhsExtDly;

public class VF_WhsExtDly extends VisualForm implements C_WhsExtDly {
	private static final long serialVersionUID = 1L;

	public VF_WhsExtDly() {
		super(IntlObj.createMessage("un.asybrk", "Extension of Delay"));
		addPage(new VP_WhsExtDly());
	}
}
