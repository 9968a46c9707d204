package un.broker.admitmsel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import so.kernel.client.DesktopMain;
import so.kernel.client.VisualDocument;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.server.Server;
import so.swing.KOptionPane;
import so.swing.KTitleStripe;

class AdmItmSelTest {

    @BeforeEach
    void fresh() {
        Server.reset();
        KOptionPane.ANSWERS.clear();
        KOptionPane.SHOWN.clear();
    }

    /** Views the selectivity that administration adm gave to item itm of the declaration nbr (held by the server). */
    static VisualDocument view(String nbr, String itm, String adm) {
        DataSet keys = new DataSet("keys");
        keys.seg("SAD").add("NBR").setString(nbr);
        keys.add("ITM").setString(itm);
        keys.add("ADM").setString(adm);
        return DesktopMain.open(D_AdmItmSel.class.getName(), "View", keys);
    }

    static KTitleStripe stripe(Container c) {
        for (Component k : c.getComponents()) {
            KTitleStripe s = k instanceof KTitleStripe ? (KTitleStripe) k : k instanceof Container ? stripe((Container) k) : null;
            if (s != null) {
                return s;
            }
        }
        return null;
    }

    @Test
    void viewShowsTheSelectivityInItsColour() {
        VisualDocument vd = view("R-1001", "1", "HEALTH");
        Document doc = vd.getDocument();
        assertEquals("AIR01", doc.ds("SAD").de("CUO").getString());
        assertEquals("30049000", doc.de("HSC").getString());
        assertEquals(Color.RED, stripe(vd).getBackground());
        assertEquals(DesktopMain.currentLocale(), doc.de("LNG").getContent());
        assertEquals(DesktopMain.currentLocale(), vd.getLocale());
        assertEquals(Color.MAGENTA, stripe(view("R-2002", "3", "ENVIRONMENT")).getBackground());
    }

    @Test
    void viewCriteriaOpensTheCriteriaOfTheItem() {
        VisualDocument vd = view("R-2002", "2", "HEALTH");
        Document doc = vd.getDocument();
        doc.fire(new KernelEvent(doc, 1025));
        assertTrue(KOptionPane.SHOWN.isEmpty());

        KOptionPane.ANSWERS.add(1);
        doc.finalAction(264, "View criteria");
        String shown = String.valueOf(KOptionPane.SHOWN.get(0));
        assertTrue(shown.contains("un.asybrk B_Criteria_nonGCF") && shown.contains("View criteria (blue)"), shown);
        assertTrue(shown.contains("YER = 2024") && shown.contains("CUO = POR02") && shown.contains("ITM = 2")
                && shown.contains("ADM = HEALTH") && shown.contains("DAT = 02/04/2024"), shown);
        assertTrue(vd.isClosed());
    }
}
