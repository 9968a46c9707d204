package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.C_asysad;
import un.broker.asysad.D_asysad;
import un.broker.asysad.sadUtil;

/**
 * Previous document write-off on the post-entry of an import declaration: once the declaration is
 * assessed, an item whose procedure needs a previous document (R_ChkPrvDocWO.needsPrvDoc) keeps
 * its write-off (LNK.PRV.DOC).
 */
public class R_ChkPEPrvDocWOIN extends Rule implements C_asysad {

    private transient D_asysad doc;

    public R_ChkPEPrvDocWOIN(D_asysad doc) {
        this.doc = doc;
    }

    public void apply(KernelEvent e) {
        if ("".equals(doc.ds("IDE").ds("AST").de("NBR").getString("").trim()) || sadUtil.getSADFlow(doc) != 1)
            return;
        KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");
        for (int i = 1; i <= itm_sds.countDocuments(); i++) {
            DataSet itm = itm_sds.getDocument(i);
            if (R_ChkPrvDocWO.needsPrvDoc(doc, itm) && "".equals(itm.ds("LNK").ds("PRV").de("DOC").getString("").trim()))
                setError(itm.ds("LNK").ds("PRV").de("DOC"), lng("The previous document of an assessed declaration cannot be removed"), e);
        }
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
