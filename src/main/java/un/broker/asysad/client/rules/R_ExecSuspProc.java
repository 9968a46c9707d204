package un.broker.asysad.client.rules;

import java.util.Date;
import java.util.Iterator;

import so.kernel.client.ClientHTVerifier;
import so.kernel.core.DataField;
import so.kernel.core.HTVerifier;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;

/**
 * When an item's extended procedure (TAR.PRC.EXT) changes: a suspense procedure (its last two
 * digits in UN_CPP_TAB or its first two in UN_CPR_TAB give action code 20 or 50) opens the item's
 * processing programme (TXT.RSV), which R_ChkSuspProc then requires; another procedure closes
 * and empties it. Then event 2053 shows or hides the previous-document forms (R_ManageIntForm).
 */
public class R_ExecSuspProc extends Rule {
    private static R_ExecSuspProc sharedInstance = null;

    private R_ExecSuspProc() {}

    public final static R_ExecSuspProc sharedInstance() {
        if (null == sharedInstance)
            sharedInstance = new R_ExecSuspProc();
        return sharedInstance;
    }

    public void apply(KernelEvent e) {
        DataField ext = e.getDataField();
        D_asysad doc = (D_asysad) ext.getDocument();
        String proc = ext.getString("").trim();
        boolean suspense = proc.length() == 4
                && (isSuspense(doc, "UN_CPP_TAB", "CPP_COD", proc.substring(2, 4)) || isSuspense(doc, "UN_CPR_TAB", "CPR_COD", proc.substring(0, 2)));
        DataField rsv = ext.getSubDocument().ds("TXT").de("RSV");
        if (!suspense)
            rsv.tryToSetContentNull();
        rsv.setEnabled(suspense);
        doc.fire(new KernelEvent(doc, 2053));
    }

    private static boolean isSuspense(D_asysad doc, String table, String column, String code) {
        HTVerifier verifier = ClientHTVerifier.getHTVerifier(doc);
        Iterator it = verifier.find(table, (Date) doc.ds("PTY").de("WDE").getContent(), "ACT_COD", column, code);
        String actCod = it.hasNext() ? (String) it.next() : "";
        verifier.closeIterator(it);
        return "20".equals(actCod) || "50".equals(actCod);
    }
}
