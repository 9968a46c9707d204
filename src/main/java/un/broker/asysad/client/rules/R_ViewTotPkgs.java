/*
 * Sums the package counts of all items of the declaration that fired the event and shows the total
 * in a message dialog.
 */
package un.broker.asysad.client.rules;

import java.math.BigDecimal;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.swing.KOptionPane;

import un.broker.asysad.C_asysad;
import un.broker.asysad.DS_Itm;
import un.broker.asysad.D_asysad;

public class R_ViewTotPkgs extends Rule implements C_asysad{
    public R_ViewTotPkgs(){

    }
   public void apply( KernelEvent e )
  {
   	D_asysad doc = (D_asysad) e.getSource();
  BigDecimal pkgs = new BigDecimal("0");
  KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");
  for ( int i = 1;i <= itm_sds.countDocuments();i++)
  {
    DS_Itm itm = (DS_Itm) itm_sds.at(i);
    // Blank counts are skipped. The total is printed unformatted, so counts of 3, blank and 2 show
    // "5".
    if(!"".equals(itm.ds("PCK").de("NBR").getString("").trim()))
          pkgs = pkgs.add(new BigDecimal(itm.ds("PCK").de("NBR").getString("").trim()));
  }
  KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Total number pkgs:")+" "+pkgs);
  }
    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
