package un.broker.admitmsel.client.rules;

import java.util.Locale;

import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.admitmsel.C_AdmItmSel;
import un.broker.admitmsel.client.VD_AdmItmSel;

/**
 * When the view opens, it takes the language recorded in the document (LNG, see R_SetLocale).
 */
public class R_ChkLanguage extends Rule implements C_AdmItmSel {

	private VD_AdmItmSel vd;
	private Document doc;

	public R_ChkLanguage(VD_AdmItmSel vd, Document doc) {
		this.vd = vd;
		this.doc = doc;
	}

	public void apply(KernelEvent e) {
		Object lng = doc.de("LNG").getContent();
		if (lng instanceof Locale && !lng.equals(vd.getLocale()))
			vd.setLocale((Locale)lng);
	}
}
