/*
 * Refuses cancellation, modification or exit of a declaration once an exit note is found for it.
 * The rule builds a key set from the declaration, then queries three middle events in turn, and
 * the first hit shows a message and consumes the send event.
 */
package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.PrepareDocumentToSendEvent;
import so.kernel.core.rules.DocumentRead_Item;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;

/**
 * A declaration whose goods have left (an exit note, looked up as R_ViewExitNote does with middle
 * events 3097, 3047 and 3046) can no longer be cancelled (261), modified (324) or exited (375).
 */
public class R_ChkExited extends Rule {

    public void apply(KernelEvent e) {
        PrepareDocumentToSendEvent ev = (PrepareDocumentToSendEvent) e;
        int op = ev.getOperation().getID();
        // Any other operation goes through unchecked.
        if (op != 261 && op != 324 && op != 375)
            return;
        D_asysad doc = (D_asysad) ev.getDocument();
        DataSet source = new DataSet();
        // The lookup keys are the office, the AST.RYR year, the registration serial and number,
        // and PTY.PLC copied in as IDE.NBR.
        source.seg("IDE").seg("CUO").add("COD").copyFrom(doc.ds("IDE").ds("CUO").de("COD"));
        source.seg("AST").add("RYR").copyFrom(doc.ds("AST").de("RYR"));
        source.ds("IDE").seg("REG").add("SER").copyFrom(doc.ds("IDE").ds("REG").de("SER"));
        source.ds("IDE").ds("REG").add("NBR").copyFrom(doc.ds("IDE").ds("REG").de("NBR"));
        source.ds("IDE").add("NBR").copyFrom(doc.ds("PTY").de("PLC"));
        // The three events are tried in this order and the first hit stops the loop; a null
        // result, null item or item without data set counts as not found, and if all three miss
        // the operation goes on.
        for (int id : new int[] {3097, 3047, 3046}) {
            DataSet result = doc.applyMiddleEvent(id, source).getResult();
            DocumentRead_Item item = result == null ? null : (DocumentRead_Item) result.getContent();
            if (item != null && item.getDataSet() != null) {
                KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("The goods of this declaration have already exited"));
                e.consume();
                return;
            }
        }
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
