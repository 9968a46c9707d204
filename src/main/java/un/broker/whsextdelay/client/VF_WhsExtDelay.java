/*
 * Form titled with the localized text "Extension of Delay", holding the one page VP_WhsExtDelay.
 */
package un.broker.whsextdelay.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

import un.broker.whsextdelay.C_WhsExtDelay;

public class VF_WhsExtDelay extends VisualForm implements C_WhsExtDelay {
	private static final long serialVersionUID = 1L;

	public VF_WhsExtDelay() {
		super(IntlObj.createMessage("un.asybrk", "Extension of Delay"));
		addPage(new VP_WhsExtDelay());
	}
}
