package un.broker.detailexitnote;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import so.kernel.client.DesktopMain;
import so.kernel.client.elf.ElfField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.server.Server;
import so.swing.KButton;
import so.swing.KOptionPane;
import un.broker.asysad.D_asysad;
import un.broker.detailexitnote.client.VP_Gsg;

class DetailExitNoteTest {
    static final String MSCU = "MSCU1234565";

    VP_Gsg page;
    D_DetailExitNote doc;

    /** Stores an assessed declaration of DEC001 at POR02/SPOR1: items {package type, count, container}. */
    static void declaration(String ref, Object[][] items) {
        D_asysad d = new D_asysad();
        d.ds("IDE").ds("CUO").de("COD").setString("POR02");
        d.ds("IDE").ds("REG").de("SER").setString("C");
        d.ds("IDE").ds("REG").de("NBR").setString(ref.substring(0, 1) + "11");
        d.ds("IDE").ds("AST").de("SER").setString("L");
        d.ds("IDE").ds("AST").de("NBR").setString("5");
        d.ds("IDE").ds("AST").de("DAT").tryToSetContent(new Date());
        d.ds("DEC").de("COD").setString("DEC001");
        d.ds("DEC").ds("REF").de("YER").setString("2026");
        d.ds("DEC").ds("REF").de("NBR").setString(ref);
        d.ds("TPT").de("LOC").setString("SPOR1");
        KNumberedSubDataSet itm = (KNumberedSubDataSet) d.ds("ITM"), ctn = (KNumberedSubDataSet) d.ds("CTN");
        for (int i = 0; i < items.length; i++) {
            itm.at(i + 1).ds("PCK").ds("TYP").de("COD").setString((String) items[i][0]);
            itm.at(i + 1).ds("PCK").de("NBR").tryToSetContent(items[i][1]);
            if (items[i][2] != null) {
                DataSet c = ctn.at(ctn.countDocuments() + 1);
                c.de("IDT").setString((String) items[i][2]);
                c.ds("ITM").de("NBR").setInteger(i + 1);
            }
        }
        Server.sharedInstance().store(D_asysad.class.getName(), d, "Assess");
    }

    @BeforeEach
    void open() {
        Server.reset();
        KOptionPane.ANSWERS.clear();
        KOptionPane.SHOWN.clear();
        // rows of the selection: 0 A/1 and 1 A/2 in MSCU, 2 A/3 and 3 A/4 (bulk) loose, 4 B/1 in TGHU
        declaration("A", new Object[][] {{"PK", 10, MSCU}, {"CT", 5, MSCU}, {"CT", 7, null}, {"VR", 9, null}});
        declaration("B", new Object[][] {{"PK", 3, "TGHU7654321"}});
        page = (VP_Gsg) DesktopMain.open(D_DetailExitNote.class.getName(), "New", null).getVisualFormAt(0).getVisualPageAt(0);
        doc = (D_DetailExitNote) page.getDocument();
        doc.ds("IDE").ds("CUO").de("COD").setString("POR02");
        doc.ds("SHD").de("COD").setString("SPOR1");
        doc.ds("DEC").de("COD").setString("DEC001");
    }

    static <T> T find(Container c, Class<T> type) {
        for (Component k : c.getComponents()) {
            Object found = type.isInstance(k) ? k : k instanceof Container ? find((Container) k, type) : null;
            if (found != null) {
                return type.cast(found);
            }
        }
        return null;
    }

