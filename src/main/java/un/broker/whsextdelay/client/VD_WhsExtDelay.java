/*
 * Visual document of the warehouse extension delay, holding the single form VF_WhsExtDelay.
 */
package un.broker.whsextdelay.client;

import so.kernel.client.VisualDocument;

import un.broker.whsextdelay.C_WhsExtDelay;

public class VD_WhsExtDelay extends VisualDocument implements C_WhsExtDelay {
	private static final long serialVersionUID = 1L;

	public void initializeForms() {
		addForm(new VF_WhsExtDelay());
	}
}
