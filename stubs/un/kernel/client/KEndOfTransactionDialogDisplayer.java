/* Stand-in for the host framework: creates and shows end-of-operation dialogs. */
package un.kernel.client;

import java.awt.Frame;

import javax.swing.JLabel;

import so.kernel.client.KEndOfTransactionDialog;

public class KEndOfTransactionDialogDisplayer {

    public static KEndOfTransactionDialog createKEndOfTransactionDialog(Frame owner, String msg, JLabel label) {
        return new KEndOfTransactionDialog(owner, msg, label);
    }

    /** Shows the dialog and returns once it is closed. */
    @SuppressWarnings("deprecation")
    public static void showKEndOfTransaction(KEndOfTransactionDialog dlg) {
        dlg.show();
    }
}
