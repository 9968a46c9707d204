/*
 * Tests the detail exit note, which takes its items from assessed declarations. Before each test,
 * two declarations of declarant DEC001 at POR02/SPOR1 are stored on the server, and a new note is
 * opened for that office, shed and declarant. Event 2031 opens a modal selection of those
 * declarations' items. press chooses rows in it through the event queue, while the test thread
 * waits on dialog() and on the latch from retrieveItems. A container row brings in every item of
 * its container, and loose and bulk items come singly. The tests check the resulting items, which
 * cells are editable, deletion, locking of the declarant code and the server's refusals.
 */
package un.broker.detailexitnote;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.concurrent.CountDownLatch;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import so.kernel.client.elf.ElfField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.server.Server;
import so.swing.KButton;
import so.swing.KOptionPane;
import un.broker.BrokerTest;
import un.broker.asysad.D_asysad;
import un.broker.detailexitnote.client.VP_Gsg;

class DetailExitNoteTest extends BrokerTest<D_DetailExitNote> {
    /**
     * Container of declaration A's first two items, also given to declaration C in one test.
     */
    static final String MSCU = "MSCU1234565";

    /** Stores an assessed declaration of DEC001 at POR02/SPOR1: items {package type, count, container}. */
    static void declaration(String ref, Object[][] items) {
        D_asysad d = new D_asysad();
        d.ds("IDE").ds("CUO").de("COD").setString("POR02");
        d.ds("IDE").ds("REG").de("SER").setString("C");
        // The registration number is the reference's first letter plus 11: A gives A11, B gives
        // B11.
        d.ds("IDE").ds("REG").de("NBR").setString(ref.substring(0, 1) + "11");
        d.ds("IDE").ds("AST").de("SER").setString("L");
        d.ds("IDE").ds("AST").de("NBR").setString("5");
        d.ds("IDE").ds("AST").de("DAT").tryToSetContent(new Date());
        d.ds("DEC").de("COD").setString("DEC001");
        d.ds("DEC").ds("REF").de("YER").setString("2026");
        d.ds("DEC").ds("REF").de("NBR").setString(ref);
        d.ds("TPT").de("LOC").setString("SPOR1");
        for (int i = 0; i < items.length; i++) {
            at(d.ds("ITM"), i + 1).ds("PCK").ds("TYP").de("COD").setString((String) items[i][0]);
            at(d.ds("ITM"), i + 1).ds("PCK").de("NBR").tryToSetContent(items[i][1]);
            // Only items with a container get a container entry. It is appended after the existing
            // ones and linked back to the item's rank.
            if (items[i][2] != null) {
                DataSet c = at(d.ds("CTN"), count(d.ds("CTN")) + 1);
                c.de("IDT").setString((String) items[i][2]);
                c.ds("ITM").de("NBR").setInteger(i + 1);
            }
        }
        // Stored under D_asysad's class name as an Assess, where the note's item retrieval finds
        // it.
        Server.sharedInstance().store(D_asysad.class.getName(), d, "Assess");
    }

    @BeforeEach
    void note() {
        // rows of the selection: 0 A/1 and 1 A/2 in MSCU, 2 A/3 and 3 A/4 (bulk) loose, 4 B/1 in TGHU
        declaration("A", new Object[][] {{"PK", 10, MSCU}, {"CT", 5, MSCU}, {"CT", 7, null}, {"VR", 9, null}});
        declaration("B", new Object[][] {{"PK", 3, "TGHU7654321"}});
        open("New", null);
        doc.ds("IDE").ds("CUO").de("COD").setString("POR02");
        doc.ds("SHD").de("COD").setString("SPOR1");
        doc.ds("DEC").de("COD").setString("DEC001");
    }

    VP_Gsg page() {
        return (VP_Gsg) vd.getVisualFormAt(0).getVisualPageAt(0);
    }

