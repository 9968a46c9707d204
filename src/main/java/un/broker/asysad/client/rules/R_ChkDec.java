/*
 * Marks the declarant code as the error field when it is missing, whenever the rule is applied.
 */
package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.C_asysad;
import un.broker.asysad.D_asysad;

/**
 * Declarant check (box 14, DEC.COD): the code is mandatory.
 */
public class R_ChkDec extends Rule implements C_asysad {

    private transient D_asysad doc;

    public R_ChkDec(D_asysad doc) {
        this.doc = doc;
    }

    public void apply(KernelEvent e) {
        DataField dec = doc.ds("DEC").de("COD");
        // The value is trimmed, so a code of only spaces counts as missing.
        if ("".equals(dec.getString("").trim()))
            setError(dec, lng("Declarant code is mandatory"), e);
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
