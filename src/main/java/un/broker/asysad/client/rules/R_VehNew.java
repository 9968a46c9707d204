/*
 * Validates the vehicle entry fields in the "VEH" data set, then either appends them as a new
 * vehicle to the "VEHI" list or writes them back over the list row selected in the vehicle page.
 * The add path is taken while the "UPD" entry is empty. R_VehRetrieve sets "UPD" to "Y" after
 * loading a row into the entry fields, which sends the next apply down the update path, and the
 * update path clears it again. Both paths refuse a chassis, engine or VIN number that is already
 * in the list, through check or checkUpdate. Both then turn the list index held by the condition,
 * brand, type and colour fields into the text from the matching arrays before storing. A failed
 * check shows an error dialog and consumes the event before any data is changed.
 */
package un.broker.asysad.client.rules;

import java.util.Enumeration;
import java.util.Objects;

import javax.swing.JOptionPane;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.VisualForm;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.SubDataSet;
import so.swing.KOptionPane;

import un.broker.asysad.C_asysad;
import un.broker.asysad.DS_Veh;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VP_Veh;

/**
 * Holds the document and view it was built with. The add path works on doc, while the update path
 * takes its document from the event and the table selection from vd.
 */
public class R_VehNew extends Rule implements C_asysad {

      /**
       * Document whose "VEH" entry fields and "VEHI" list the add path reads and writes; in the
       * update branch a local taken from the event hides this field.
       */
      private D_asysad doc;
      /**
       * Source of the selected form and page, from which the update path reads the selected table
       * rows.
       */
      private VD_asysad vd;

      public R_VehNew(D_asysad doc, VD_asysad vd) {
            this.doc = doc;
            this.vd = vd;
      }