    /** "Retrieve items of declaration" (2031), which opens the modal selection of the declarant's items. */
    CountDownLatch retrieveItems() {
        // later fires the event so that the test thread can reach the modal dialog it opens. The
        // latch counts down when the firing returns.
        return later(() -> doc.fire(new KernelEvent(doc, 2031)));
    }

    /** Selects these rows of the selection dialog and presses its button (which may open the dialog again). */
    static void press(JDialog d, int... rows) {
        // invokeLater queues the clicks behind the dialog's modal loop. Each row is added to the
        // selection rather than replacing it.
        SwingUtilities.invokeLater(() -> {
            JTable t = find(d.getContentPane(), JTable.class, k -> true);
            for (int r : rows)
                t.addRowSelectionInterval(r, r);
            find(d.getContentPane(), KButton.class, k -> true).doClick(0);
        });
    }

    void pick(int... rows) throws Exception {
        CountDownLatch done = retrieveItems();
        // dialog() waits for the selection to appear. done is awaited only after pressing, because
        // the firing returns only after the dialog is handled.
        press(dialog(), rows);
        await(done);
    }

    DataSet itm(int rank) {
        return item(rank).ds("SAD");
    }

    /** Right-click "Delete Item" on a row of the item table, confirmed. */
    void delete(int row) throws Exception {
        select(page(), row, row);
        // The deletion's confirmation is answered with the first choice.
        answer(0);
        menu(page(), "item", "Delete Item");
    }

    @Test
    void officeListHoldsOnlyTheUsersAuthorizedOffices() {
        setting("Client.user", "clerk");
        open("New", null);
        // The office field is found by its facet's field being IDE.CUO.COD. The clerk is
        // authorised only for POR02, so the combo holds one entry.
        ElfField office = find(page(), ElfField.class, f -> f.getFacet() != null && f.getFacet().getField() == doc.getData("IDE.CUO.COD"));
        JComboBox<?> offices = find(office, JComboBox.class, k -> true);
        assertEquals(1, offices.getModel().getSize());
        assertEquals("POR02", offices.getModel().getElementAt(0));
    }

    @Test
    void selectingAContainerRowTakesAllItemsOfTheContainerAndLocksTheKeys() throws Exception {
        CountDownLatch done = retrieveItems();
        JDialog d = dialog();
        assertEquals(5, find(d.getContentPane(), JTable.class, k -> true).getRowCount());
        // Row 0 (A/1) brings in both MSCU items. The second is declaration item 2, carrying the
        // container id and assessment L 5. The declarant code is locked afterwards.
        press(d, 0);
        await(done);
        assertEquals(2, count(doc.ds("ITM")));
        assertEquals(2, itm(2).de("ITM").getInt(0));
        assertEquals(MSCU, itm(2).ds("PCK").ds("EXT").ds("CTN").de("IDE").getString(""));
        assertEquals(1, itm(1).ds("PCK").ds("EXT").de("NBR").getInt(0));
        assertEquals("L 5", itm(1).ds("ASS").de("ALL").getString(""));
        assertFalse(doc.ds("DEC").de("COD").isEnabled());
        // The stored note keeps both items.
        op(275, "Store");
        assertEquals(2, count(Server.sharedInstance().records(D_DetailExitNote.class.getName()).get(0).data.ds("ITM")));
    }

    @Test
    void twoRowsOfAContainerTakeItsOtherRowsOnce() throws Exception {
        declaration("C", new Object[][] {{"PK", 4, MSCU}});
        // With C also in MSCU, rows 0 and 1 each name the whole container. Each item still arrives
        // once, giving 3 items and not 6.
        pick(0, 1);
        assertEquals(3, count(doc.ds("ITM")));
    }

