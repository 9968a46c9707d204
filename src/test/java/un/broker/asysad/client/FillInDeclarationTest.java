package un.broker.asysad.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.jupiter.api.Test;

import so.kernel.client.KVisualPage;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.server.Server;
import so.swing.KOptionPane;
import un.broker.asysad.D_asysad;

/** Jobs of "Opening and filling in the declaration", through the declaration as DesktopMain opens it. */
class FillInDeclarationTest extends SadClientTestBase {

    /** A stored import declaration of POR02 with two items, registered on date. */
    static D_asysad stored(String date) throws Exception {
        D_asysad sad = new D_asysad();
        sad.ds("IDE").ds("CUO").de("COD").setString("POR02");
        sad.ds("IDE").ds("TYP").de("SAD").setString("IM");
        sad.ds("IDE").ds("TYP").de("PRC").setString("4");
        sad.ds("IDE").ds("REG").de("SER").setString("C");
        sad.ds("IDE").ds("REG").de("NBR").setString("12");
        sad.ds("IDE").ds("REG").de("DAT").setContentSilently(new SimpleDateFormat("dd/MM/yyyy").parse(date));
        for (int i = 1; i <= 2; i++) {
            DataSet itm = ((KNumberedSubDataSet) sad.ds("ITM")).at(i);
            itm.ds("TAR").ds("HSC").de("NB1").setString("8703231" + i);
            itm.ds("GDS").de("DSC").setString("Cars " + i);
        }
        return sad;
    }

    /** A page of the declaration form. */
    Container page(int i) {
        return vd.getVisualFormAt(0).getVisualPageAt(i);
    }

    @Test
    void aBrokersDeclarantIsHisOwnerAndLocked() {
        open("New", null);
        assertEquals("DEC001", doc.ds("DEC").de("COD").getString());
        assertEquals("1", doc.ds("DEC").de("FLG").getString());
        assertFalse(doc.ds("DEC").de("COD").isEnabled());
    }

    @Test
    void aNewDeclarationGetsTheUsersFirstOffice() {
        open("New", null);
        assertEquals("AIR01", doc.ds("IDE").ds("CUO").de("COD").getString());
        assertEquals("Airport office", doc.ds("IDE").ds("CUO").de("NAM").getString());
    }

    @Test
    void pageOneHoldsTheFirstItemAndItsCommodityCodeOpensTheTariff() {
        open("New", null);
        Server.sharedInstance().onMiddleEvent(3876, (srv, d, args) -> {
            DataSet r = new DataSet();
            r.add("it").setString(args.de("HS6_COD").getString().startsWith("8703") ? "U" : "");
            return r;
        });
        assertSame(item(1), ((KVisualPage) page(0)).getAttachedDataSet());
        type(page(0), item(1).ds("TAR").ds("HSC").de("NB1"), "87032310");
        assertEquals("U", ((KNumberedSubDataSet) item(1).ds("TAR").ds("SUP")).at(1).de("COD").getString());
    }

    @Test
    void anAddedItemHasItsPagesAndItsRules() {
        open("New", null);
        Server.sharedInstance().onMiddleEvent(3876, (srv, d, args) -> {
            DataSet r = new DataSet();
            r.add("it").setString("KG");
            return r;
        });
        fire(doc, 1025);
        assertEquals(2, count("ITM"));
        assertEquals(2, doc.ds("PTY").ds("NBR").de("ITM").getInt());
        assertSame(item(2), ((KVisualPage) page(1)).getAttachedDataSet());
        assertEquals(2, vd.getVisualFormAt(1).getVisualPageCount());
        assertEquals(1, vd.getSelectedForm().getSelectedIndexAtTabbedPane());
        type(page(1), item(2).ds("TAR").ds("HSC").de("NB5"), "A1");
        item(2).ds("TAR").ds("HSC").de("NB1").setString("01012100");
        type(page(1), item(2).ds("TAR").ds("HSC").de("NB5"), "A2");
        assertEquals("KG", ((KNumberedSubDataSet) item(2).ds("TAR").ds("SUP")).at(1).de("COD").getString());
    }

    @Test
    void aCodeGivesItsNameAndANameItsCode() {
        open("New", null);
        type(page(0), doc.ds("IDE").ds("CUO").de("COD"), "POR02");
        assertEquals("Port office", doc.ds("IDE").ds("CUO").de("NAM").getString());
        doc.ds("TPT").ds("CUO").de("NAM").tryToSetContent("Border post");
        assertEquals("BRD03", doc.ds("TPT").ds("CUO").de("COD").getString());
    }

