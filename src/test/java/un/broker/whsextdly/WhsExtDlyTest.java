package un.broker.whsextdly;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.ActionEvent;
import java.lang.reflect.Field;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import so.kernel.client.DesktopMain;
import so.kernel.core.KNumberedSubDataSet;
import so.swing.KOptionPane;
import un.broker.whsextdly.client.VP_WhsExtDly;

class WhsExtDlyTest {

    @BeforeEach
    void noQueuedAnswers() {
        KOptionPane.ANSWERS.clear();
    }

    /** Opens a new document and searches the warehouse for owner OWN100 with the page's button. */
    private static VP_WhsExtDly search(String warehouse) {
        VP_WhsExtDly page = (VP_WhsExtDly) DesktopMain.open(D_WhsExtDly.class.getName(), "New", null)
                .getVisualFormAt(0).getVisualPageAt(0);
        D_WhsExtDly doc = (D_WhsExtDly) page.getDocument();
        doc.de("COD").tryToSetContent(warehouse);
        doc.ds("OWN").de("COD").tryToSetContent("OWN100");
        for (java.awt.Component c : page.getComponents()) {
            if (c instanceof AbstractButton && "Search in Warehouse".equals(((AbstractButton) c).getText())) {
                ((AbstractButton) c).doClick();
            }
        }
        return page;
    }

    private static String cod(D_WhsExtDly doc, String set, int rank) {
        return ((KNumberedSubDataSet) doc.ds(set)).at(rank).de("COD").getString("");
    }

    @Test
    void searchFillsTmpWithTheWarehouseProductsOfTheCriteria() {
        D_WhsExtDly doc = (D_WhsExtDly) search("WAIR01").getDocument();
        assertEquals(2, ((KNumberedSubDataSet) doc.ds("TMP")).countDocuments());
        assertEquals("2203001000", cod(doc, "TMP", 1));
        assertEquals("5001", ((KNumberedSubDataSet) doc.ds("TMP")).at(2).de("INSTANCE_ID").getString(""));
    }

    @Test
    void searchThatFindsNothingEmptiesTmpAndSaysSo() {
        VP_WhsExtDly page = search("WAIR01");
        D_WhsExtDly doc = (D_WhsExtDly) page.getDocument();
        doc.de("COD").tryToSetContent("WPOR01");
        doc.ds("OWN").de("COD").tryToSetContent("OWN200");
        doc.fire(new so.kernel.core.KernelEvent(doc, 2029));
        assertEquals(0, ((KNumberedSubDataSet) doc.ds("TMP")).countDocuments());
        assertEquals("No product found in the warehouse.", KOptionPane.SHOWN.get(KOptionPane.SHOWN.size() - 1));
    }

    @Test
    void selectProductReplacesSelWithTheRowsPicked() throws Exception {
        VP_WhsExtDly page = search("WAIR01");
        D_WhsExtDly doc = (D_WhsExtDly) page.getDocument();
        ((KNumberedSubDataSet) doc.ds("SEL")).at(3);
        // the table shows TMP once the pending Swing events have run
        SwingUtilities.invokeAndWait(() -> page.getTable().setRowSelectionInterval(1, 1));
        Field item = VP_WhsExtDly.class.getDeclaredField("item");
        item.setAccessible(true);
        KOptionPane.ANSWERS.add(0);
        page.actionPerformed(new ActionEvent(item.get(page), ActionEvent.ACTION_PERFORMED, "Select product"));
        assertEquals(1, ((KNumberedSubDataSet) doc.ds("SEL")).countDocuments());
        assertEquals("2204210000", cod(doc, "SEL", 1));
        assertEquals("FR", ((KNumberedSubDataSet) doc.ds("SEL")).at(1).de("CTY").getString(""));
    }
}
