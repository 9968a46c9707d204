package un.broker.inspact;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import so.kernel.client.DesktopMain;
import so.kernel.client.KEndOfTransactionDialog;
import so.kernel.client.OSBrowser;
import so.kernel.client.VisualDocument;
import so.kernel.client.elf.ElfField;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.events.StartOperationEvent;
import so.kernel.server.Server;
import so.swing.KOptionPane;
import un.broker.asysad.D_asysad;
import un.broker.inspact.client.VP_ItmsInspAct;

class InspActTest {
    static final String ACT = D_InspAct.class.getName();
    D_asysad sad;
    Server.Record declaration;

    static void set(DataSet d, String path, Object v) {
        ((DataField) d.getData(path)).setContentSilently(v);
    }

    /** A stored import declaration AIR01 C 123 of 15/03/2024, assessed, with 2 items. */
    @BeforeEach
    void declaration() throws Exception {
        Server.reset();
        KOptionPane.ANSWERS.clear();
        KOptionPane.SHOWN.clear();
        sad = new D_asysad();
        Object[][] values = {{"IDE.CUO.COD", "AIR01"}, {"IDE.REG.SER", "C"}, {"IDE.REG.NBR", "123"},
            {"IDE.REG.DAT", new SimpleDateFormat("dd/MM/yyyy").parse("15/03/2024")}, {"DEC.COD", "DEC001"},
            {"DEC.REF.YER", 2024}, {"DEC.REF.NBR", "R-1001"}, {"IDE.AST.SER", "L"}, {"IDE.AST.NBR", "77"},
            {"IDE.AST.DAT", new SimpleDateFormat("dd/MM/yyyy").parse("16/03/2024")}, {"IDE.TYP.SAD", "IM"},
            {"IDE.TYP.PRC", "4"}, {"PTY.NBR.ITM", 2}, {"FIN.AMT.DTY", 150.0}, {"PRV.DTY", 100.0}};
        for (Object[] v : values) {
            set(sad, (String) v[0], v[1]);
        }
        declaration = Server.sharedInstance().store(D_asysad.class.getName(), sad, "Assessed");
    }

    /** A new act with these declaration keys typed in, one after the other. */
    static D_InspAct create(String cuo, String nbr) {
        D_InspAct act = (D_InspAct) DesktopMain.open(ACT, "New", null).getDocument();
        act.ds("IDE").ds("CUO").de("COD").tryToSetContent(cuo);
        act.ds("SAD").ds("REG").de("SER").tryToSetContent("C");
        act.ds("SAD").ds("REG").de("NBR").tryToSetContent(nbr);
        act.ds("SAD").ds("REG").de("DAT").tryToSetContent(new DataField() {{ setString("15/03/2024"); }}.getDate());
        return act;
    }

