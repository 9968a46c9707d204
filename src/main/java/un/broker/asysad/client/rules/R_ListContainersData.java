package un.broker.asysad.client.rules;

import javax.swing.JComboBox;

import so.i18n.IntlObj;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VP_Ctn;

/**
 * Loads the container whose rank is the event source (3098) into the entry fields TEM.CTN, to be
 * updated with 6582 (R_AddCtn).
 */
public class R_ListContainersData extends Rule {
    private static final String[] FIELDS = {"TYP", "FUL", "WTC", "GDS", "PKG.TYP", "PKG.NBR", "PKG.WGT"};
    private D_asysad doc;
    private VD_asysad vd;

    public R_ListContainersData(D_asysad doc, VD_asysad vd) {
        this.doc = doc;
        this.vd = vd;
    }

    public void apply(KernelEvent e) {
        DataSet ctn = ((KNumberedSubDataSet) doc.ds("CTN")).getDocument(((Integer) e.getSource()).intValue());
        if (ctn == null)
            return;
        DataSet tem = doc.ds("TEM").ds("CTN");
        // The item first: its rules (R_ListContainers, R_Putdata) refill the entry from the item.
        tem.de("ITN").tryToSetContent(ctn.ds("ITM").de("NBR").getContent());
        tem.de("IDT1").tryToSetContent(ctn.de("IDT").getContent());
        for (String f : FIELDS)
            tem.getData(f).tryToSetContent(ctn.getData(f).getContent());
        // The container's own number is kept when the bill of lading does not list it.
        JComboBox combo = ((VP_Ctn) vd.getForm(lng("Containers")).getVisualPageAt(0)).getFld_CtnIdt2();
        combo.setSelectedItem(ctn.de("IDT").getString(""));
        if (!ctn.de("IDT").getString("").equals(combo.getSelectedItem()))
            combo.removeAllItems();
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
