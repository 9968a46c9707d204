package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.globalConfig.util.GlobalConfigUtilities;

/**
 * Shows the suppliers' invoice form unless an item's procedure writes off a previous document
 * (.asysad.ListPrvDocOut), the declarant is excluded (.asysad.ListDeclarantNoPrvDoc), or the
 * declarant uses STP (.asysad.ListDeclarantUsedSTP) on an STP item: the same properties VD_asysad
 * reads at opening.
 */
public class R_ManageSupplierVisible extends Rule {
    private D_asysad doc;
    private VD_asysad vd;

    public R_ManageSupplierVisible(D_asysad doc, VD_asysad vd) {
        this.doc = doc;
        this.vd = vd;
    }

    public void apply(KernelEvent e) {
        boolean visible = true;
        String dec = doc.ds("DEC").de("COD").getString("");
        KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");
        for (int i = 1; i <= itm_sds.countDocuments(); i++) {
            DataSet itm = itm_sds.getDocument(i);
            String proc = itm.ds("TAR").ds("PRC").de("EXT").getString("");
            // As in VD_asysad, a 4-character code is compared by its last two characters.
            if (proc.length() == 4)
                proc = proc.substring(2, 4);
            if (listed(".asysad.ListPrvDocOut", proc, true) || listed(".asysad.ListDeclarantNoPrvDoc", dec, false)
                    || (listed(".asysad.ListDeclarantUsedSTP", dec, false) && "STP".equals(itm.ds("LNK").de("TPT").getString(""))))
                visible = false;
        }
        vd.setFormVisible(lng("Scanned Invoice(s) "), visible);
    }

    /**
     * Whether value is in the comma list of the property (or, with lastTwo, is the last two
     * characters of an entry); values shorter than 4 characters count as absent, as in VD_asysad.
     */
    static boolean listed(String key, String value, boolean lastTwo) {
        String list = GlobalConfigUtilities.getProperty(key);
        if (list == null || list.length() < 4)
            return false;
        for (String p : list.trim().split(lastTwo ? "\\s*,\\s*" : ","))
            if (lastTwo ? p.length() >= 4 && value.equals(p.substring(2, 4)) : value.equals(p))
                return true;
        return false;
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
