/*
 * Tests the item selectivity view opened with a declaration number, item and administration as
 * keys: its fields, the title stripe colour for each selectivity, its locale, and that the
 * criteria operation starts the criteria document with the item's keys and closes the view.
 */
package un.broker.admitmsel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;

import org.junit.jupiter.api.Test;

import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.events.StartOperationEvent;
import so.swing.KOptionPane;
import so.swing.KTitleStripe;
import un.broker.BrokerTest;

class AdmItmSelTest extends BrokerTest<D_AdmItmSel> {

    /** Views the selectivity that administration adm gave to item itm of the declaration nbr (held by the server). */
    void view(String nbr, String itm, String adm) {
        DataSet keys = new DataSet("keys");
        keys.seg("SAD").add("NBR").setString(nbr);
        keys.add("ITM").setString(itm);
        keys.add("ADM").setString(adm);
        open("View", keys);
    }

    /**
     * Background of the first KTitleStripe found in the view; the tests expect red for one
     * selectivity and magenta for another.
     */
    Color stripe() {
        return find(vd, KTitleStripe.class, k -> true).getBackground();
    }

    @Test
    void viewShowsTheSelectivityInItsColour() {
        view("R-1001", "1", "HEALTH");
        assertEquals("AIR01 30049000", field("SAD.CUO") + " " + field("HSC"));
        assertEquals(Color.RED, stripe());
        assertEquals(DesktopMain.currentLocale(), doc.de("LNG").getContent());
        assertEquals(DesktopMain.currentLocale(), vd.getLocale());
        view("R-2002", "3", "ENVIRONMENT");
        assertEquals(Color.MAGENTA, stripe());
    }

    @Test
    void viewCriteriaOpensTheCriteriaOfTheItem() {
        view("R-2002", "2", "HEALTH");
        // Event 1025 here shows no dialog and starts no document, which the assert right after
        // checks.
        fire(doc, 1025);
        assertTrue(KOptionPane.SHOWN.isEmpty() && started.isEmpty());

        // Option 1 is queued for the dialog the operation raises, so the started document is the
        // first one recorded in started.
        answer(1);
        op(264, "View criteria");
        StartOperationEvent s = started.get(0);
        assertEquals("un.asybrk B_Criteria_nonGCF View criteria (blue)", s.getBinder() + " " + s.getOperation());
        DataSet k = s.getKeys();
        // The keys carry year, office, item, administration and date of the item viewed, here item
        // 2 of R-2002 for HEALTH.
        assertEquals("2024 POR02 2 HEALTH 02/04/2024", k.de("YER").getString("") + " " + k.de("CUO").getString("") + " "
                + k.de("ITM").getString("") + " " + k.de("ADM").getString("") + " " + k.de("DAT").getString(""));
        assertTrue(vd.isClosed());
    }
}