    @Test
    void onlyLooseItemsHaveTheirExitedPackagesEditableAndBulkKeepsZero() throws Exception {
        // Loose A/3 keeps its 7 exited packages, editable in column 1. Bulk A/4 gets 0, with
        // column 1 locked but column 2 editable.
        pick(2, 3);
        JTable t = find(page(), JTable.class, k -> true);
        assertEquals(7, itm(1).ds("PCK").ds("EXT").de("NBR").getInt(-1));
        assertEquals(0, itm(2).ds("PCK").ds("EXT").de("NBR").getInt(-1));
        assertTrue(t.isCellEditable(0, 1));
        assertFalse(t.isCellEditable(1, 1));
        assertTrue(t.isCellEditable(1, 2));
        // After the container pick, row 0 holds a container item: column 1 is locked and column 6
        // editable.
        pick(0);
        assertFalse(t.isCellEditable(0, 1));
        assertTrue(t.isCellEditable(0, 6));
    }

    @Test
    void clearedExitedPackagesOfALooseItemStayEditable() throws Exception {
        pick(2);
        JTable t = find(page(), JTable.class, k -> true);
        // Clearing the cell sets the exited packages to null, and the loose item's cell must stay
        // editable.
        edt(() -> t.setValueAt("", 0, 1));
        assertNull(itm(1).ds("PCK").ds("EXT").de("NBR").getContent());
        assertTrue(t.isCellEditable(0, 1));
    }

    @Test
    void deletingALooseItemRemovesOnlyThatItem() throws Exception {
        pick(2, 3);
        // Deleting row 0 (A/3) leaves only A/4, item 4.
        delete(0);
        assertEquals(1, count(doc.ds("ITM")));
        assertEquals(4, itm(1).de("ITM").getInt(0));
    }

    @Test
    void deletingAContainerRowRemovesEveryItemOfTheContainer() throws Exception {
        pick(0);
        // Item 3 lies outside the container and is given number 9 to tell it apart. Deleting row 0
        // removes both container items and leaves it.
        itm(3).de("ITM").setInteger(9);
        delete(0);
        assertEquals(1, count(doc.ds("ITM")));
        assertEquals(9, itm(1).de("ITM").getInt(0));
    }

    @Test
    void noDeclarationOfTheDeclarantClearsTheCodesWithAnError() {
        // DEC999 has no stored declaration, so firing 2031 opens no selection and clears the code
        // with an error status.
        doc.ds("DEC").de("COD").setString("DEC999");
        fire(doc, 2031);
        assertEquals("", field("DEC.COD"));
        assertEquals(so.kernel.core.Data.ERROR, doc.ds("DEC").de("COD").getErrorStatus());
    }

    @Test
    void serverErrorFlagClearsAndUnlocksTheCodes() throws Exception {
        CountDownLatch done = retrieveItems();
        JDialog d = dialog();
        // Removing the first stored record's assessment number while the selection is open makes
        // the server refuse item 1 of declaration 2026 A. The code is then cleared and unlocked,
        // and the field carries that message.
        Server.sharedInstance().records(D_asysad.class.getName()).get(0).data.ds("IDE").ds("AST").de("NBR").setString("");
        press(d, 0);
        await(done);
        assertEquals("", field("DEC.COD"));
        assertTrue(doc.ds("DEC").de("COD").isEnabled());
        assertTrue(doc.ds("DEC").de("COD").getMessages().get(0).startsWith("Item 1 of declaration 2026 A cannot exit"));
    }

    @Test
    void rowsOfDifferentContainersAreRefusedAndTheSelectionOfferedAgain() throws Exception {
        CountDownLatch done = retrieveItems();
        JDialog first = dialog();
        // Rows 0 (MSCU) and 4 (TGHU) mix containers, so a warning shows and a new selection dialog
        // opens. Disposing it ends the retrieval with no item taken and the code unlocked.
        press(first, 0, 4);
        JDialog again = dialog();
        assertNotSame(first, again);
        assertEquals("Please select declarations with the same containers ID", KOptionPane.SHOWN.get(KOptionPane.SHOWN.size() - 1));
        edt(again::dispose);
        await(done);
        assertTrue(doc.ds("DEC").de("COD").isEnabled());
        assertEquals("", itm(1).ds("DEC").de("NBR").getString(""));
    }
}
