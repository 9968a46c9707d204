/*
 * Exercises the inspection act document D_InspAct in its window against one stored, assessed
 * import declaration. The tests create an act from the declaration's keys and check what is copied
 * and locked, and the errors for an unknown declaration or one already used. They also cover the
 * fraud lines page, storing with the automatic payment question, printing when an update ends, and
 * reloading by Selectivity Retrieve. Most tests go through create(), which opens a new act and
 * types the keys. Results are read from the current document, the first page's table and the
 * records the server keeps.
 */
package un.broker.inspact;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;

import javax.swing.JComboBox;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import so.kernel.client.elf.ElfField;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.server.Server;
import so.swing.KOptionPane;
import un.broker.BrokerTest;
import un.broker.asysad.D_asysad;
import un.broker.inspact.client.VP_ItmsInspAct;

class InspActTest extends BrokerTest<D_InspAct> {
    /**
     * Class name under which the server keeps stored acts; the tests count and read stored acts
     * back with it.
     */
    static final String ACT = D_InspAct.class.getName();
    /**
     * Record of the declaration stored before each test; kept so that
     * selectivityRetrieveFromTheDeclarationReloadsIt can change its data after the act is stored.
     */
    Server.Record declaration;

    /** A stored import declaration AIR01 C 123 of 15/03/2024, assessed, with 2 items. */
    @BeforeEach
    void declaration() throws Exception {
        D_asysad sad = new D_asysad();
        // Pairs of data path and value written into the declaration. PTY.NBR.ITM 2, the two types
        // IM and 4 and the two duty amounts are what later asserts derive from.
        Object[][] values = {{"IDE.CUO.COD", "AIR01"}, {"IDE.REG.SER", "C"}, {"IDE.REG.NBR", "123"},
            {"IDE.REG.DAT", new SimpleDateFormat("dd/MM/yyyy").parse("15/03/2024")}, {"DEC.COD", "DEC001"},
            {"DEC.REF.YER", 2024}, {"DEC.REF.NBR", "R-1001"}, {"IDE.AST.SER", "L"}, {"IDE.AST.NBR", "77"},
            {"IDE.AST.DAT", new SimpleDateFormat("dd/MM/yyyy").parse("16/03/2024")}, {"IDE.TYP.SAD", "IM"},
            {"IDE.TYP.PRC", "4"}, {"PTY.NBR.ITM", 2}, {"FIN.AMT.DTY", 150.0}, {"PRV.DTY", 100.0}};
        for (Object[] v : values) {
            set(sad, (String) v[0], v[1]);
        }
        // AIR01 C 123 is the only declaration stored here, so the keys AIR01 999 and POR02 404
        // used elsewhere find none.
        declaration = Server.sharedInstance().store(D_asysad.class.getName(), sad, "Assessed");
    }

    /** A new act with these declaration keys typed in, one after the other. */
    D_InspAct create(String cuo, String nbr) throws Exception {
        // The act opens with the New operation and no keys. The serial C and the date 15/03/2024
        // are fixed to match the stored declaration, so only the office and the number vary
        // between tests; the date is the last key typed.
        D_InspAct act = open("New", null);
        act.ds("IDE").ds("CUO").de("COD").tryToSetContent(cuo);
        act.ds("SAD").ds("REG").de("SER").tryToSetContent("C");
        act.ds("SAD").ds("REG").de("NBR").tryToSetContent(nbr);
        act.ds("SAD").ds("REG").de("DAT").tryToSetContent(new SimpleDateFormat("dd/MM/yyyy").parse("15/03/2024"));
        return act;
    }

    VP_ItmsInspAct page() {
        // The fraud items page, the first page of the window's first form, on which the buttons,
        // row menu and table asserts act.
        return (VP_ItmsInspAct) vd.getVisualFormAt(0).getVisualPageAt(0);
    }

    KNumberedSubDataSet lines() {
        // Fraud lines under FRD.LIN; the tests number its documents from 1, e.g. getDocument(1)
        // once the first line is added.
        return (KNumberedSubDataSet) doc.ds("FRD").ds("LIN");
    }

    @Test
    void officesAreThoseTheUserIsAuthorizedFor() {
        // With the user set to clerk, the office list is expected to hold only POR02, although the
        // stored declaration is at AIR01.
        setting("Client.user", "clerk");
        open("New", null);
        DataField cod = doc.ds("IDE").ds("CUO").de("COD");
        // The office editor is the ElfField whose facet is bound to the very DataField
        // IDE.CUO.COD, compared by identity.
        ElfField office = find(page(), ElfField.class, f -> f.getFacet() != null && f.getFacet().getField() == cod);
        JComboBox<?> list = (JComboBox<?>) office.getEditor();
        assertEquals(1, list.getModel().getSize());
        assertTrue(String.valueOf(list.getModel().getElementAt(0)).contains("POR02"));
    }

