/*
 * Checks the warehouse search and product pick of D_WhsExtDly. The Search in Warehouse button
 * fills TMP with the products for one warehouse and owner. The item menu's Select product entry
 * replaces SEL with the table rows picked.
 */
package un.broker.whsextdly;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import un.broker.BrokerTest;
import un.broker.whsextdly.client.VP_WhsExtDly;

class WhsExtDlyTest extends BrokerTest<D_WhsExtDly> {

    /** Opens a new document and searches the warehouse for owner OWN100 with the page's button. */
    VP_WhsExtDly search(String warehouse) {
        open("New", null);
        VP_WhsExtDly page = (VP_WhsExtDly) vd.getVisualFormAt(0).getVisualPageAt(0);
        doc.de("COD").tryToSetContent(warehouse);
        doc.ds("OWN").de("COD").tryToSetContent("OWN100");
        click(page, "Search in Warehouse");
        return page;
    }

    @Test
    void searchFillsTmpWithTheWarehouseProductsOfTheCriteria() {
        search("WAIR01");
        assertEquals(2, count(doc.ds("TMP")));
        assertEquals("2203001000", at(doc.ds("TMP"), 1).de("COD").getString(""));
        assertEquals("5001", at(doc.ds("TMP"), 2).de("INSTANCE_ID").getString(""));
        doc.de("COD").tryToSetContent("WPOR01");
        doc.ds("OWN").de("COD").tryToSetContent("OWN200");
        // After the criteria change to WPOR01 and OWN200 and the event is fired again, TMP must be
        // empty and the no-product message shown, so rows of the first search do not remain.
        fire(doc, 2029);
        assertEquals(0, count(doc.ds("TMP")));
        assertTrue(shown("No product found in the warehouse."));
    }

    @Test
    void selectProductReplacesSelWithTheRowsPicked() throws Exception {
        VP_WhsExtDly page = search("WAIR01");
        // SEL is given a third row before the pick, so the count of 1 afterwards shows its rows
        // were replaced rather than added to.
        at(doc.ds("SEL"), 3);
        edt(() -> page.getTable().setRowSelectionInterval(1, 1));
        answer(0);
        menu(page, "item", "Select product");
        assertEquals(1, count(doc.ds("SEL")));
        assertEquals("2204210000 FR", at(doc.ds("SEL"), 1).de("COD").getString("") + " " + at(doc.ds("SEL"), 1).de("CTY").getString(""));
    }
}
