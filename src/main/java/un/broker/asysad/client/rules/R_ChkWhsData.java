/*
 * Checks box 49 warehouse data when a declaration is prepared for sending, but only for operations
 * 273, 276, 259, 278, 280 and 281. A warehouse time without a code fails. So does a code that
 * UN_WHS_TAB does not list for the declaration's office at date PTY.WDE. A failure shows a dialog
 * and consumes the event.
 */
package un.broker.asysad.client.rules;

import java.util.Date;

import so.i18n.IntlObj;
import so.kernel.client.ClientHTVerifier;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.PrepareDocumentToSendEvent;
import so.swing.KOptionPane;

import un.broker.asysad.C_asysad;
import un.broker.asysad.D_asysad;

/**
 * Warehouse data (box 49, WHS) of a registration (273, 276) or an assessment (259, 278, 280, 281):
 * a delay in warehouse needs the warehouse, and the warehouse must be one of the declaration's
 * office (UN_WHS_TAB, WHS_CUO).
 */
public class R_ChkWhsData extends Rule implements C_asysad {

    private transient D_asysad doc;

    public R_ChkWhsData(D_asysad doc) {
        this.doc = doc;
    }

    public void apply(KernelEvent e) {
        // The cast is unchecked, so this rule fits prepare-to-send events only.
        int op = ((PrepareDocumentToSendEvent) e).getOperation().getID();
        if (op != 273 && op != 276 && op != 259 && op != 278 && op != 280 && op != 281)
            return;
        DataSet whs = doc.ds("WHS");
        String cod = whs.de("COD").getString("").trim();
        String message = null;
        // A blank code with a blank time passes. A blank code with a time fails. A filled code is
        // looked up whatever the time holds.
        if ("".equals(cod)) {
            if (!"".equals(whs.de("TIM").getString("").trim()))
                message = lng("Warehouse code is mandatory");
        } else if (!ClientHTVerifier.getHTVerifier(doc).contains("UN_WHS_TAB", (Date) doc.ds("PTY").de("WDE").getContent(),
                new String[] {"WHS_COD", "WHS_CUO"}, new Object[] {cod, doc.ds("IDE").ds("CUO").de("COD").getString("").trim()})) {
            message = lng("The warehouse does not belong to the office of the declaration");
        }
        // The two checks exclude each other, so at most one dialog appears.
        if (message != null) {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), message);
            e.consume();
        }
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
