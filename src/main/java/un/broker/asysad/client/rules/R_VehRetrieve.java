/*
 * Loads the vehicle row selected in the vehicle page's table into the "VEH" entry fields so it can
 * be edited, then marks the entry as an update by setting "UPD" to "Y". That flag makes the next
 * apply of R_VehNew write the entry back over the selected row instead of adding a new one. Brand,
 * colour, type and condition are stored in the row as text and are turned back into their list
 * index with arrayIndex, the reverse of the swap R_VehNew makes.
 */
package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.VisualForm;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.SubDataSet;
import so.swing.KOptionPane;

import un.broker.asysad.C_asysad;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VP_Veh;

public class R_VehRetrieve extends Rule implements C_asysad {

      private VD_asysad vd;

      public R_VehRetrieve(VD_asysad vd) {
            this.vd = vd;
      }

      public void apply(KernelEvent e) {

            if (e.getData() instanceof D_asysad) {

                  D_asysad doc = (D_asysad) e.getData();

                  VisualForm vf = vd.getSelectedForm();
                  VP_Veh vp = (VP_Veh) vf.getSelectedPage();
                  int[] selectedRows = vp.getTable().getSelectedRows();

                  if (selectedRows != null && selectedRows.length > 0) {
                        // As in R_VehNew, the last entry of the selection array picks the row, so
                        // both rules act on the same row as long as the selection doesn't change
                        // between them.
                        int update_row = selectedRows.length - 1;

                        SubDataSet itm_sds = (SubDataSet) doc.ds("VEHI");
                        DataSet item = (DataSet) itm_sds.getAllAt(selectedRows[update_row]);

                        // arrayIndex returns an int, which becomes the field's content in place of
                        // the stored text.
                        doc.ds("VEH").de("BRN").tryToSetContent(arrayIndex(item.ds("normal").de("BRN").getContentString(), veh_brands));
                        doc.ds("VEH").de("CHS").tryToSetContent(item.ds("normal").de("CHS").getContent());
                        doc.ds("VEH").de("ORG").tryToSetContent(item.ds("normal").de("ORG").getContent());
                        doc.ds("VEH").de("ENG").tryToSetContent(item.ds("normal").de("ENG").getContent());
                        doc.ds("VEH").de("COL").tryToSetContent(arrayIndex(item.ds("normal").de("COL").getContentString(), veh_colours));
                        doc.ds("VEH").de("CC").tryToSetContent(item.ds("normal").de("CC").getContent());
                        doc.ds("VEH").de("INF").tryToSetContent(item.ds("normal").de("INF").getContent());
                        doc.ds("VEH").de("YER").tryToSetContent(item.ds("normal").de("YER").getContent());
                        doc.ds("VEH").de("TAR").tryToSetContent(item.ds("normal").de("TAR").getContent());
                        doc.ds("VEH").de("ITM").tryToSetContent(item.ds("normal").de("ITM").getContent());
                        doc.ds("VEH").de("VIN").tryToSetContent(item.ds("normal").de("VIN").getContent());
                        doc.ds("VEH").de("TYP").tryToSetContent(arrayIndex(item.ds("normal").de("TYP").getContentString(), veh_types));
                        doc.ds("VEH").de("CND").tryToSetContent(arrayIndex(item.ds("normal").de("CND").getContentString(), veh_conditions));
                        doc.ds("VEH").de("STG").tryToSetContent(item.ds("normal").de("STG").getContent());
                        doc.ds("VEH").de("TON").tryToSetContent(item.ds("normal").de("TON").getContent());
                        doc.ds("VEH").de("AGE").tryToSetContent(item.ds("normal").de("AGE").getContent());
                        doc.ds("VEH").de("PIC").tryToSetContent(item.ds("normal").de("PIC").getContent());
                        doc.ds("VEH").de("MIL").tryToSetContent(item.ds("normal").de("MIL").getContent()); 
                        doc.ds("VEH").de("COD").tryToSetContent(item.ds("normal").de("COD").getContent());                       
                        
                        // Any non-null UPD sends R_VehNew's next apply down its update path.
                        doc.ds("VEH").de("UPD").tryToSetContent("Y");
                  } else {
                        KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("No item was selected."));
                  }
            }
      }

      /**
       * Returns the position of value in array, or 0 when value is null, empty or absent. For
       * example, a stored colour missing from veh_colours loads as 0, which R_VehNew then rejects
       * as a missing colour. A match at index 0 also returns 0, the same as not found.
       */
      private static int arrayIndex(String value, String[] array) {
            if ((value == null) || value.equals("")) {
                  return 0;
            }
            for (int i = 0; i < array.length; i++) {
                  if (array[i].equals(value)) {
                        return i;
                  }
            }
            return 0;
      }

      private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
      }
}
