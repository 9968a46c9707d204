package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.C_asysad;
import un.broker.asysad.D_asysad;

/**
 * The manifest and the bills of lading go together: with a manifest reference (IDE.MAN) every
 * item needs its bill of lading (LNK.TPT), and an item's bill of lading needs the manifest.
 */
public class R_ChkBLField extends Rule implements C_asysad {

    private transient D_asysad doc;

    public R_ChkBLField(D_asysad doc) {
        this.doc = doc;
    }

    public void apply(KernelEvent e) {
        DataField man = doc.ds("IDE").de("MAN");
        boolean withManifest = !"".equals(man.getString("").trim());
        KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");
        for (int i = 1; i <= itm_sds.countDocuments(); i++) {
            DataField tpt = itm_sds.getDocument(i).ds("LNK").de("TPT");
            if (withManifest == "".equals(tpt.getString("").trim()))
                setError(withManifest ? tpt : man, lng("Manifest and/or bill of lading references not captured"), e);
        }
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
