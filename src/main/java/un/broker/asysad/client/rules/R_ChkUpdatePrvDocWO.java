package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.C_asysad;
import un.broker.asysad.D_asysad;

/**
 * A previous document entered and read for an item (TEM.ARC, TEM.CTY filled by R_FillFieldATT)
 * but not written off to it (event 2048, R_AddPrvDocWO) is refused: the item would be sent
 * without the update.
 */
public class R_ChkUpdatePrvDocWO extends Rule implements C_asysad {

    private transient D_asysad doc;

    public R_ChkUpdatePrvDocWO(D_asysad doc) {
        this.doc = doc;
    }

    public void apply(KernelEvent e) {
        DataSet tem = doc.ds("TEM");
        if (tem.de("ARC").getInt(0) > 0 && !"".equals(tem.de("CTY").getString("").trim()))
            setError(tem.de("ARC"), lng("The previous document entered has not been written off"), e);
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
