package un.broker.asysad;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SadUtilTest {

    private static D_asysad sad(String typ, String prc) {
        D_asysad sad = new D_asysad();
        sad.ds("IDE").ds("TYP").de("SAD").setString(typ);
        sad.ds("IDE").ds("TYP").de("PRC").setString(prc);
        return sad;
    }

    @Test
    void flowOfImportAndExport() {
        D_asysad im = sad("IM", "4");
        assertEquals(1, sadUtil.getSADFlow(im));
        assertEquals("I", im.ds("PTY").de("FLW").getString());
        D_asysad ex = sad("EX", "1");
        assertEquals(0, sadUtil.getSADFlow(ex));
        assertEquals("E", ex.ds("PTY").de("FLW").getString());
        assertEquals(-1, sadUtil.getSADFlow(sad("IM", "9")));
    }
}
