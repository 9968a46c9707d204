/*
 * Rejects a declaration whose item count exceeds the configured maximum .AW.DecStd.NbrItm by
 * showing a message and consuming the event.
 */
package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;

public class R_Nber_Items extends Rule {
	public void apply(KernelEvent e) {
		D_asysad sad = (D_asysad) e.getSource();

		KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) sad.ds("ITM");
		int itmCount = itm_sds.countDocuments();
		int itmConfCount = Integer.parseInt(DesktopMain.getString(".AW.DecStd.NbrItm"));
		// A count equal to the limit passes; with a limit of 50, only a 51st item is refused.
		if (itmCount > itmConfCount) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
					lng("You have exceeded the maximum amount of items configured"));
			e.consume();
		}
	}
	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
