package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;
import un.globalConfig.util.GlobalConfigUtilities;

/**
 * A prepayment account (FIN.ACC) is only paid from with its PIN (FIN.PIN, asked by R_GetPin),
 * unless Client.AW.DecStd.SecrBrk is "N".
 */
public class R_ChkPaymentAcc extends Rule {

    public void apply(KernelEvent e) {
        DataSet fin = ((D_asysad) e.getSource()).ds("FIN");
        if ("N".equals(GlobalConfigUtilities.getProperty("Client.AW.DecStd.SecrBrk")))
            return;
        if (!"".equals(fin.de("ACC").getString("").trim()) && "".equals(fin.de("PIN").getString("")))
            setError(fin.de("ACC"), lng("The PIN of the prepayment account is missing"), e);
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
