/*
 * Adds up the gross and net mass of all items of the declaration that fired the event. Both totals
 * are shown in one message dialog, each formatted with its own numeric format.
 */
package un.broker.asysad.client.rules;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.swing.KOptionPane;

import un.broker.asysad.DS_Itm;
import un.broker.asysad.D_asysad;
import un.kernel.client.FormatDictionary;
import un.kernel.util.AWUtil;

/**
 * Rule to get the total gross and net mass of a SAD form
 */
public class R_ViewTotMass extends Rule {

    public void apply(KernelEvent e) {
        // The document is taken from the event source, so the event must come from a D_asysad.
        D_asysad doc = (D_asysad) e.getSource();
        BigDecimal grsMass = new BigDecimal("0");
        BigDecimal netMass = new BigDecimal("0");
        String totGrsMass;
        String totNetMass;
        KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");
        DecimalFormat grsFormat = FormatDictionary.getInstance().getNumericFormat("WGT");
        DecimalFormat netFormat = FormatDictionary.getInstance().getNumericFormat("NETMASS");
        // Items are numbered from 1 to countDocuments inclusive. Blank values are skipped, so
        // gross masses of 12.5, blank and 3 give 15.5, and a declaration without items shows zero.
        for (int i = 1; i <= itm_sds.countDocuments(); i++) {
            DS_Itm itm = (DS_Itm) itm_sds.at(i);
            if (!"".equals(itm.ds("VIT").ds("WGT").de("GRS").getString("").trim())) {
                grsMass = grsMass.add(new BigDecimal(itm.ds("VIT").ds("WGT").de("GRS").getString("").trim()));
            }
            if (!"".equals(itm.ds("VIT").ds("WGT").de("NET").getString("").trim())) {
                netMass = netMass.add(new BigDecimal(itm.ds("VIT").ds("WGT").de("NET").getString("").trim()));
            }
        }
        // The sums are kept exact in BigDecimal and converted to double only for formatting with
        // the WGT and NETMASS formats.
        totGrsMass = AWUtil.formatDoubleToString(grsMass.doubleValue(), grsFormat);
        totNetMass = AWUtil.formatDoubleToString(netMass.doubleValue(), netFormat);
        KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Total gross mass:") + " " +
                                      totGrsMass + "\n" + lng("Total net mass:") + " " + totNetMass);
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