      public void apply(KernelEvent e) {

            // The required-field checks run in this fixed order for both the add and the update
            // path. The first empty field shows its message, consumes the event and returns, so at
            // most one error appears per call and nothing has been written yet.
            if (doc.ds("VEH").de("ITM").getContent() == null || doc.ds("VEH").de("ITM").getString("").equals("")) {
                  KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), "Item number required", lng ("Item List"), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
                  e.consume();
                  return; //item number required
            } else if (doc.ds("VEH").de("ENG").getContent() == null || doc.ds("VEH").de("ENG").getString("").equals("")) {
                  KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), "Engine number required", lng ("Item List"), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
                  e.consume();
                  return; //engine number required
            } else if ((doc.ds("VEH").de("CHS").getContent() == null || doc.ds("VEH").de("CHS").getString("").equals("")) && (doc.ds("VEH").de("VIN").getContent() == null || doc.ds("VEH").de("VIN").getString("").equals(""))) {
                  // Reached only when chassis and VIN are both empty; either one on its own
                  // satisfies this check.
                  KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), "Chassis number or VIN required", lng ("Item List"), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
                  e.consume();
                  return; //chassis or vin required
            } else if (doc.ds("VEH").de("STG").getContent() == null || doc.ds("VEH").de("STG").getString("").equals("")) {
                  KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), "Seating capacity required", lng ("Item List"), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
                  e.consume();
                  return; //seating capacity required
            } else if (doc.ds("VEH").de("TON").getContent() == null || doc.ds("VEH").de("TON").getString("").equals("")) {
                  KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), "Tonnage required", lng ("Item List"), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
                  e.consume();
                  return; //tonnage required
            } else if (doc.ds("VEH").de("CC").getContent() == null || doc.ds("VEH").de("CC").getString("").equals("")) {
                  KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), "Vehicle CC required", lng ("Item List"), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
                  e.consume();
                  return; //cc required
            } else if (doc.ds("VEH").de("YER").getContent() == null || doc.ds("VEH").de("YER").getString("").equals("")) {
                  KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), "Year of manufacture required", lng ("Item List"), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
                  e.consume();
                  return; //year of manuf required
            } else if (doc.ds("VEH").de("CND").getContent() == null || doc.ds("VEH").de("CND").getString("").equals("") || doc.ds("VEH").de("CND").getString("").equals("0")) {
                  // For condition, brand, type and colour the content is a list index, so "0"
                  // counts as missing as well as empty. R_VehRetrieve also yields 0 for a stored
                  // text it can't find, so such a row can't be saved until a value is picked
                  // again.
                  KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), "Vehicle condition required", lng ("Item List"), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
                  e.consume();
                  return; //condition required
            } else if (doc.ds("VEH").de("BRN").getContent() == null || doc.ds("VEH").de("BRN").getString("").equals("") || doc.ds("VEH").de("BRN").getString("").equals("0")) {
                  KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), "Vehicle brand required", lng ("Item List"), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
                  e.consume();
                  return; //brand required
            } else if (doc.ds("VEH").de("TYP").getContent() == null || doc.ds("VEH").de("TYP").getString("").equals("") || doc.ds("VEH").de("TYP").getString("").equals("0")) {
                  KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), "Vehicle type required", lng ("Item List"), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
                  e.consume();
                  return; //type required
            } else if (doc.ds("VEH").de("COL").getContent() == null || doc.ds("VEH").de("COL").getString("").equals("") || doc.ds("VEH").de("COL").getString("").equals("0")) {
                  KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), "Vehicle colour required", lng ("Item List"), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
                  e.consume();
                  return; //colour required
            } else if (doc.ds("VEH").de("UPD").getContent() == null && doc.ds("VEH").de("UPD").getString("").equals("")) {             
                        // The add path is taken when UPD is empty, so the entry fields describe a
                        // vehicle that isn't yet in the list. The entry set and the list are
                        // fetched once here and used both for the duplicate check and to build the
                        // new row.
                        DataSet tmp_veh = doc.ds("VEH");                        
                        SubDataSet sds_veh = (SubDataSet) doc.ds("VEHI");

                        // check compares the entry against every row already in the list, so a new
                        // vehicle that shares a chassis, engine or VIN number with any of them is
                        // refused before anything is written.
                        Object message = check(sds_veh, tmp_veh);
                        if (message != null) {
                              KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), message, lng ("Item List"), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
                              e.consume();
                              return;
                        }
 
                        // The validation above already rejected empty and "0", so this test holds
                        // here. The content must be a decimal index into veh_conditions: for
                        // example "2" is replaced by veh_conditions[2], and from then on the field
                        // holds the text, not the index. Non-numeric content would make
                        // Integer.parseInt throw NumberFormatException.
                        if (doc.ds("VEH").de("CND").getContent() != null && !doc.ds("VEH").de("CND").getString("").equals("") && !doc.ds("VEH").de("CND").getString("").equals("0")) {
                              String index = doc.ds("VEH").de("CND").getContentString();
                              String value = veh_conditions[Integer.parseInt(index)];
                              doc.ds("VEH").de("CND").tryToSetContent(value);
                        }

                        // Same index-to-text swap for the brand, using veh_brands.
                        if (doc.ds("VEH").de("BRN").getContent() != null && !doc.ds("VEH").de("BRN").getString("").equals("") && !doc.ds("VEH").de("BRN").getString("").equals("0")) {
                              String index = doc.ds("VEH").de("BRN").getContentString();
                              String value = veh_brands[Integer.parseInt(index)];
                              doc.ds("VEH").de("BRN").tryToSetContent(value);
                        }

                        // Same swap for the type, using veh_types.
                        if (doc.ds("VEH").de("TYP").getContent() != null && !doc.ds("VEH").de("TYP").getString("").equals("") && !doc.ds("VEH").de("TYP").getString("").equals("0")) {
                              String index = doc.ds("VEH").de("TYP").getContentString();
                              String value = veh_types[Integer.parseInt(index)];
                              doc.ds("VEH").de("TYP").tryToSetContent(value);
                        }

                        // Same swap for the colour, using veh_colours.
                        if (doc.ds("VEH").de("COL").getContent() != null && !doc.ds("VEH").de("COL").getString("").equals("") && !doc.ds("VEH").de("COL").getString("").equals("0")) {
                              String index = doc.ds("VEH").de("COL").getContentString();
                              String value = veh_colours[Integer.parseInt(index)];
                              doc.ds("VEH").de("COL").tryToSetContent(value);
                        }                  

                        
                        // The swaps have to come before this copy, so that fillVeh carries the
                        // text values into the new row. The row is created by the list itself and
                        // is added only after it has been filled.
                        DS_Veh new_veh = (DS_Veh)sds_veh.createDocument();
                        D_asysad.fillVeh(tmp_veh, new_veh);
                        sds_veh.addDocument(new_veh);
                        D_asysad.fillVeh(null, tmp_veh);                       
            } else if (e.getData() instanceof D_asysad) {

                  // The update path, taken when UPD holds a value, as R_VehRetrieve sets it. If
                  // the event carries no D_asysad, nothing happens at all. This local doc hides
                  // the field of the same name for the rest of the branch.
                  D_asysad doc = (D_asysad) e.getData();

                  VisualForm vf = vd.getSelectedForm();
                  VP_Veh vp = (VP_Veh) vf.getSelectedPage();
                  int[] selectedRows = vp.getTable().getSelectedRows();

                  if (selectedRows != null && selectedRows.length > 0) {
                        // With several rows selected, only the last entry of the selection array
                        // is used; for example, selection {1, 4, 6} updates row 6.
                        int update_row = selectedRows.length - 1;

                        SubDataSet itm_sds = (SubDataSet) doc.ds("VEHI");
                        // The table's row index is used directly as a position in the VEHI list,
                        // so the code depends on the table listing rows in list order.
                        DataSet item = (DataSet) itm_sds.getAllAt(selectedRows[update_row]);

                        // Duplicates are checked only when chassis, VIN or engine differs from the
                        // selected row. An update that changes only other fields skips the check,
                        // so the row is never reported as a duplicate of itself.
                        if (!Objects.equals(item.ds("normal").de("CHS").getContent(), doc.ds("VEH").de("CHS").getContent()) || !Objects.equals(item.ds("normal").de("VIN").getContent(), doc.ds("VEH").de("VIN").getContent()) || !Objects.equals(item.ds("normal").de("ENG").getContent(), doc.ds("VEH").de("ENG").getContent())) {
                        
                              // Each changed field adds its flag to test, so every changed field is
                              // checked for duplicates. An emptied field is never checked, and 0
                              // means no check at all.
                              int test = 0;

                              if (doc.ds("VEH").de("CHS").getContent() != null && !doc.ds("VEH").de("CHS").getString().equals("") && !Objects.equals(item.ds("normal").de("CHS").getContent(), doc.ds("VEH").de("CHS").getContent())) {
                                    test |= 1;
                              }
                              if (doc.ds("VEH").de("ENG").getContent() != null && !doc.ds("VEH").de("ENG").getString().equals("") && !Objects.equals(item.ds("normal").de("ENG").getContent(), doc.ds("VEH").de("ENG").getContent())) {
                                    test |= 2;
                              }
                              if (doc.ds("VEH").de("VIN").getContent() != null && !doc.ds("VEH").de("VIN").getString().equals("") && !Objects.equals(item.ds("normal").de("VIN").getContent(), doc.ds("VEH").de("VIN").getContent())) {
                                    test |= 4;
                              }                  
                  
                              DataSet tmp_veh = doc.ds("VEH");
                              SubDataSet sds_veh = (SubDataSet) doc.ds("VEHI");
                              // Each flag is set only for a value that differs from the selected
                              // row, so that row can't match on a flagged field. Only other rows
                              // can cause a refusal.
                              Object message = checkUpdate(sds_veh, tmp_veh, test);
                              if (message != null) {
                                    KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), message, lng ("Item List"), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
                                    e.consume();
                                    return;
                              }                  
                        }

                        // Same index-to-text swap as on the add path, so the selected row receives
                        // text values. The required checks also ran for this path, so each of
                        // these tests holds.
                        if (doc.ds("VEH").de("CND").getContent() != null && !doc.ds("VEH").de("CND").getString("").equals("") && !doc.ds("VEH").de("CND").getString("").equals("0")) {
                              String index = doc.ds("VEH").de("CND").getContentString();
                              String value = veh_conditions[Integer.parseInt(index)];
                              doc.ds("VEH").de("CND").tryToSetContent(value);
                        }

                        if (doc.ds("VEH").de("BRN").getContent() != null && !doc.ds("VEH").de("BRN").getString("").equals("") && !doc.ds("VEH").de("BRN").getString("").equals("0")) {
                              String index = doc.ds("VEH").de("BRN").getContentString();
                              String value = veh_brands[Integer.parseInt(index)];
                              doc.ds("VEH").de("BRN").tryToSetContent(value);
                        }

                        if (doc.ds("VEH").de("TYP").getContent() != null && !doc.ds("VEH").de("TYP").getString("").equals("") && !doc.ds("VEH").de("TYP").getString("").equals("0")) {
                              String index = doc.ds("VEH").de("TYP").getContentString();
                              String value = veh_types[Integer.parseInt(index)];
                              doc.ds("VEH").de("TYP").tryToSetContent(value);
                        }

                        if (doc.ds("VEH").de("COL").getContent() != null && !doc.ds("VEH").de("COL").getString("").equals("") && !doc.ds("VEH").de("COL").getString("").equals("0")) {
                              String index = doc.ds("VEH").de("COL").getContentString();
                              String value = veh_colours[Integer.parseInt(index)];
                              doc.ds("VEH").de("COL").tryToSetContent(value);
                        }                  

                        // Copies the entry fields into the selected row's "normal" set one by one.
                        // AGE, which R_VehRetrieve loads, is not among them, and UPD never reaches
                        // the row.
                        item.ds("normal").de("ITM").tryToSetContent(doc.ds("VEH").de("ITM").getContent());                                                                  
                        item.ds("normal").de("TAR").tryToSetContent(doc.ds("VEH").de("TAR").getContent());                                                                  
                        item.ds("normal").de("BRN").tryToSetContent(doc.ds("VEH").de("BRN").getContent());                                                                  
                        item.ds("normal").de("TYP").tryToSetContent(doc.ds("VEH").de("TYP").getContent());                                                                  
                        item.ds("normal").de("COL").tryToSetContent(doc.ds("VEH").de("COL").getContent());                                                                  
                        item.ds("normal").de("STG").tryToSetContent(doc.ds("VEH").de("STG").getContent());                                                                  
                        item.ds("normal").de("TON").tryToSetContent(doc.ds("VEH").de("TON").getContent());                                                                 
                        item.ds("normal").de("MIL").tryToSetContent(doc.ds("VEH").de("MIL").getContent());                                                                  
                        item.ds("normal").de("CND").tryToSetContent(doc.ds("VEH").de("CND").getContent());                                                                  
                        item.ds("normal").de("YER").tryToSetContent(doc.ds("VEH").de("YER").getContent());                                                                  
                        item.ds("normal").de("CHS").tryToSetContent(doc.ds("VEH").de("CHS").getContent());                                                                  
                        item.ds("normal").de("ENG").tryToSetContent(doc.ds("VEH").de("ENG").getContent());                                                                  
                        item.ds("normal").de("VIN").tryToSetContent(doc.ds("VEH").de("VIN").getContent());                                                                  
                        item.ds("normal").de("PIC").tryToSetContent(doc.ds("VEH").de("PIC").getContent());                                                                  
                        item.ds("normal").de("COD").tryToSetContent(doc.ds("VEH").de("COD").getContent());                                                                  
                        item.ds("normal").de("INF").tryToSetContent(doc.ds("VEH").de("INF").getContent());                                                                  
                        item.ds("normal").de("CC").tryToSetContent(doc.ds("VEH").de("CC").getContent());                                                                  
                        item.ds("normal").de("ORG").tryToSetContent(doc.ds("VEH").de("ORG").getContent());                                                                  
                        // set user doc entries to null                        
                        doc.ds("VEH").de("BRN").tryToSetContent(null);
                        doc.ds("VEH").de("CHS").tryToSetContent(null);
                        doc.ds("VEH").de("ORG").tryToSetContent(null);
                        doc.ds("VEH").de("ENG").tryToSetContent(null);
                        doc.ds("VEH").de("COL").tryToSetContent(null);
                        doc.ds("VEH").de("CC").tryToSetContent(null);
                        doc.ds("VEH").de("INF").tryToSetContent(null);
                        doc.ds("VEH").de("YER").tryToSetContent(null);
                        doc.ds("VEH").de("TAR").tryToSetContent(null);
                        doc.ds("VEH").de("ITM").tryToSetContent(null);
                        doc.ds("VEH").de("VIN").tryToSetContent(null);
                        doc.ds("VEH").de("TYP").tryToSetContent(null);
                        doc.ds("VEH").de("CND").tryToSetContent(null);
                        doc.ds("VEH").de("TON").tryToSetContent(null);
                        doc.ds("VEH").de("STG").tryToSetContent(null);
                        doc.ds("VEH").de("AGE").tryToSetContent(null);
                        doc.ds("VEH").de("PIC").tryToSetContent(null);
                        doc.ds("VEH").de("MIL").tryToSetContent(null);
                        doc.ds("VEH").de("COD").tryToSetContent(null);
                        doc.ds("VEH").de("INF").tryToSetContent(null);
                        // UPD is cleared along with the rest, so the next apply takes the add path
                        // unless R_VehRetrieve loads a row again.
                        doc.ds("VEH").de("UPD").tryToSetContent(null);
                  } else {
                        // With no row selected, nothing is compared or written, and the entry
                        // fields and UPD keep their values.
                        KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("No item was selected."));
                  }
            }

      }

      /**
       * Scans every row of the list and returns the message for the first clash found, or null
       * when the list is empty or nothing matches. Within each row, chassis is tested first, then
       * engine, then VIN, and the loop stops at the first hit.
       */
      protected String check(SubDataSet sds_veh, DataSet tmp_veh) {
            String message = null;
            Object chs = tmp_veh.de("CHS").getContent();
            Object vin = tmp_veh.de("VIN").getContent();
            Object eng = tmp_veh.de("ENG").getContent();

            Enumeration enume = sds_veh.getAllElements();
            DataSet veh_itm;

            while (enume.hasMoreElements()) {
                  veh_itm = (DataSet) enume.nextElement();
                  // Chassis is compared only when the entry has one, so an entry without a chassis
                  // number never clashes with rows that also lack one.
                  if ((chs != null) && !chs.equals("") && chs.equals(veh_itm.de("CHS").getContent())) {
                        message = lng ("The chassis number already exists in the list");
                        break;
                  }
                  // Engine has no null test because apply calls this only after the engine number
                  // has passed its required check, so eng is non-null here.
                  if (eng.equals(veh_itm.de("ENG").getContent())) {
                        message = lng ("The engine number already exists in the list");
                        break;
                  }
                  // Like chassis, VIN is optional, so an empty VIN never counts as a clash.
                  if ((vin != null) && !vin.equals("") && vin.equals(veh_itm.de("VIN").getContent())) {
                        message = lng ("The VIN number already exists in the list");
                        break;
                  }
            }
            return message;
      }
      
      /**
       * Same scan as check, but limited to the fields whose flags are in test: 1 is chassis, 2 is
       * engine, 4 is VIN. With no flag it returns null.
       */
      protected String checkUpdate(SubDataSet sds_veh, DataSet tmp_veh, int test) {
            String message = null;
            Object chs = tmp_veh.de("CHS").getContent();
            Object vin = tmp_veh.de("VIN").getContent();
            Object eng = tmp_veh.de("ENG").getContent();

            Enumeration enume = sds_veh.getAllElements();
            DataSet veh_itm;

            while (enume.hasMoreElements()) {
                  veh_itm = (DataSet) enume.nextElement();
                  // Each comparison also requires its flag; for example, test 5 (flags 1 and 4)
                  // compares chassis and VIN but skips engine.
                  if ((test & 1) != 0 && (chs != null) && !chs.equals("") && chs.equals(veh_itm.de("CHS").getContent())) {
                        message = lng ("The chassis number already exists in the list");
                        break;
                  }
                  // apply sets flag 2 only for a non-empty engine number, which keeps eng non-null
                  // whenever it's dereferenced here.
                  if ((test & 2) != 0 && eng.equals(veh_itm.de("ENG").getContent())) {
                        message = lng ("The engine number already exists in the list");
                        break;
                  }
                  if ((test & 4) != 0 && (vin != null) && !vin.equals("") && vin.equals(veh_itm.de("VIN").getContent())) {
                        message = lng ("The VIN number already exists in the list");
                        break;
                  }
            }
            return message;
      }
      
  /**
   * Every message and dialog title built through this uses the one "un.asybrk" bundle. The
   * required-field texts in apply are passed as literals, and only their title goes through here.
   */
  private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
  }

}
