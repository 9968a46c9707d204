/*
 * Visual side of the warehouse extension of delay, holding one form, VF_WhsExtDly.
 */
package un.broker.whsextdly.client;

import so.kernel.client.VisualDocument;

import un.broker.whsextdly.C_WhsExtDly;

public class VD_WhsExtDly extends VisualDocument implements C_WhsExtDly {
	private static final long serialVersionUID = 1L;

	public void initializeForms() {
		addForm(new VF_WhsExtDly());
	}
}