    @Test
    void createCopiesTheDeclarationAndLocksTheKeys() throws Exception {
        create("AIR01", "123");
        assertEquals("Airport office", field("IDE.CUO.NAM"));
        // LCK "1" and the disabled number field are how a loaded declaration shows its keys are
        // locked.
        assertEquals("1", field("SAD.LCK"));
        assertFalse(doc.ds("SAD").ds("REG").de("NBR").isEnabled());
        assertEquals("DEC001 2024 R-1001", field("SAD.DEC.COD") + " " + field("SAD.DEC.REF.YEA") + " " + field("SAD.DEC.REF.NBR"));
        assertEquals("77 16/03/2024", field("SAD.AST.NBR") + " " + field("SAD.AST.DAT"));
        // SAD.MOD joins the declaration's IDE.TYP.SAD "IM" and IDE.TYP.PRC "4" into "IM4"; SAD.ITM
        // takes PTY.NBR.ITM 2.
        assertEquals("IM4", field("SAD.MOD"));
        assertEquals(2, doc.ds("SAD").de("ITM").getInt(0));
    }

    @Test
    void theFlowIsThatOfTheLoadedDeclaration() throws Exception {
        create("AIR01", "123");
        // The flow is 1 while the declaration is loaded; after the serial is blanked it is
        // expected to be -1, which differs from the -9 passed to getInt.
        assertEquals(1, doc.ds("SAD").de("FLW").getInt(-9));
        doc.ds("SAD").ds("REG").de("SER").tryToSetContent("");
        assertEquals(-1, doc.ds("SAD").de("FLW").getInt(-9));
    }

    @Test
    void anActIsMadeOnceForADeclaration() throws Exception {
        answer(0);
        create("AIR01", "123");
        op(257, "Store");
        // Same keys as the act just stored. The error lands on the date, the last key typed,
        // nothing is copied, and LCK stays "0" rather than the "1" of a successful load.
        D_InspAct second = create("AIR01", "123");
        assertEquals("[Inspection act already created for this declaration]",
                String.valueOf(second.ds("SAD").ds("REG").de("DAT").getMessages()));
        assertNull(second.ds("SAD").ds("DEC").de("COD").getContent());
        assertEquals("0", field("SAD.LCK"));
    }

    @Test
    void noActForAnUnknownDeclaration() throws Exception {
        // No declaration 999 is stored. The error goes on the office code, and SAD.MOD, which a
        // load fills, stays null.
        create("AIR01", "999");
        assertEquals("[Declaration does not exist]", String.valueOf(doc.ds("IDE").ds("CUO").de("COD").getMessages()));
        assertNull(doc.ds("SAD").de("MOD").getContent());
    }

    @Test
    void aCorrectedKeyDropsTheErrorSoTheActIsStored() throws Exception {
        create("AIR01", "999");
        // Retyping the number as 123 must clear the earlier error; the stored record count of 1 is
        // what shows the store then went through.
        doc.ds("SAD").ds("REG").de("NBR").tryToSetContent("123");
        answer(0);
        op(257, "Store");
        assertEquals(1, Server.sharedInstance().records(ACT).size());
    }

    @Test
    void aBlankKeyClearsTheDeclarationsData() throws Exception {
        create("AIR01", "123");
        // Blanking the serial empties what the load copied, checked here on one code and one date
        // field.
        doc.ds("SAD").ds("REG").de("SER").tryToSetContent("");
        assertNull(doc.ds("SAD").ds("DEC").de("COD").getContent());
        assertNull(doc.ds("SAD").ds("AST").de("DAT").getContent());
    }

    @Test
    void fraudLinesAreAddedAndUpdatedFromTheEntryFields() throws Exception {
        create("AIR01", "123");
        DataSet frd = doc.ds("FRD");
        // The entry fields give the new line its item number (FR3.NAM), fraud code (FR1.COD) and
        // note (FR2.NAM); F02 brings the description asserted below.
        frd.ds("FR3").de("NAM").tryToSetContent("2");
        frd.ds("FR1").de("COD").tryToSetContent("F02");
        frd.ds("FR2").de("NAM").tryToSetContent("HS 8703 declared as 8704");
        click(page(), "Add Fraud Item");
        DataSet line = lines().getDocument(1);
        assertEquals(2, line.ds("ITM").de("NBR").getContent());
        assertEquals("Wrong tariff classification", line.ds("FRD").de("DSC").getString());
        // Adding empties the entry fields, so the next line starts blank.
        assertNull(frd.ds("FR1").de("COD").getContent());
        assertEquals(1, page().getTable().getRowCount());
        // Column 3 of the table shows the FR2.NAM note.
        assertEquals("HS 8703 declared as 8704", page().getTable().getValueAt(0, 3));

        frd.ds("FR1").de("COD").tryToSetContent("F03");
        fire(Integer.valueOf(1), 4038);
        assertEquals(1, lines().countDocuments());
        assertEquals("F03", line.ds("FRD").de("COD").getString());
    }

