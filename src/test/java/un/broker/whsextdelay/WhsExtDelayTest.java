package un.broker.whsextdelay;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.TimeZone;

import org.junit.jupiter.api.Test;

import so.kernel.client.DesktopMain;

class WhsExtDelayTest {

    private static D_WhsExtDelay open() {
        return (D_WhsExtDelay) DesktopMain.open(D_WhsExtDelay.class.getName(), "New", null).getDocument();
    }

    @Test
    void daysGiveTheNewExpiryDateAlsoWhenTheExpiryDateChanges() {
        D_WhsExtDelay doc = open();
        doc.ds("DEC").ds("EXP").de("DAT").tryToSetContent("15/01/2025");
        doc.ds("DLY").de("EXT").tryToSetContent("20");
        assertEquals("04/02/2025", doc.ds("DEC").ds("EXP").de("NDA").getString(""));
        doc.ds("DEC").ds("EXP").de("DAT").tryToSetContent("20/12/2024");
        assertEquals("09/01/2025", doc.ds("DEC").ds("EXP").de("NDA").getString(""));
    }

    @Test
    void daysAcrossADaylightSavingChangeAreWholeDays() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        try {
            D_WhsExtDelay doc = open();
            doc.ds("DEC").ds("EXP").de("DAT").tryToSetContent("15/10/2025");
            doc.ds("DLY").de("EXT").tryToSetContent("30");
            assertEquals("14/11/2025", doc.ds("DEC").ds("EXP").de("NDA").getString(""));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