    @Test
    void switchingTheLanguageRenamesFromTheTables() {
        open("New", null);
        edt(() -> ((VP_Gsg) page(0)).languageChanged(Locale.FRENCH));
        assertEquals("fr", vd.locale);
        assertEquals("Bureau de l'aeroport", doc.ds("IDE").ds("CUO").de("NAM").getString());
    }

    @Test
    void boxLabelsFollowTheFlow() throws Exception {
        retrieve(stored("15/03/2024"), "Stored", "Retrieve");
        assertEquals("A OFFICE OF DESTINATION", doc.ds("LBL").ds("CUO").de("CLR").getString());
        assertEquals("42 Item Price", item(2).ds("LBL").de("PRI").getString());
    }

    @Test
    void aNonCommercialDeclarationGetsItsDefaults() {
        open("New", null);
        doc.ds("DEC").de("COD").setString(null);
        doc.ds("IDE").ds("TYP").de("SAD").tryToSetContent("NC");
        assertTrue(doc.isOperationEventEnabled(4124));
        assertEquals("DEC900", doc.ds("DEC").de("COD").getString());
        assertEquals("USD", doc.ds("VGS").ds("INV").ds("CUR").de("COD").getString());
    }

    @Test
    void onlyTheFormsThatApplyAreShown() {
        open("New", null);
        assertTrue(visible("Vehicle") && visible("Containers") && !visible("Previous document") && !visible("Loading list"));
        item(1).ds("TAR").ds("PRC").de("EXT").setString("4071");
        fire(doc, 2053);
        assertTrue(visible("Previous document") && !visible("Previous doc"));
        doc.ds("TPT").de("CTF").tryToSetContent(Boolean.FALSE);
        assertFalse(visible("Containers"));
        doc.ds("IDE").ds("TYP").de("SAD").tryToSetContent("IM");
        assertFalse(visible("Scanned Invoice(s) "));
        fire(doc, 2057);
        assertTrue(visible("Loading list"));
        assertFalse(doc.isOperationEventEnabled(2057));
    }

    @Test
    void itemOperationsAndTabsFollowTheForms() {
        open("New", null);
        fire(doc, 1025);
        form("Value details");
        assertEquals(1, vd.getForm("Value details").getSelectedIndexAtTabbedPane());
        assertEquals(2, doc.ds("PTY").de("PAG").getInt());
        form("Vehicle");
        assertFalse(doc.isOperationEventEnabled(1025));
        System.setProperty("Client.AW.DecStd.NbrItm", "2");
        try {
            form("S.A.D.");
            assertFalse(doc.isOperationEventEnabled(1025));
        } finally {
            System.clearProperty("Client.AW.DecStd.NbrItm");
        }
    }

    @Test
    void deletingAnItemMovesTheNextOnesUp() {
        open("New", null);
        fire(doc, 1025);
        fire(doc, 1025);
        item(3).ds("GDS").de("DSC").setString("third");
        DataSet third = item(3);
        edt(() -> vd.getSelectedForm().setSelectedIndexAtTabbedPane(1));
        KOptionPane.ANSWERS.add(1);
        fire(doc, 1027);
        assertEquals(3, count("ITM"));
        KOptionPane.ANSWERS.add(0);
        fire(doc, 1027);
        assertEquals(2, count("ITM"));
        assertSame(third, ((KVisualPage) page(1)).getAttachedDataSet());
        assertEquals(2, vd.getVisualFormAt(0).getVisualPageCount());
        assertEquals(2, vd.getVisualFormAt(1).getVisualPageCount());
        assertEquals(2, doc.ds("PTY").ds("NBR").de("ITM").getInt());
    }

    @Test
    void theValueDetailsAreBuiltFromTheValuationPage() {
        open("New", null);
        doc.ds("IDE").ds("TYP").de("SAD").setString("IM");
        doc.ds("IDE").ds("TYP").de("PRC").setString("4");
        Container valuation = form("Value details");
        type(valuation, item(1).ds("VIT").ds("EFR").ds("AMT").de("NMU"), "100");
        type(valuation, item(1).ds("VIT").ds("DED").ds("AMT").de("NMU"), "20");
        assertEquals("100+0+0+0-20", item(1).ds("TAR").de("VDT").getString().replaceAll("[.,]00", ""));
    }

    @Test
    void declarationsRegisteredBeforeTheMigrationAreCompleted() throws Exception {
        retrieve(stored("15/03/2009"), "Stored", "Retrieve");
        assertEquals("Cars 2", item(2).ds("GDS").de("DS3").getString());
        assertEquals("Migrated without Marks", item(1).ds("PCK").ds("MRK").de("MK1").getString());
        assertFalse(visible("Vehicle") || visible("Scanned Invoice(s) "));
    }

