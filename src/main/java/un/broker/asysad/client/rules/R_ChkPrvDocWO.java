package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.C_asysad;
import un.broker.asysad.D_asysad;

/**
 * Previous document write-off before the declaration is assessed: an item whose procedure shows
 * the "Previous document" form (.asysad.ListPrvDocOut) must be written off a previous document
 * (LNK.PRV.DOC, R_AddPrvDocWO), unless the declarant is in .asysad.ListDeclarantNoPrvDoc.
 */
public class R_ChkPrvDocWO extends Rule implements C_asysad {

    private transient D_asysad doc;

    public R_ChkPrvDocWO(D_asysad doc) {
        this.doc = doc;
    }

    public void apply(KernelEvent e) {
        if (!"".equals(doc.ds("IDE").ds("AST").de("NBR").getString("").trim()))
            return;
        KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");
        for (int i = 1; i <= itm_sds.countDocuments(); i++) {
            DataSet itm = itm_sds.getDocument(i);
            if (needsPrvDoc(doc, itm) && "".equals(itm.ds("LNK").ds("PRV").de("DOC").getString("").trim()))
                setError(itm.ds("LNK").ds("PRV").de("DOC"), lng("Previous document is mandatory for this procedure"), e);
        }
    }

    /**
     * True when the item's extended procedure (its last two digits) is listed in
     * .asysad.ListPrvDocOut and the declarant is not in .asysad.ListDeclarantNoPrvDoc, as
     * VD_asysad decides the "Previous document" form.
     */
    static boolean needsPrvDoc(D_asysad doc, DataSet itm) {
        String proc = itm.ds("TAR").ds("PRC").de("EXT").getString("").trim();
        if (proc.length() == 4)
            proc = proc.substring(2, 4);
        if ("".equals(proc) || R_ManageSupplierVisible.listed(".asysad.ListDeclarantNoPrvDoc", doc.ds("DEC").de("COD").getString("").trim(), false))
            return false;
        return R_ManageSupplierVisible.listed(".asysad.ListPrvDocOut", proc, true);
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
