/*
 * Deletes the supplier attached to the page currently shown in the view's selected form. apply
 * accepts the event only when its data is the document bound to the view. It reads the supplier
 * name and asks for confirmation only when there is one. doDelete does no removal itself: it fires
 * event code 9026 on the document, with the supplier as data, for that document's listeners to act
 * on.
 */
package un.broker.asysad.client.rules;

import java.text.MessageFormat;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.KVisualFormWithNumberedPages;
import so.kernel.client.KVisualPage;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.swing.KOptionPane;
import so.util.DebugOutput;

import un.broker.asysad.C_asysad;
import un.broker.asysad.DS_Invoice;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;

public class R_SupplierDelete extends Rule implements C_asysad {
    private VD_asysad vd;

    public R_SupplierDelete(VD_asysad vd) {
        this.vd = vd;
    }

    public void apply(KernelEvent e) {
        if (e.getData() instanceof D_asysad) {
            D_asysad sad = (D_asysad) e.getData();

            // The event data must be the view's own document; any other document is logged as an
            // error and left untouched.
            if (sad != vd.getDocument()) {
                DebugOutput.error("The rule has been added to a doc that is not attached to given skin");

                return;
            }
                
  		    KVisualFormWithNumberedPages vf = (KVisualFormWithNumberedPages) vd.getSelectedForm();
	        KVisualPage vp = (KVisualPage)vf.getSelectedPage();	
            DS_Invoice supplier = (DS_Invoice)vp.getAttachedDataSet();
            
            // A page with no attached data set means there is nothing to delete.
            if(supplier == null){
            	return;
            }

            String supplier_name = supplier.ds("INV").ds("SPL").de("NAM").getContentString();

            // A null or empty supplier name skips the dialog and deletes at once.
            if ((supplier_name == null) || supplier_name.equals("")) {
                doDelete(sad, supplier);

                return;
            }

            MessageFormat formater = new MessageFormat(lng("Do you want to delete the supplier, {0}?"));
            int answer = KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), formater.format(new Object[] { supplier_name }), lng("Confirmation"), KOptionPane.YES_NO_OPTION, KOptionPane.QUESTION_MESSAGE, null);
            
            // Only a YES answer deletes; any other answer leaves the supplier in place.
            if (answer == KOptionPane.YES_OPTION) {
                doDelete(sad, supplier);
            }
        }
    }

    private void doDelete(D_asysad sad, DS_Invoice supplier) {
        sad.fire(new KernelEvent(supplier, 9026));
    }
    
    /**
     * Looks up the property text in the "un.asybrk" message bundle through IntlObj.
     */
    public static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