    /** The selection dialog shown that is not other, waited for. */
    static JDialog dialog(JDialog other) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w != other && w.isShowing() && w.getClass().getName().endsWith("SelectionDialog")) {
                    return (JDialog) w;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no selection dialog");
    }

    static void press(JDialog d, int... rows) {
        SwingUtilities.invokeLater(() -> {
            JTable t = find(d.getContentPane(), JTable.class);
            for (int r : rows) {
                t.addRowSelectionInterval(r, r);
            }
            find(d.getContentPane(), KButton.class).doClick(0);
        });
    }

    /** "Retrieve items of declaration" (2031) on the event thread; the latch opens once the modal selection has ended. */
    CountDownLatch retrieve() {
        CountDownLatch done = new CountDownLatch(1);
        SwingUtilities.invokeLater(() -> {
            doc.fire(new KernelEvent(doc, 2031));
            done.countDown();
        });
        return done;
    }

    void select(int... rows) throws Exception {
        CountDownLatch done = retrieve();
        press(dialog(null), rows);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        SwingUtilities.invokeAndWait(() -> { });
    }

    DS_Itm itm(int rank) {
        return (DS_Itm) ((KNumberedSubDataSet) doc.ds("ITM")).at(rank);
    }

    int count() {
        return ((KNumberedSubDataSet) doc.ds("ITM")).countDocuments();
    }

    Object field(String name) throws Exception {
        Field f = VP_Gsg.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(page);
    }

    /** Right-click "Delete Item" on a row of the item table, confirmed. */
    void delete(int row) throws Exception {
        JTable t = (JTable) field("tableItemList");
        t.setRowSelectionInterval(row, row);
        KOptionPane.ANSWERS.add(0);
        page.actionPerformed(new ActionEvent(field("item"), ActionEvent.ACTION_PERFORMED, "Delete Item"));
    }

    @Test
    void officeListHoldsOnlyTheUsersAuthorizedOffices() throws Exception {
        System.setProperty("Client.user", "clerk");
        try {
            page = (VP_Gsg) DesktopMain.open(D_DetailExitNote.class.getName(), "New", null).getVisualFormAt(0).getVisualPageAt(0);
        } finally {
            System.clearProperty("Client.user");
        }
        JComboBox<?> offices = find((ElfField) field("Fld_CuoCod"), JComboBox.class);
        assertEquals(1, offices.getModel().getSize());
        assertEquals("POR02", offices.getModel().getElementAt(0));
    }

    @Test
    void selectingAContainerRowTakesAllItemsOfTheContainerAndLocksTheKeys() throws Exception {
        CountDownLatch done = retrieve();
        JDialog d = dialog(null);
        assertEquals(5, find(d.getContentPane(), JTable.class).getRowCount());
        press(d, 0);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals(2, count());
        assertEquals(2, itm(2).ds("SAD").de("ITM").getInt(0));
        assertEquals(MSCU, itm(2).ds("SAD").ds("PCK").ds("EXT").ds("CTN").de("IDE").getString(""));
        assertEquals(1, itm(1).ds("SAD").ds("PCK").ds("EXT").de("NBR").getInt(0));
        assertEquals("L 5", itm(1).ds("SAD").ds("ASS").de("ALL").getString(""));
        assertFalse(doc.ds("DEC").de("COD").isEnabled());
        doc.finalAction(275, "Store");
        assertEquals(2, ((KNumberedSubDataSet) Server.sharedInstance().records(D_DetailExitNote.class.getName()).get(0).data.ds("ITM")).countDocuments());
    }

    @Test
    void onlyLooseItemsHaveTheirExitedPackagesEditableAndBulkKeepsZero() throws Exception {
        select(2, 3);
        JTable t = (JTable) field("tableItemList");
        assertEquals(7, itm(1).ds("SAD").ds("PCK").ds("EXT").de("NBR").getInt(-1));
        assertEquals(0, itm(2).ds("SAD").ds("PCK").ds("EXT").de("NBR").getInt(-1));
        assertTrue(t.isCellEditable(0, 1));
        assertFalse(t.isCellEditable(1, 1));
        assertTrue(t.isCellEditable(1, 2));
        select(0);
        assertFalse(t.isCellEditable(0, 1));
        assertTrue(t.isCellEditable(0, 6));
    }

    @Test
    void deletingALooseItemRemovesOnlyThatItem() throws Exception {
        select(2, 3);
        delete(0);
        assertEquals(1, count());
        assertEquals(4, itm(1).ds("SAD").de("ITM").getInt(0));
    }

    @Test
    void deletingAContainerRowRemovesEveryItemOfTheContainer() throws Exception {
        select(0);
        itm(3).ds("SAD").de("ITM").setInteger(9);
        delete(0);
        assertEquals(1, count());
        assertEquals(9, itm(1).ds("SAD").de("ITM").getInt(0));
    }

    @Test
    void noDeclarationOfTheDeclarantClearsTheCodesWithAnError() {
        doc.ds("DEC").de("COD").setString("DEC999");
        doc.fire(new KernelEvent(doc, 2031));
        assertEquals("", doc.ds("DEC").de("COD").getString(""));
        assertEquals(so.kernel.core.Data.ERROR, doc.ds("DEC").de("COD").getErrorStatus());
    }

    @Test
    void serverErrorFlagClearsAndUnlocksTheCodes() throws Exception {
        CountDownLatch done = retrieve();
        JDialog d = dialog(null);
        Server.Record a = Server.sharedInstance().records(D_asysad.class.getName()).get(0);
        a.data.ds("IDE").ds("AST").de("NBR").setString("");
        press(d, 0);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals("", doc.ds("DEC").de("COD").getString(""));
        assertTrue(doc.ds("DEC").de("COD").isEnabled());
        assertTrue(doc.ds("DEC").de("COD").getMessages().get(0).startsWith("Item 1 of declaration 2026 A cannot exit"));
    }

    @Test
    void rowsOfDifferentContainersAreRefusedAndTheSelectionOfferedAgain() throws Exception {
        CountDownLatch done = retrieve();
        JDialog first = dialog(null);
        press(first, 0, 4);
        JDialog again = dialog(first);
        assertEquals("Please select declarations with the same containers ID", KOptionPane.SHOWN.get(KOptionPane.SHOWN.size() - 1));
        SwingUtilities.invokeLater(again::dispose);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertTrue(doc.ds("DEC").de("COD").isEnabled());
        assertEquals("", itm(1).ds("SAD").ds("DEC").de("NBR").getString(""));
    }
}
