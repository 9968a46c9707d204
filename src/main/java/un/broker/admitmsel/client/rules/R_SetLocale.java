package un.broker.admitmsel.client.rules;

import so.kernel.client.DesktopMain;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.admitmsel.C_AdmItmSel;

/**
 * Records the language of the desktop in LNG when the document is opened.
 */
public class R_SetLocale extends Rule implements C_AdmItmSel {

	public void apply(KernelEvent e) {
		Document doc = (Document)e.getSource();
		doc.de("LNG").tryToSetContent(DesktopMain.currentLocale());
	}
}
