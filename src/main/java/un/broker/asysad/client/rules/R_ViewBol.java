/*
 * Opens the bill of lading linked to the item currently shown, for viewing. It reads the manifest
 * reference from the declaration header and the transport document reference from the selected
 * page's item. It decodes the manifest into search criteria, adds the reference, and sends them as
 * middle event 3045. The DocumentRead_Item in the result's content supplies the keys for a View
 * operation on the un.asyman B_Bol binder, and each failure shows an error and consumes the event.
 */
package un.broker.asysad.client.rules;

import javax.swing.JOptionPane;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.KVisualPage;
import so.kernel.client.VisualForm;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.events.StartOperationEvent;
import so.kernel.core.rules.DocumentRead_Item;
import so.swing.KOptionPane;

import un.broker.asysad.DS_Itm;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.kernel.util.AWUtil;

public class R_ViewBol extends Rule {

    private transient VD_asysad vd;
    private transient D_asysad doc = null;

    public R_ViewBol(D_asysad doc, VD_asysad vd) {
        this.doc = doc;
        this.vd = vd;
    }

    public void apply(KernelEvent e) {
        // The selected page of the selected form must be a KVisualPage attached to a DS_Itm, or
        // the casts throw ClassCastException.
        VisualForm vf = vd.getSelectedForm();
        KVisualPage vp = (KVisualPage) vf.getSelectedPage();
        DS_Itm itm = (DS_Itm) vp.getAttachedDataSet();

        if ("".equals(doc.ds("IDE").de("MAN").getString("").trim()) || "".equals(itm.ds("LNK").de("TPT").getString("").trim())) {
            String msg = lng("Manifest and/or bill of lading references not captured");
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng(msg), lng("Error"), JOptionPane.ERROR_MESSAGE);
            e.consume();
            return;
        } else if ((doc.ds("IDE").de("MAN").getString("") == null) || (itm.ds("LNK").de("TPT").getString("") == null)) {
            String msg = lng("Manifest and/or bill of lading references not captured");
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng(msg), lng("Error"), JOptionPane.ERROR_MESSAGE);
            e.consume();
            return;
        }

        // decodeManifest gets the trimmed manifest reference and the declaration's customs office
        // code. A null result, or one without an IDE segment, is reported as an invalid reference.
        DataSet criteria = AWUtil.decodeManifest(doc.ds("IDE").de("MAN").getString("").trim(),
                doc.ds("IDE").ds("CUO").de("COD").getString(""));

        if (criteria == null || criteria.ds("IDE") == null) {
            String msg = lng("Invalid manifest reference");
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng(msg), lng("Error"), JOptionPane.ERROR_MESSAGE);
            e.consume();
            return;
        }

        String reference = itm.ds("LNK").de("TPT").getString("").trim();
        // add creates the REF element inside the decoded IDE segment, so the lookup carries the
        // bill reference as well as the manifest criteria.
        criteria.ds("IDE").add("REF").tryToSetContent(reference);

        TransactionEvent te = doc.applyMiddleEvent(3045, criteria);

        DataSet manifestKeys = te.getResult();
        if (manifestKeys == null) {
            String msg = lng("Cannot find the B/L");
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng(msg), lng("Error"), JOptionPane.ERROR_MESSAGE);
            e.consume();
            return;
        }

        // The result's content is cast to DocumentRead_Item, and its data set holds the keys
        // passed to the View operation below.
        DocumentRead_Item item = (DocumentRead_Item) manifestKeys.getContent();
        if (item == null || item.getDataSet() == null) {
            String msg = lng("Cannot find the B/L");
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng(msg), lng("Error"), JOptionPane.ERROR_MESSAGE);
            e.consume();
            return;
        }

        KernelEvent evt = new StartOperationEvent("un.asyman B_Bol", doc, "View", item.getDataSet());
        doc.fire(evt);

    }

    /**
     * Resolves the text as a message of the un.asybrk message set.
     */
    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
