package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.rules.DocumentRead_Item;

import un.broker.asysad.D_asysad;
import un.kernel.util.AWUtil;

/**
 * Bill of lading checks when the manifest (IDE.MAN), the office or an item's bill of lading
 * (LNK.TPT) changes: the manifest reference must decode for the office, and an item's bill of
 * lading must be found on that manifest (middle event 3045, as R_ViewBol looks it up).
 */
public class R_ChkBlBlocSplit extends Rule {

    public void apply(KernelEvent e) {
        DataField changed = e.getDataField();
        D_asysad doc = (D_asysad) changed.getDocument();
        DataField man = doc.ds("IDE").de("MAN");
        String ref = man.getString("").trim();
        DataSet criteria = "".equals(ref) ? null : AWUtil.decodeManifest(ref, doc.ds("IDE").ds("CUO").de("COD").getString(""));
        boolean decoded = criteria != null && criteria.ds("IDE") != null;
        String bol = changed.getString("").trim();
        if (changed == man || changed == doc.ds("IDE").ds("CUO").de("COD")) {
            if (!"".equals(ref) && !decoded)
                setError(man, lng("Invalid manifest reference"), e);
        } else if (decoded && !"".equals(bol) && findBol(doc, bol) == null) {
            setError(changed, lng("Cannot find the B/L") + " " + bol, e);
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
