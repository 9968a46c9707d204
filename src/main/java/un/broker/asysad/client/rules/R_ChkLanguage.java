package un.broker.asysad.client.rules;

import java.util.Locale;

import so.kernel.client.DesktopMain;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VP_Gsg;

/**
 * When the declaration opens in a language other than the desktop's, switches it to the desktop's
 * language through page 1, which rebuilds the language-dependent lookups (VP_Gsg.languageChanged).
 */
public class R_ChkLanguage extends Rule {
    private VD_asysad vd;
    private D_asysad doc;

    public R_ChkLanguage(VD_asysad vd, D_asysad doc) {
        this.vd = vd;
        this.doc = doc;
    }

    public void apply(KernelEvent e) {
        Locale desktop = (Locale) DesktopMain.currentLocale();
        String lng = vd.locale == null ? vd.getLocale().getLanguage() : vd.locale;
        if (desktop != null && !desktop.getLanguage().equals(lng) && vd.getVisualFormAt(0).getVisualPageAt(0) instanceof VP_Gsg)
            ((VP_Gsg) vd.getVisualFormAt(0).getVisualPageAt(0)).languageChanged(desktop);
    }
}