    static <T extends Component> T find(Container c, Class<T> type, java.util.function.Predicate<T> p) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k) && p.test(type.cast(k))) {
                return type.cast(k);
            }
            T t = k instanceof Container ? find((Container) k, type, p) : null;
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    static VP_ItmsInspAct page(D_InspAct act) {
        return (VP_ItmsInspAct) act.getVisualDocument().getVisualFormAt(0).getVisualPageAt(0);
    }

    static KNumberedSubDataSet lines(D_InspAct act) {
        return (KNumberedSubDataSet) act.ds("FRD").ds("LIN");
    }

    @Test
    void officesAreThoseTheUserIsAuthorizedFor() {
        System.setProperty("Client.user", "clerk");
        try {
            D_InspAct act = (D_InspAct) DesktopMain.open(ACT, "New", null).getDocument();
            DataField cod = act.ds("IDE").ds("CUO").de("COD");
            ElfField office = find(page(act), ElfField.class, f -> f.getFacet() != null && f.getFacet().getField() == cod);
            JComboBox<?> list = (JComboBox<?>) office.getEditor();
            assertEquals(1, list.getModel().getSize());
            assertTrue(String.valueOf(list.getModel().getElementAt(0)).contains("POR02"));
        } finally {
            System.clearProperty("Client.user");
        }
    }

    @Test
    void createCopiesTheDeclarationAndLocksTheKeys() {
        D_InspAct act = create("AIR01", "123");
        assertEquals("Airport office", act.ds("IDE").ds("CUO").de("NAM").getString());
        assertEquals("1", act.ds("SAD").de("LCK").getString());
        assertFalse(act.ds("SAD").ds("REG").de("NBR").isEnabled());
        assertEquals("DEC001", act.ds("SAD").ds("DEC").de("COD").getString());
        assertEquals("2024", act.ds("SAD").ds("DEC").ds("REF").de("YEA").getString());
        assertEquals("R-1001", act.ds("SAD").ds("DEC").ds("REF").de("NBR").getString());
        assertEquals("77", act.ds("SAD").ds("AST").de("NBR").getString());
        assertEquals("16/03/2024", act.ds("SAD").ds("AST").de("DAT").getString());
        assertEquals("IM4", act.ds("SAD").de("MOD").getString());
        assertEquals(2, act.ds("SAD").de("ITM").getInt(0));
    }

    @Test
    void fraudLinesAreAddedAndUpdatedFromTheEntryFields() throws Exception {
        D_InspAct act = create("AIR01", "123");
        DataSet frd = act.ds("FRD");
        frd.ds("FR3").de("NAM").tryToSetContent("2");
        frd.ds("FR1").de("COD").tryToSetContent("F02");
        frd.ds("FR2").de("NAM").tryToSetContent("HS 8703 declared as 8704");
        find(page(act), AbstractButton.class, b -> "Add Fraud Item".equals(b.getText())).doClick();
        DataSet line = lines(act).getDocument(1);
        assertEquals(2, line.ds("ITM").de("NBR").getContent());
        assertEquals("Wrong tariff classification", line.ds("FRD").de("DSC").getString());
        assertNull(frd.ds("FR1").de("COD").getContent());
        SwingUtilities.invokeAndWait(() -> { });
        JTable table = page(act).getTable();
        assertEquals(1, table.getRowCount());
        assertEquals("HS 8703 declared as 8704", table.getValueAt(0, 3));

        frd.ds("FR1").de("COD").tryToSetContent("F03");
        act.fire(new KernelEvent(Integer.valueOf(1), 4038));
        assertEquals(1, lines(act).countDocuments());
        assertEquals("F03", line.ds("FRD").de("COD").getString());
    }

    @Test
    void deletingAFraudLineOnlyAsks() throws Exception {
        D_InspAct act = create("AIR01", "123");
        act.ds("FRD").ds("FR1").de("COD").tryToSetContent("F01");
        act.fire(new KernelEvent(act, 4037));
        SwingUtilities.invokeAndWait(() -> { });
        VP_ItmsInspAct page = page(act);
        page.getTable().setRowSelectionInterval(0, 0);
        Field item = VP_ItmsInspAct.class.getDeclaredField("item");
        item.setAccessible(true);
        KOptionPane.ANSWERS.add(0);
        page.actionPerformed(new ActionEvent(item.get(page), ActionEvent.ACTION_PERFORMED, ""));
        assertEquals("Would you like to delete this item?", KOptionPane.SHOWN.get(0));
        assertEquals(1, lines(act).countDocuments());
    }

    @Test
    void storeAsksForAutomaticPayment() {
        D_InspAct act = create("AIR01", "123");
        KOptionPane.ANSWERS.add(0);
        act.finalAction(257, "Store");
        assertTrue(KOptionPane.SHOWN.contains("Do you want to generate payment automatically for this declaration?"));
        DataSet stored = Server.sharedInstance().records(ACT).get(0).data;
        assertTrue(stored.de("BZE").getBoolean(false));
        assertEquals("DEC001", stored.getData("SAD.DEC.COD").getContent());
        String pay = String.valueOf(KOptionPane.SHOWN.get(KOptionPane.SHOWN.size() - 1));
        assertTrue(pay.contains("D_cashDeclIn") && pay.contains("Print") && pay.contains("INSTANCE_ID"), pay);
    }

    @Test
    void endOfStorePrintsTheHardcopyAndCloses() throws Exception {
        D_InspAct act = create("AIR01", "123");
        act.ds("FRD").ds("FR1").de("COD").tryToSetContent("F04");
        act.fire(new KernelEvent(act, 4037));
        KOptionPane.ANSWERS.add(1);
        KOptionPane.ANSWERS.add((Consumer<Object>) d -> ((KEndOfTransactionDialog) d).getSelection("Print hardcopy").setSelected(true));
        KOptionPane.ANSWERS.add(1);
        act.finalAction(258, "Update");
        assertTrue(act.getVisualDocument().isClosed());
        try (PDDocument pdf = Loader.loadPDF(new File(new URI(OSBrowser.getLastURL())))) {
            String text = new PDFTextStripper().getText(pdf);
            assertTrue(text.contains("Inspection Act") && text.contains("AIR01") && text.contains("F04"), text);
        }
    }

    @Test
    void selectivityRetrieveFromTheDeclarationReloadsIt() {
        D_InspAct act = create("AIR01", "123");
        KOptionPane.ANSWERS.add(0);
        act.finalAction(257, "Store");
        set(declaration.data, "DEC.REF.NBR", "R-1002");
        set(declaration.data, "PRV.DTY", 200.0);

        DataSet keys = new DataSet("keys");
        keys.seg("IDE").seg("CUO").add("COD").setString("AIR01");
        DataSet reg = keys.seg("SAD").seg("REG");
        reg.add("SER").setString("C");
        reg.add("NBR").setString("123");
        reg.add("DAT").setString("15/03/2024");
        sad.fire(new StartOperationEvent(sad, ACT, "Selectivity Retrieve", keys));
        JDesktopPane desktop = find(DesktopMain.sharedInstance().getContentPane(), JDesktopPane.class, p -> true);
        D_InspAct opened = (D_InspAct) ((VisualDocument) desktop.getSelectedFrame()).getDocument();
        assertEquals(act.getKeys().de("instanceId").getContent(), opened.getKeys().de("instanceId").getContent());
        assertEquals("R-1002", opened.ds("SAD").ds("DEC").ds("REF").de("NBR").getString());
        assertEquals(-50.0, opened.ds("SAD").ds("AMT").de("RFD").getDouble(0));
        assertFalse(opened.ds("TMP").de("FLG").getBoolean(true));
    }

    @Test
    void anActIsMadeOnceForADeclaration() {
        KOptionPane.ANSWERS.add(0);
        create("AIR01", "123").finalAction(257, "Store");
        D_InspAct second = create("AIR01", "123");
        assertEquals("[Inspection act already created for this declaration]",
                String.valueOf(second.ds("SAD").ds("REG").de("DAT").getMessages()));
        assertNull(second.ds("SAD").ds("DEC").de("COD").getContent());
        assertEquals("0", second.ds("SAD").de("LCK").getString());
    }

    @Test
    void noActForAnUnknownDeclaration() {
        D_InspAct act = create("AIR01", "999");
        assertEquals("[Declaration does not exist]", String.valueOf(act.ds("IDE").ds("CUO").de("COD").getMessages()));
        assertNull(act.ds("SAD").de("MOD").getContent());
    }

    @Test
    void aBlankKeyClearsTheDeclarationsData() {
        D_InspAct act = create("AIR01", "123");
        act.ds("SAD").ds("REG").de("SER").tryToSetContent("");
        assertNull(act.ds("SAD").ds("DEC").de("COD").getContent());
        assertNull(act.ds("SAD").ds("AST").de("DAT").getContent());
    }

    @Test
    void retrievingAnActWhoseDeclarationIsGone() {
        D_InspAct act = new D_InspAct();
        set(act, "IDE.CUO.COD", "POR02");
        set(act, "SAD.REG.NBR", "404");
        Server.Record r = Server.sharedInstance().store(ACT, act, "Store");
        DataSet keys = new DataSet("keys");
        keys.add("instanceId").setInteger(r.instanceId);
        DesktopMain.open(ACT, "Retrieve", keys);
        assertTrue(KOptionPane.SHOWN.contains("Declaration no longer exists. Inspection act will now be closed"));
    }
}
