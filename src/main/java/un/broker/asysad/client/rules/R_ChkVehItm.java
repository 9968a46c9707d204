/*
 * Rule that checks each item whose tariff code (HSC NB1 followed by NB2) starts with one of eight
 * 87xx prefixes. For such an item, the first supplementary quantity must be present and must equal
 * the number of VEHI rows whose ITM field holds that item's number. On Retrieve the check is
 * skipped when the registration date falls before the Client.AW.MIGRATE_DATE setting, or when that
 * setting cannot be parsed as dd/MM/yyyy. The first failing item shows a message, consumes the
 * event and stops.
 */
package un.broker.asysad.client.rules;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import so.kernel.client.DesktopMain;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.swing.KOptionPane;
import so.util.DebugOutput;
import so.util.calendar.DateValue;

import un.broker.asysad.DS_Sup;
import un.broker.asysad.D_asysad;
import un.globalConfig.util.GlobalConfigUtilities;

public class R_ChkVehItm extends Rule{

  private D_asysad doc = null;

  public R_ChkVehItm(D_asysad doc){
    this.doc = doc;
  }

  public void apply(KernelEvent e) {

    if(doc.getOperationClassName().equals("Retrieve")){
      String dateMigrationString= GlobalConfigUtilities.getProperty("Client.AW.MIGRATE_DATE");
      DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
      // Today's date is formatted and parsed back so it carries no time of day, matching the day
      // precision of the migration date.
      String regDateString = formatter.format(new DateValue(new Date().getTime()));
    
      Date systemDate,migrationDate=null;
            try {
                   systemDate = formatter.parse(regDateString);
                   migrationDate = formatter.parse(dateMigrationString);
            }
            catch (Exception ex) {
                // If the migration setting cannot be parsed, the whole check is skipped.
                return ;
            }
                
            // Declarations registered before the migration date are not checked
            if(doc.ds("IDE").ds("REG")!=null){
                if(doc.ds("IDE").ds("REG").de("DAT").getContent()!=null){
                    regDateString = formatter.format(new DateValue(((Date)doc.ds("IDE").ds("REG").de("DAT").getContent()).getTime()));
                    try {
                            migrationDate = formatter.parse(dateMigrationString);
                            systemDate = formatter.parse(regDateString);
                    }
                    catch (Exception ex)  {
                            // If parsing fails here, systemDate still holds today's date from
                            // above and is compared instead.
                            DebugOutput.print("Err parsing date");
                    }
                
                    // A declaration registered on the migration day itself is not before it, so it
                    // is still checked.
                    if(systemDate.before(migrationDate))
                        return;
                }
            }

    }

    // For operations other than Retrieve the check always runs.
    KNumberedSubDataSet knsds_itm = (KNumberedSubDataSet)doc.ds("ITM");

    int qty =0;String tar = "";
    for(int i=1;i<=knsds_itm.countDocuments();i++){

      tar = knsds_itm.at(i).ds("TAR").ds("HSC").de("NB1").getContentString() +
                 knsds_itm.at(i).ds("TAR").ds("HSC").de("NB2").getContentString();

      // Prefixes 8701 to 8706, 8710 and 8711 are checked; 8707 to 8709 are not.
      if(tar.startsWith("8701") || tar.startsWith("8702") ||
         tar.startsWith("8703") || tar.startsWith("8704") ||
         tar.startsWith("8705") || tar.startsWith("8706") ||
         tar.startsWith("8710") || tar.startsWith("8711")){


        KNumberedSubDataSet sup_knsds = (KNumberedSubDataSet)knsds_itm.at(i).ds("TAR").ds("SUP");

        // Only the first supplementary unit row is read.
        DS_Sup sup = ((DS_Sup)sup_knsds.at(1));

        if(sup.de("QTY").getContent()==null || sup.de("QTY").getString().equals("")){
          KOptionPane.showMessageDialog(
                 DesktopMain.sharedInstance(),
                 "Quantity for item "+i+" required");
            e.consume();
          return;
        }

        // The quantity is parsed as a double and truncated toward zero, so "3.7" counts as 3
        // vehicles.
        qty = (int)Double.parseDouble(sup.de("QTY").getContent().toString());
        int count=0;
        KNumberedSubDataSet knsds_veh = (KNumberedSubDataSet)doc.ds("VEHI");

        for(int j=1;j<=knsds_veh.countDocuments();j++){
          // Each vehicle row's ITM field holds the item number it belongs to; a row without one
          // belongs to no item.
          int veh_itm = knsds_veh.at(j).de("ITM").getInt(0);
          if(veh_itm == i)
            count++;
        }

        // Example: item 2 with quantity 3 needs exactly three VEHI rows whose ITM is 2; two or
        // four rows fail.
        if(count != qty){
          KOptionPane.showMessageDialog(
                 DesktopMain.sharedInstance(),
                 "Quantity of vehicles for item "+i+" does not match quantity entered in vehicle tab");
            e.consume();
          return;

        }

      }
    }
  }
}
