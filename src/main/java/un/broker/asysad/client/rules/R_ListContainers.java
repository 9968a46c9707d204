package un.broker.asysad.client.rules;

import javax.swing.JComboBox;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.SubDataSet;
import so.kernel.core.TransactionEvent;
import so.kernel.core.rules.DocumentRead_Item;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VP_Ctn;
import un.kernel.util.AWUtil;

/**
 * When the item of a container entry is given (TEM.CTN.ITN), offers on the containers page the
 * containers of that item's bill of lading on the manifest (server 2042, as R_CtnChkClient reads
 * them). Without manifest, bill of lading or answer, the list stays empty and the number is typed.
 */
public class R_ListContainers extends Rule {
    private D_asysad doc;
    private VD_asysad vd;

    public R_ListContainers(D_asysad doc, VD_asysad vd) {
        this.doc = doc;
        this.vd = vd;
    }

    public void apply(KernelEvent e) {
        VisualForm vf = vd.getForm(lng("Containers"));
        if (vf == null)
            return;
        JComboBox combo = ((VP_Ctn) vf.getVisualPageAt(0)).getFld_CtnIdt2();
        combo.removeAllItems();
        SubDataSet bl = blContainers(doc, e.getDataField().getInt(0));
        for (int i = 0; bl != null && i < bl.countAll(); i++)
            combo.addItem(container(bl, i).ds("normal").de("IDT").getString(""));
    }

    /** The entries of the bill of lading of item itn on the manifest, or null. */
    static SubDataSet blContainers(D_asysad doc, int itn) {
        KNumberedSubDataSet items = (KNumberedSubDataSet) doc.ds("ITM");
        if (itn < 1 || itn > items.countDocuments())
            return null;
        String bl = items.getDocument(itn).ds("LNK").de("TPT").getString("").trim();
        String man = doc.ds("IDE").de("MAN").getString("").trim();
        if ("".equals(bl) || "".equals(man))
            return null;
        DataSet criteria = AWUtil.decodeManifest(man, doc.ds("IDE").ds("CUO").de("COD").getString(""));
        if (criteria == null || criteria.ds("IDE") == null)
            return null;
        criteria.ds("IDE").add("REF").tryToSetContent(bl);
        TransactionEvent te = doc.applyMiddleEvent(2042, criteria);
        DocumentRead_Item item = te.getResult() == null ? null : (DocumentRead_Item) te.getResult().getContent();
        return item == null || item.getType() == 3 ? null : (SubDataSet) item.getDataSet();
    }

    /** The container of entry i of a bill of lading: the first row of its CTN. */
    static DataSet container(SubDataSet bl, int i) {
        return (DataSet) ((SubDataSet) ((DataSet) bl.getAllAt(i)).ds("normal").ds("CTN")).getAllAt(0);
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
