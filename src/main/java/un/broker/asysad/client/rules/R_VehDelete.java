/*
 * Deletes the vehicle rows selected in the VP_Veh table of the view's selected form from the
 * document's VEHI sub data set. This happens only when the document's operation class is New or
 * Retrieve, and only after the user confirms with OK. Once a selection exists, the VEH/UPD field
 * is cleared; with no selection, the user is told that no item was selected.
 */
package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.VisualForm;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.SubDataSet;
import so.kernel.core.interfaces.DocumentInterface;
import so.swing.KOptionPane;

import un.broker.asysad.C_asysad;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VP_Veh;

public class R_VehDelete extends Rule implements C_asysad {
    private VD_asysad vd;

    public R_VehDelete(VD_asysad vd) {
        this.vd = vd;
    }

    public void apply(KernelEvent e) {
        if (e.getData() instanceof D_asysad) {
            D_asysad doc = (D_asysad) e.getData();
            if (doc.getOperationClassName().equals("New") ||
            		doc.getOperationClassName().equals("Retrieve")) {
      	  		VisualForm vf = vd.getSelectedForm();
      	  		VP_Veh vp = (VP_Veh)vf.getSelectedPage();				
      	  		// Selected table row indices are used directly as positions in VEHI through
      	  		// getAllAt.
      	  		int[] selectedRows = vp.getTable().getSelectedRows();      		      
      				if (selectedRows!=null && selectedRows.length>0) {
      					int answer = KOptionPane.showConfirmDialog( DesktopMain.sharedInstance(), lng( "Please confirm the delete!"),"",KOptionPane.OK_CANCEL_OPTION, KOptionPane.PLAIN_MESSAGE);
      					if (answer == KOptionPane.OK_OPTION) {	
      						// Deletes from the last selected index back to the first, so each
      						// removal does not shift the positions of the rows still to be
      						// deleted, provided the indices are in ascending order.
      						for (int cpt=selectedRows.length-1;cpt>=0;cpt--){
      							SubDataSet itm_sds = (SubDataSet)doc.ds("VEHI");
      							itm_sds.deleteDocument((DocumentInterface)itm_sds.getAllAt(selectedRows[cpt]));
      						}
      					}   
                      	// UPD is cleared whenever rows were selected, even if the user cancelled
                      	// the dialog.
                      	doc.ds("VEH").de("UPD").tryToSetContent(null);
      				} else {
      					KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("No item was selected."));
      				}  
      			}     		
            }                     
    }     
    
    /**
     * Looks up the property text in the "un.asybrk" message bundle through IntlObj.
     */
    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
