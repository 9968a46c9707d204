package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;

/**
 * A post-entry (IDE.PST.NBR, the modification of an assessed declaration, operation 324) only
 * exists on an assessed declaration (IDE.AST.NBR).
 */
public class R_ChkPEOperation extends Rule {

    public void apply(KernelEvent e) {
        DataSet ide = ((D_asysad) e.getSource()).ds("IDE");
        if (!"".equals(ide.ds("PST").de("NBR").getString("").trim()) && "".equals(ide.ds("AST").de("NBR").getString("").trim()))
            setError(ide.ds("PST").de("NBR"), lng("Post-entry is only possible on an assessed declaration"), e);
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
