/*
 * Checks that DEC.EXP.NDA is DEC.EXP.DAT plus the DLY.EXT delay in whole calendar days, recomputed
 * when the expiry date changes.
 */
package un.broker.whsextdelay;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.TimeZone;

import org.junit.jupiter.api.Test;

import un.broker.BrokerTest;

class WhsExtDelayTest extends BrokerTest<D_WhsExtDelay> {

    @Test
    void daysGiveTheNewExpiryDateInWholeDaysAlsoWhenTheExpiryDateChanges() {
        TimeZone zone = TimeZone.getDefault();
        // Paris leaves summer time within the 30 days after 15/10/2025, so adding 30 × 24 hours
        // would stop on 13/11 at 23:00.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        try {
            open("New", null);
            doc.ds("DEC").ds("EXP").de("DAT").tryToSetContent("15/10/2025");
            doc.ds("DLY").de("EXT").tryToSetContent("30");
            assertEquals("14/11/2025", field("DEC.EXP.NDA")); // across the change from summer time
            doc.ds("DEC").ds("EXP").de("DAT").tryToSetContent("20/12/2024");
            assertEquals("19/01/2025", field("DEC.EXP.NDA"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
