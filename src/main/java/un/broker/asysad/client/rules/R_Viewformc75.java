/*
 * Opens the value declaration identified by the C75 reference of the invoice shown on the selected
 * form. Nothing happens unless the selected form is a VF_Invoice and both the reference number and
 * date are set. These are copied into a new key set and sent as middle event 6582. A missing
 * result, item or data set shows the same message. Otherwise the nested "keys" segment of the
 * result starts a View operation on the un.asydev Val_declaration binder.
 */
package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.KVisualPage;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.events.StartOperationEvent;
import so.kernel.core.rules.DocumentRead_Item;
import so.swing.KOptionPane;

import un.broker.asysad.C_asysad;
import un.broker.asysad.DS_Invoice;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VF_Invoice;

/**
 * Rule that calls the import value declaration form
 */
public class R_Viewformc75 extends Rule implements C_asysad {

	private VD_asysad vd;
	private D_asysad doc;

	public R_Viewformc75(D_asysad doc, VD_asysad vd) {
		super();
		this.vd = vd;
		this.doc = doc;
	}

	public void apply(KernelEvent e) {
		KVisualPage vp = null;
		if (vd.getSelectedForm() instanceof VF_Invoice) {

			vp = (KVisualPage) vd.getSelectedForm().getSelectedPage();
			DS_Invoice supplier = (DS_Invoice) vp.getAttachedDataSet();

			if ((supplier.ds("C75").ds("REF").de("DAT").getContent() != null)
					&& (supplier.ds("C75").ds("REF").de("NBR").getContent() != null)) {

				// seg and add build the empty C75.REF structure first, so that copyFrom has
				// elements to fill.
				DataSet source = new DataSet();
				DataSet c75 = source.seg("C75");
				DataSet ref = c75.seg("REF");
				ref.add("NBR");
				ref.add("DAT");
				source.ds("C75").ds("REF").de("DAT").copyFrom(supplier.ds("C75").ds("REF").de("DAT"));
				source.ds("C75").ds("REF").de("NBR").copyFrom(supplier.ds("C75").ds("REF").de("NBR"));

				TransactionEvent te = doc.applyMiddleEvent(6582, source);

				DataSet dest = te.getResult();
				if (dest == null) {
					KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Value Declaration form not created"));
					return;
				}
				DocumentRead_Item item = (DocumentRead_Item) dest.getContent();
				if (item == null) {
					KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Value Declaration form not created"));
					return;
				}
				DataSet keys = item.getDataSet();
				if (keys == null) {
					KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Value Declaration form not created"));
					return;
				}
				// Only the nested "keys" segment of the returned data set is handed to the binder,
				// not the whole data set.
				KernelEvent evt = new StartOperationEvent("un.asydev " + "Val_declaration", doc, "View", keys.ds("keys"));
				doc.fire(evt);
			}
		}
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}

}