    @Test
    void withoutSecretBrokerNoPinIsAsked() {
        open("New", null);
        doc.ds("FIN").de("ACC").tryToSetContent("ACC1");
        assertNull(doc.ds("FIN").de("PIN").getContent());
    }

    @Test
    void anAdditionalCodeWithoutAgreementFreesNoWarehouse() {
        open("New", null);
        item(1).ds("LNK").ds("PRV").de("WHS").setString("W1");
        item(1).ds("TAR").ds("PRC").de("NAT").tryToSetContent("000");
        assertNull(item(1).ds("LNK").ds("PRV").de("WHS").getContent());
        assertFalse(item(1).ds("LNK").ds("PRV").de("WHS").isEnabled());
    }

    @Test
    void aPreviousCommodityCodeNeedsAChangeOfOwnerProcedure() {
        open("New", null);
        item(1).ds("TAR").ds("PRC").de("EXT").setString("4000");
        fire(doc, 2052);
        assertTrue(shown("Wrong extended procedure"));
    }

    @Test
    void anItemWritesOffAPreviousDocument() throws Exception {
        D_asysad previous = stored("15/03/2024");
        DataSet prv = ((KNumberedSubDataSet) previous.ds("ITM")).at(1);
        prv.ds("GDS").ds("ORG").de("CTY").setString("JP");
        prv.ds("TAR").ds("PRC").de("EXT").setString("7100");
        prv.ds("VIT").de("CIF").setDouble(1000);
        prv.ds("VIT").ds("WGT").de("NET").setDouble(500);
        Server.sharedInstance().store(D_asysad.class.getName(), previous, "Assessed");
        open("New", null);
        item(1).ds("TAR").ds("HSC").de("NB1").setString("87032311");
        item(1).ds("GDS").ds("ORG").de("CTY").setString("JP");
        item(1).ds("VIT").de("CIF").setDouble(500);
        item(1).ds("VIT").ds("WGT").de("NET").setDouble(250);
        item(1).ds("TAR").ds("PRC").de("EXT").tryToSetContent("4071");
        fire(doc, 2053);
        Container page = form("Previous document");
        DataSet tem = doc.ds("TEM");
        type(page, tem.de("ARC"), "3");
        assertTrue(shown("Please input the previous document reference and the item nb."));
        type(page, tem.de("COD"), "POR02");
        type(page, tem.de("SER"), "C");
        type(page, tem.de("RNB"), "12");
        type(page, tem.de("DAT"), "15/03/2024");
        type(page, tem.de("ART"), "1");
        assertEquals("JP", tem.de("CTY").getString());
        type(page, tem.de("ARC"), "5");
        assertTrue(shown("Item does not exist in current declaration"));
        KOptionPane.SHOWN.clear();
        type(page, tem.de("ARC"), "1");
        assertEquals(2.0, tem.de("VLC").getDouble(0), 0.001);
        assertTrue(KOptionPane.SHOWN.isEmpty());
        click(page, "Add");
        assertEquals("POR02 C 12 1", item(1).ds("LNK").ds("PRV").de("DOC").getString());
        click(page, "Delete");
        assertNull(item(1).ds("LNK").ds("PRV").de("DOC").getContent());
    }

    @Test
    void pastingCopiesOnlyTheListedBoxes() {
        open("New", null);
        D_asysad other = new D_asysad();
        other.ds("PTY").ds("FRM").de("TOT").setInteger(3);
        other.ds("DEC").de("COD").setString("DEC777");
        vd.importManually(other.ds("PTY").ds("FRM").de("TOT"), doc.ds("PTY").ds("FRM").de("TOT"));
        vd.importManually(other.ds("DEC").de("COD"), doc.ds("DEC").de("COD"));
        assertEquals(3, doc.ds("PTY").ds("FRM").de("TOT").getInt());
        assertEquals("DEC001", doc.ds("DEC").de("COD").getString());
    }

    @Test
    void aViewedDeclarationIsReadOnlyAndADoubleClickClosesIt() throws Exception {
        retrieve(stored("15/03/2024"), "Assessed", "View");
        assertFalse(vd.verifyDocument());
        assertTrue(doc.ds("IDE").ds("CUO").de("COD").isReadOnly());
        edt(() -> page(0).dispatchEvent(new MouseEvent(page(0), MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false)));
        assertTrue(vd.isClosed());
    }
}
