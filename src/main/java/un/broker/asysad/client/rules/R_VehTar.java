/*
 * Checks the item number typed into the vehicle section against the declaration's items. When that
 * item's tariff code denotes a vehicle, it copies the code into the vehicle section. The
 * configured NP count decides whether one or both tariff parts must be filled. Each rejection
 * shows a message and clears VEH.ITM, but only the out-of-range and non-vehicle cases also consume
 * the event.
 */
package un.broker.asysad.client.rules;

import so.kernel.client.DesktopMain;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.swing.KOptionPane;

import un.broker.asysad.C_asysad;
import un.broker.asysad.D_asysad;
import un.globalConfig.util.GlobalConfigUtilities;

public class R_VehTar extends Rule implements C_asysad {
    private D_asysad doc;

    public R_VehTar(D_asysad doc) {
        this.doc = doc;
    }

    @Override
    public void apply(KernelEvent e) {
        String np = GlobalConfigUtilities.getProperty("Client.tar.config.NP").trim();
        int intNp = Integer.parseInt(np);
        // The expected tariff length is eight digits plus NP more. For example, NP of 2 gives 10,
        // so both NB1 and NB2 are required, while NP of 0 gives 8 and only NB1 is checked. A
        // negative NP gives less than 8, and neither emptiness check applies.
        int tarLen = intNp + 8;

        if (doc.ds("VEH").de("ITM").getContent() != null && !doc.ds("VEH").de("ITM").getString("").trim().equals("")) {
            int veh_itm = Integer.parseInt(doc.ds("VEH").de("ITM").getContentString());
            KNumberedSubDataSet knsds_itm = (KNumberedSubDataSet) doc.ds("ITM");
            // Items are numbered from 1, so a value of 0, a negative value or one above the item
            // count goes to the "not on SAD" branch.
            if (veh_itm <= knsds_itm.countDocuments() && veh_itm > 0) {


                if (tarLen > 8 && (knsds_itm.at(veh_itm).ds("TAR").ds("HSC").de("NB1").getContent() == null || knsds_itm.at(veh_itm).ds("TAR").ds("HSC").de("NB1").getString().equals("") || knsds_itm.at(veh_itm).ds("TAR").ds("HSC").de("NB2").getContent() == null || knsds_itm.at(veh_itm).ds("TAR").ds("HSC").de("NB2").getString().equals(""))) {
                    KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), "Please verify tariff number on SAD for item!");
                    doc.ds("VEH").de("ITM").tryToSetContent(null);
                    return;
                } else if (tarLen == 8 && (knsds_itm.at(veh_itm).ds("TAR").ds("HSC").de("NB1").getContent() == null || knsds_itm.at(veh_itm).ds("TAR").ds("HSC").de("NB1").getString("").trim().equals(""))) {
                    KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), "Please verify tariff number on SAD for item!");
                    doc.ds("VEH").de("ITM").tryToSetContent(null);
                    return;
                }

                // Both parts are trimmed and joined, so NB1 "870321" and NB2 "10" give "87032110";
                // with an empty NB2 the code is NB1 alone.
                String tar = knsds_itm.at(veh_itm).ds("TAR").ds("HSC").de("NB1").getString("").trim() + knsds_itm.at(veh_itm).ds("TAR").ds("HSC").de("NB2").getString("").trim();

                // A code counts as a vehicle only when its first four digits are 8701 to 8706,
                // 8710 or 8711.
                if (!(tar.startsWith("8701") || (tar.startsWith("8702")) || (tar.startsWith("8703")) || tar.startsWith("8704") || (tar.startsWith("8705")) || (tar.startsWith("8706")) || tar.startsWith("8710") || tar.startsWith("8711"))) {
                    KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), "Item is not a vehicle");
                    doc.ds("VEH").de("ITM").tryToSetContent(null);
                    e.consume();
                    return;
                } else {
                    doc.ds("VEH").de("TAR").tryToSetContent(tar);
                    return;
                }

            } else {
                KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), "Item number is not on SAD");
                doc.ds("VEH").de("ITM").tryToSetContent(null);
                e.consume();
                return;
            }
        } else {
            // A blank item number is normalised to null without a message and without consuming
            // the event.
            doc.ds("VEH").de("ITM").tryToSetContent(null);
            return;
        }
    }
}
