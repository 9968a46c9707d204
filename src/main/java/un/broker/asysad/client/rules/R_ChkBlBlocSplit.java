package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;
import so.kernel.core.rules.DocumentRead_Item;

import un.broker.asysad.D_asysad;
import un.kernel.util.AWUtil;

/**
 * Bill of lading checks when the manifest (IDE.MAN), the office or an item's bill of lading
 * (LNK.TPT) changes: the manifest reference must decode for the office, and an item's bill of
 * lading must be found on that manifest (middle event 3045, as R_ViewBol looks it up). A new office
 * verifies the manifest again, and a new manifest verifies the items' bills again, so each message
 * stays on the field that holds the fault.
 */
public class R_ChkBlBlocSplit extends Rule {

    public void apply(KernelEvent e) {
        DataField changed = e.getDataField();
        D_asysad doc = (D_asysad) changed.getDocument();
        DataField man = doc.ds("IDE").de("MAN");
        if (changed == doc.ds("IDE").ds("CUO").de("COD")) {
            man.fire(new KernelEvent(man, KernelEventConstants.DATA_VERIFY));
            return;
        }
        String ref = man.getString("").trim();
        boolean decoded = !"".equals(ref) && AWUtil.decodeManifest(ref, doc.ds("IDE").ds("CUO").de("COD").getString("")) != null;
        if (changed == man) {
            if (!"".equals(ref) && !decoded)
                setError(man, lng("Invalid manifest reference"), e);
            KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");
            for (int i = 1; i <= itm_sds.countDocuments(); i++) {
                DataField tpt = itm_sds.getDocument(i).ds("LNK").de("TPT");
                tpt.fire(new KernelEvent(tpt, KernelEventConstants.DATA_VERIFY));
            }
        } else if (decoded && !"".equals(changed.getString("").trim()) && findBol(doc, changed.getString("").trim()) == null) {
            setError(changed, lng("Cannot find the B/L") + " " + changed.getString("").trim(), e);
        }
    }

    /**
     * The keys of the bill of lading ref on the declaration's manifest, from middle event 3045;
     * null when the manifest does not decode or the bill is not found.
     */
    static DataSet findBol(D_asysad doc, String ref) {
        DataSet criteria = AWUtil.decodeManifest(doc.ds("IDE").de("MAN").getString("").trim(),
                doc.ds("IDE").ds("CUO").de("COD").getString(""));
        if (criteria == null || criteria.ds("IDE") == null)
            return null;
        criteria.ds("IDE").add("REF").tryToSetContent(ref);
        DataSet result = doc.applyMiddleEvent(3045, criteria).getResult();
        DocumentRead_Item item = result == null ? null : (DocumentRead_Item) result.getContent();
        return item == null ? null : item.getDataSet();
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
