package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.C_asysad;
import un.broker.asysad.D_asysad;
import un.broker.asysad.sadUtil;

/**
 * Company checks of boxes 2, 8 and 14 (CMP EXP, CON, FIS): the exporter's code is mandatory on an
 * export declaration and the consignee's on an import one.
 */
public class R_ChkCmp extends Rule implements C_asysad {

    private transient D_asysad doc;

    public R_ChkCmp(D_asysad doc) {
        this.doc = doc;
    }

    public void apply(KernelEvent e) {
        DataField cod = e.getDataField();
        String company = cod.getParent().getName();
        int flow = sadUtil.getSADFlow(doc);
        if (!"".equals(cod.getString("").trim()))
            return;
        if (flow == 0 && "EXP".equals(company))
            setError(cod, lng("Exporter code is mandatory"), e);
        else if (flow == 1 && "CON".equals(company))
            setError(cod, lng("Consignee code is mandatory"), e);
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