    @Test
    void aFraudLineIsModifiedOrDeletedFromTheRowMenu() throws Exception {
        create("AIR01", "123");
        DataSet frd = doc.ds("FRD");
        frd.ds("FR1").de("COD").tryToSetContent("F02");
        fire(doc, 4037);
        frd.ds("FR3").de("NAM").tryToSetContent("1");
        frd.ds("FR1").de("COD").tryToSetContent("F01");
        fire(doc, 4037);
        select(page(), 1, 1);
        // The update entry loads the selected row back into the entry fields, item 1 with code
        // F01.
        menu(page(), "update", "");
        assertEquals("1 F01", frd.ds("FR3").de("NAM").getContentInteger() + " " + frd.ds("FR1").de("COD").getContent());
        frd.ds("FR1").de("COD").tryToSetContent("F03");
        click(page(), "Add Fraud Item");
        assertEquals(2, lines().countDocuments());
        assertEquals("F03", lines().getDocument(2).ds("FRD").de("COD").getString());

        select(page(), 0, 0);
        answer(0);
        menu(page(), "item", "");
        assertEquals("Would you like to delete this item?", KOptionPane.SHOWN.get(0));
        assertEquals(1, lines().countDocuments());
        assertEquals("F03", lines().getDocument(1).ds("FRD").de("COD").getString());
        frd.ds("FR1").de("COD").tryToSetContent("F04");
        // After the delete, Add makes a new line again, so the earlier update state is not kept.
        click(page(), "Add Fraud Item");
        assertEquals(2, lines().countDocuments());
    }

    @Test
    void storeAsksForAutomaticPayment() throws Exception {
        create("AIR01", "123");
        answer(0);
        op(257, "Store");
        assertTrue(shown("Do you want to generate payment automatically for this declaration?"));
        DataSet stored = Server.sharedInstance().records(ACT).get(0).data;
        // The stored act has BZE set and carries the declaration data. The payment document
        // started next is D_cashDeclIn, with the Print operation and an INSTANCE_ID key.
        assertTrue(stored.de("BZE").getBoolean(false));
        assertEquals("DEC001", stored.getData("SAD.DEC.COD").getContent());
        assertTrue(started.get(0).getDocumentClassName().endsWith("D_cashDeclIn"));
        assertEquals("Print", started.get(0).getOperation());
        assertTrue(started.get(0).getKeys().de("INSTANCE_ID").getContent() != null);
    }

    @Test
    void endOfStorePrintsTheHardcopyAndCloses() throws Exception {
        create("AIR01", "123");
        doc.ds("FRD").ds("FR1").de("COD").tryToSetContent("F04");
        fire(doc, 4037);
        answer(1, tick("Print hardcopy"), 1);
        op(258, "Update");
        // Ending the update with the hardcopy printed closes the window; the PDF text must hold
        // the title, the office and the fraud code F04.
        assertTrue(vd.isClosed());
        String text = pdf();
        assertTrue(text.contains("Inspection Act") && text.contains("AIR01") && text.contains("F04"), text);
    }

    @Test
    void selectivityRetrieveFromTheDeclarationReloadsIt() throws Exception {
        D_InspAct act = create("AIR01", "123");
        answer(0);
        op(257, "Store");
        set(declaration.data, "DEC.REF.NBR", "R-1002");
        set(declaration.data, "PRV.DTY", 200.0);

        // Keys as a caller outside the act gives them: no instanceId, only the declaration's
        // office, serial, number and date, the date as text.
        DataSet keys = new DataSet("keys");
        keys.seg("IDE").seg("CUO").add("COD").setString("AIR01");
        DataSet reg = keys.seg("SAD").seg("REG");
        reg.add("SER").setString("C");
        reg.add("NBR").setString("123");
        reg.add("DAT").setString("15/03/2024");
        open("Selectivity Retrieve", keys);
        // The act reached is the one stored above, with the same instanceId, now showing the
        // changed declaration data.
        assertEquals(act.getKeys().de("instanceId").getContent(), doc.getKeys().de("instanceId").getContent());
        assertEquals("R-1002", field("SAD.DEC.REF.NBR"));
        // -50.0 is FIN.AMT.DTY 150.0 minus the new PRV.DTY 200.0, so the amount is taken from the
        // reloaded declaration, not from the stored PRV.DTY of 100.0.
        assertEquals(-50.0, doc.ds("SAD").ds("AMT").de("RFD").getDouble(0));
        assertFalse(doc.ds("TMP").de("FLG").getBoolean(true));
    }

    @Test
    void retrievingAnActWhoseDeclarationIsGone() {
        // An act never stored, keyed to POR02 404, for which no declaration exists; retrieving it
        // must show the closing message.
        D_InspAct act = new D_InspAct();
        set(act, "IDE.CUO.COD", "POR02");
        set(act, "SAD.REG.NBR", "404");
        retrieve(act, "Store", "Retrieve");
        assertTrue(shown("Declaration no longer exists. Inspection act will now be closed"));
    }
}
