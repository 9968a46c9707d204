/*
 * Refuses the declaration type named in client property .config.NonCommercial.SD unless the
 * declarant code matches client property .config.NonCommercial.DEC. The error goes on the type
 * field IDE.TYP.SAD.
 */
package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.C_asysad;
import un.broker.asysad.D_asysad;

/**
 * A simplified declaration (type .config.NonCommercial.SD) is only made by the declarant
 * .config.NonCommercial.DEC, as R_NonCommercialConfig sets it.
 */
public class R_ChkSSADPermission extends Rule implements C_asysad {

    private transient D_asysad doc;

    public R_ChkSSADPermission(D_asysad doc) {
        this.doc = doc;
    }

    public void apply(KernelEvent e) {
        String simplified = Document.getClientProperty(".config.NonCommercial.SD");
        String declarant = Document.getClientProperty(".config.NonCommercial.DEC");
        DataField typ = doc.ds("IDE").ds("TYP").de("SAD");
        // If either property is absent the check is skipped. The type, the declarant code and the
        // DEC property are trimmed before comparing, but the SD property is compared as it stands.
        if (simplified != null && declarant != null && simplified.equals(typ.getString("").trim())
                && !declarant.trim().equals(doc.ds("DEC").de("COD").getString("").trim()))
            setError(typ, lng("You are not authorised to create this type of declaration"), e);
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
