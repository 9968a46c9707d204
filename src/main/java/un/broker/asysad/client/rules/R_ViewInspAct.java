/*
 * Builds a key set from the declaration's office code and its registration serial, number and
 * date. It asks the server for the matching inspection act through middle event 2574. It then
 * opens the act in View, or shows a message when none is found.
 */
package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.StartOperationEvent;
import so.kernel.core.rules.DocumentRead_Item;
import so.swing.KOptionPane;

import un.broker.asysad.C_asysad;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;

/**
 * Opens, in View, the inspection act made for this declaration: middle event 2574 gives the keys
 * of the act of the declaration's office and registration (serial, number, date).
 */
public class R_ViewInspAct extends Rule implements C_asysad {

    private transient VD_asysad vd;
    private transient D_asysad doc = null;

    public R_ViewInspAct(D_asysad doc, VD_asysad vd) {
        this.doc = doc;
        this.vd = vd;
    }

    public void apply(KernelEvent e) {
        DataSet source = new DataSet();
        // The keys use the paths IDE.CUO.COD and SAD.REG.SER/NBR/DAT, which match the segments
        // that D_InspAct declares.
        source.seg("IDE").seg("CUO").add("COD").copyFrom(doc.ds("IDE").ds("CUO").de("COD"));
        DataSet reg = source.seg("SAD").seg("REG");
        reg.add("SER").copyFrom(doc.ds("IDE").ds("REG").de("SER"));
        reg.add("NBR").copyFrom(doc.ds("IDE").ds("REG").de("NBR"));
        reg.add("DAT").copyFrom(doc.ds("IDE").ds("REG").de("DAT"));

        DataSet dest = doc.applyMiddleEvent(2574, source).getResult();
        // The result's content is cast to a DocumentRead_Item. A null result, a null item or an
        // item without a data set all lead to the same message.
        DocumentRead_Item item = dest == null ? null : (DocumentRead_Item) dest.getContent();
        if (item == null || item.getDataSet() == null) {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("No inspection act was made for this declaration"));
            return;
        }
        doc.fire(new StartOperationEvent(doc, "un.broker.inspact.D_InspAct", "View", item.getDataSet()));
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
