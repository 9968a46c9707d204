/*
 * Opens the accounting receipt referenced by the declaration, for viewing. It requires the customs
 * office and the receipt series, number and date, and the receipt type picks both the middle event
 * and the un.asyacc binder. The lookup key set holds office, series, number and receipt year, plus
 * an account code for some types. The DocumentRead_Item in the reply supplies the keys of the View
 * operation.
 */
package un.broker.asysad.client.rules;

import java.util.Calendar;
import java.util.Date;

import javax.swing.JOptionPane;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.events.StartOperationEvent;
import so.kernel.core.rules.DocumentRead_Item;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;

public class R_ViewRcpt extends Rule {

    private transient VD_asysad vd;
    private transient D_asysad doc = null;

    public R_ViewRcpt(D_asysad doc, VD_asysad vd) {
        this.doc = doc;
        this.vd = vd;
    }

    public void apply(KernelEvent e) {
        TransactionEvent te;
        DataSet dest;
        DataSet keys;
        DocumentRead_Item item;

        DataSet rcp = doc.ds("IDE").ds("RCP");

        // If any part of the receipt reference is missing, the rule ends silently, with no message
        // and without consuming the event.
        if (doc.ds("IDE").ds("CUO").de("COD").getString("").equals("") ||
            rcp.de("SER").getString("").equals("") ||
            rcp.de("NBR").getString("").equals("") ||
            rcp.de("DAT").getString("").equals(""))
            return;

        String type = doc.ds("IDE").ds("RCP").de("TYP").getString("").trim();

        // Only an empty type is reported as an error and consumes the event.
        if (type.equals("")) {
            String msg = lng("The receipt type is empty. Please check if your database has been upgraded");
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng(msg), lng("Error"), JOptionPane.ERROR_MESSAGE);
            e.consume();
            return;
        }

        // Types other than 1 to 6 and 9 are ignored silently. This filter also ensures that the
        // switch below assigns te for every type that reaches it.
        if (!type.equals("1") && !type.equals("2") &&
            !type.equals("3") && !type.equals("4") &&
            !type.equals("5") && !type.equals("6") && !type.equals("9")) {
            return;
        }

        DataSet source = new DataSet();
        DataSet ide = source.seg("IDE");

        ide.add("COD").copyFrom(doc.ds("IDE").ds("CUO").de("COD"));
        // The receipt's own office code, when filled, replaces the declaration's office code in
        // the key.
        if (!"".equals(doc.ds("IDE").ds("RCP").de("CUO").getString("")))
            ide.de("COD").tryToSetContent(doc.ds("IDE").ds("RCP").de("CUO").getString(""));
        ide.add("SER").copyFrom(doc.ds("IDE").ds("RCP").de("SER"));
        // The number is sent as an int, so " 42 " becomes 42. A non-numeric value makes the
        // Integer constructor throw NumberFormatException.
        ide.add("NBR").tryToSetContent(new Integer(doc.ds("IDE").ds("RCP").de("NBR").getString("").trim()).intValue());
        // DAT content must be a Date, and only its calendar year is sent, as a decimal string.
        Date dat = (Date) doc.ds("IDE").ds("RCP").de("DAT").getContent();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dat);
        String year = "" + calendar.get(Calendar.YEAR);
        ide.add("YEA").tryToSetContent(year);

        // Types 1, 2, 5, 6 and 9 also carry an ACC.COD key, while types 3 and 4 are looked up
        // without an account.
        if (type.equals("1") || type.equals("2") || type.equals("5") ||
            type.equals("6") || type.equals("9")) {
            DataSet acc = source.seg("ACC");
            // The financial account code is preferred; when it is blank, IDE.PST.TMP.PRE is used
            // instead.
            if (!doc.ds("FIN").de("ACC").getString("").equals("")) {
                acc.add("COD").copyFrom(doc.ds("FIN").de("ACC"));
            } else {
                acc.add("COD").copyFrom(doc.ds("IDE").ds("PST").ds("TMP").de("PRE"));
            }
        }

        te = null;
        String binderName = null;

        int type_i = new Integer(type).intValue();
        // Each type maps to its own middle event and to the binder later opened with the returned
        // keys.
        switch (type_i) {
        case 1:
            te = doc.applyMiddleEvent(3056, source);
            binderName="un.asyacc B_prepaid";
            break;
        case 2:
            te = doc.applyMiddleEvent(3057, source);
            binderName="un.asyacc B_refundPrepaid";
            break;
        case 3:
            te = doc.applyMiddleEvent(3074, source);
            binderName="un.asyacc B_cashDeclIn";
            break;
        case 4:
            te = doc.applyMiddleEvent(3075, source);
            binderName="un.asyacc B_cashDeclOut";
            break;
        case 5:
            te = doc.applyMiddleEvent(3076, source);
            binderName="un.asyacc B_creditDeclIn";
            break;
        case 6:
            te = doc.applyMiddleEvent(3092, source);
            binderName="un.asyacc B_ClosingBalance";
            break;
        case 9:
            te = doc.applyMiddleEvent(4023, source);
            binderName="un.asyacc B_creditStatement";
            break;
        }
        // A null result, content or data set simply ends the rule, with no message shown.
        dest = te.getResult();
        if (dest == null) {
            return;
        }
        item = (DocumentRead_Item) (dest.getContent());
        if (item == null) {
            return;
        }

        keys = item.getDataSet();
        if (keys != null) {
            KernelEvent evt = new StartOperationEvent(binderName, doc, "View", keys);
            doc.fire(evt);
        }

    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }

}
