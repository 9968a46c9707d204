/*
 * Keeps the selected item page consistent between two item forms whenever one of them gains focus.
 * For a VF_asysad form, the tab index selected on vd's form at tab 1 is applied to it. For a
 * VF_ValItm form, the index comes from vd's form at tab 0. Both constructors read the
 * three-items-per-page configuration flag.
 */
package un.broker.asysad.client.rules;

import so.kernel.client.VisualForm;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.client.GUIFormGainFocusEvent;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VF_ValItm;
import un.broker.asysad.client.VF_asysad;
import un.globalConfig.util.GlobalConfigUtilities;

public class R_SelectItem extends Rule {
	private D_asysad doc;

	private VD_asysad vd;

	private boolean is3ItemsPage = false;

	public R_SelectItem() {
		is3ItemsPage = "Y".equalsIgnoreCase(GlobalConfigUtilities.getProperty(".AW.DecStd.3ItemsPerPage"));
	}

	public R_SelectItem(D_asysad doc, VD_asysad vd) {
		this.doc = doc;
		this.vd = vd;
		is3ItemsPage = "Y".equalsIgnoreCase(GlobalConfigUtilities.getProperty(".AW.DecStd.3ItemsPerPage"));
	}

	public void apply(KernelEvent e) {
		if (e instanceof GUIFormGainFocusEvent) {
			GUIFormGainFocusEvent ev = (GUIFormGainFocusEvent) e;
			Document doc = (Document) ev.getSource();
			VisualForm vf = ev.getForm();
			if (vf instanceof VF_asysad) {
				/**
				 * Get the item_page from the vd and
				 * apply it to the VF_asysad
				 */
				int pos = vd.getFormAtTabbedPane(1).getSelectedIndexAtTabbedPane();
				vf.setSelectedIndexAtTabbedPane(pos);
			} else if (vf instanceof VF_ValItm) {
				/**
				 * Get the item_page from the vd and
				 * apply it to the VF_ValItm
				 */

				int pos = vd.getFormAtTabbedPane(0).getSelectedIndexAtTabbedPane();
				vf.setSelectedIndexAtTabbedPane(pos);
			}
		}
	}

	/**
	 * PAG is 1-based and tabs are 0-based, so PAG 3 selects tab 2; a PAG of 0 leaves the selection
	 * as it is.
	 */
	private void setSelectedPage(Document doc, VisualForm vf) {
		if (doc.ds("PTY").de("PAG").getInt(0) != 0) {
			vf.setSelectedIndexAtTabbedPane(doc.ds("PTY").de("PAG").getInt(0) - 1);
		}
	}
}
