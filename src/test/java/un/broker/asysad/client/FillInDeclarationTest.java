/*
 * Tests how the declaration behaves while the user opens and fills it: the declarant and office
 * from the user's rights, code and name look-ups and a language switch, which forms show for the
 * procedure, adding and deleting items, the value details, the PIN dialog of a prepaid account,
 * the write-off of a previous document and read-only viewing. Each test opens the document through
 * BrokerTest, then sets fields directly or types into a page, fires operation numbers and checks
 * fields, dialogs shown and documents started.
 */
package un.broker.asysad.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import so.kernel.client.KVisualPage;
import so.kernel.core.DataSet;
import so.kernel.server.Server;
import so.swing.KOptionPane;
import un.broker.BrokerTest;
import un.broker.asysad.D_asysad;
import un.globalConfig.util.GlobalConfigUtilities;

/** Jobs of "Opening and filling in the declaration", through the declaration as DesktopMain opens it. */
class FillInDeclarationTest extends BrokerTest<D_asysad> {

    /** A page of the declaration form. */
    Container page(int i) {
        // Page i of the first form; the tests expect page 0 to hold item 1 and page 1 to hold item
        // 2 once it is added.
        return vd.getVisualFormAt(0).getVisualPageAt(i);
    }

    @Test
    void theUsersRightsSetTheDeclarant() throws Exception {
        // Without a Client.user setting, the declarant code comes filled as DEC001, flagged 1 and
        // locked.
        open("New", null);
        assertEquals("DEC001 1", field("DEC.COD") + " " + field("DEC.FLG"));
        assertFalse(doc.ds("DEC").de("COD").isEnabled());
        // From here the user is clerk, so retrieving the AIR01 declaration warns that clerk may
        // not work in that office and leaves the declarant code open to edit.
        setting("Client.user", "clerk");
        D_asysad sad = sadData("15/03/2024");
        set(sad, "IDE.CUO.COD", "AIR01");
        retrieve(sad, "Stored", "Retrieve");
        assertTrue(shown("Warning - You are not authorized to process declarations in this office AIR01"));
        assertTrue(doc.ds("DEC").de("COD").isEnabled());
    }

    @Test
    void aNewDeclarationGetsTheUsersFirstOffice() {
        // A new declaration takes AIR01, the user's first office, together with its name.
        open("New", null);
        assertEquals("AIR01 Airport office", field("IDE.CUO.COD") + " " + field("IDE.CUO.NAM"));
    }

    @Test
    void pageOneHoldsTheFirstItemAndItsCommodityCodeOpensTheTariff() {
        open("New", null);
        // The page's attached data set is item 1 itself, so typing the commodity code 87032310 on
        // it fills the first supplementary unit code with U.
        assertSame(item(1), ((KVisualPage) page(0)).getAttachedDataSet());
        type(page(0), item(1).ds("TAR").ds("HSC").de("NB1"), "87032310");
        assertEquals("U", at(item(1).ds("TAR").ds("SUP"), 1).de("COD").getString());
    }

    @Test
    void anAddedItemHasItsPageAndItsRules() {
        open("New", null);
        // Firing 1025 adds an item: the count and the item counter become 2, page 1 is attached to
        // the new item and the second form gets a second page.
        fire(doc, 1025);
        assertEquals(2, count(doc.ds("ITM")));
        assertEquals(2, doc.ds("PTY").ds("NBR").de("ITM").getInt());
        assertSame(item(2), ((KVisualPage) page(1)).getAttachedDataSet());
        assertEquals(2, vd.getVisualFormAt(1).getVisualPageCount());
        // The commodity code is set directly and only NB5 is typed, so the KG unit shows that the
        // rules of the added item run.
        item(2).ds("TAR").ds("HSC").de("NB1").setString("30049000");
        type(page(1), item(2).ds("TAR").ds("HSC").de("NB5"), "A2");
        assertEquals("KG", at(item(2).ds("TAR").ds("SUP"), 1).de("COD").getString());
    }

    @Test
    void aCodeGivesItsNameAndANameItsCode() {
        open("New", null);
        // Typing an office code fills its name, and setting a transit office name fills its code
        // the other way round.
        type(page(0), doc.ds("IDE").ds("CUO").de("COD"), "POR02");
        assertEquals("Port office", field("IDE.CUO.NAM"));
        doc.ds("TPT").ds("CUO").de("NAM").tryToSetContent("Border post");
        assertEquals("BRD03", field("TPT.CUO.COD"));
    }

    @Test
    void switchingTheLanguageRenamesFromTheTables() {
        open("New", null);
        // languageChanged is called directly on the event thread; the document locale becomes fr
        // and the office name is read again in French.
        edt(() -> ((VP_Gsg) page(0)).languageChanged(Locale.FRENCH));
        assertEquals("fr", ((VD_asysad) vd).locale);
        assertEquals("Bureau de l'aeroport", field("IDE.CUO.NAM"));
    }

    @Test
    void switchingTheLanguageKeepsTheChosenOffice() {
        open("New", null);
        type(page(0), doc.ds("IDE").ds("CUO").de("COD"), "POR02");
        // The office typed before the switch stays POR02, and only its name is renamed.
        edt(() -> ((VP_Gsg) page(0)).languageChanged(Locale.FRENCH));
        assertEquals("POR02 Bureau du port", field("IDE.CUO.COD") + " " + field("IDE.CUO.NAM"));
    }

    @Test
    void afterALanguageSwitchTransitOfficesAreLookedUpInTheNewLanguage() {
        open("New", null);
        edt(() -> ((VP_Gsg) page(0)).languageChanged(Locale.FRENCH));
        // Names are given in French after the switch; both resolve to their codes and leave no
        // message on the document.
        doc.ds("TPT").ds("CUO").de("NAM").tryToSetContent("Poste frontiere");
        doc.ds("TRS").ds("DES").de("NAM").tryToSetContent("Bureau du port");
        assertEquals("BRD03 POR02", field("TPT.CUO.COD") + " " + field("TRS.DES.CUO"));
        assertTrue(messages().isEmpty(), messages().toString());
    }

    @Test
    void boxLabelsFollowTheFlow() throws Exception {
        // An import (IM, procedure 4) gives the destination label and the item price label; the
        // same data as an export (EX, procedure 1) gives the dispatch label and an empty price
        // label.
        retrieve(sadData("15/03/2024"), "Stored", "Retrieve");
        assertEquals("A OFFICE OF DESTINATION", field("LBL.CUO.CLR"));
        assertEquals("42 Item Price", item(2).ds("LBL").de("PRI").getString());

        D_asysad export = sadData("15/03/2024");
        export.ds("IDE").ds("TYP").de("SAD").setString("EX");
        export.ds("IDE").ds("TYP").de("PRC").setString("1");
        retrieve(export, "Stored", "Retrieve");
        assertEquals("A OFFICE OF DISPATCH/EXPORT", field("LBL.CUO.CLR"));
        assertEquals("", item(2).ds("LBL").de("PRI").getString());
    }

    @Test
    void aNonCommercialDeclarationGetsItsDefaults() {
        open("New", null);
        // The declarant is emptied first; choosing NC then fills it with DEC900, sets the invoice
        // currency to USD and enables operation 4124.
        doc.ds("DEC").de("COD").setString(null);
        doc.ds("IDE").ds("TYP").de("SAD").tryToSetContent("NC");
        assertTrue(doc.isOperationEventEnabled(4124));
        assertEquals("DEC900 USD", field("DEC.COD") + " " + field("VGS.INV.CUR.COD"));
    }

    @Test
    void onlyTheFormsThatApplyAreShown() {
        open("New", null);
        // Containers shows at first and Previous document does not; extended procedure 4071 brings
        // Previous document, and a title must match whole, since "Previous doc" stays hidden. A
        // false TPT.CTF hides Containers.
        assertTrue(visible("Containers") && !visible("Previous document"));
        type(page(0), item(1).ds("TAR").ds("PRC").de("EXT"), "4071");
        assertTrue(visible("Previous document") && !visible("Previous doc"));
        doc.ds("TPT").de("CTF").tryToSetContent(Boolean.FALSE);
        assertFalse(visible("Containers"));
    }

    @Test
    void procedureListsTakeSpacesAfterCommasAndShortEntries() {
        // The list holds a space after its comma, and 4071 must still match its second entry.
        setting("Client.asysad.ListPrvDocOut", "40, 4071");
        open("New", null);
        type(page(0), item(1).ds("TAR").ds("PRC").de("EXT"), "4071");
        assertTrue(visible("Previous document"));
    }

    @Test
    void aMigrationDateNotInDayMonthYearFormKeepsTheLaterForms() {
        // A migration date written year-month-day rather than dd/MM/yyyy still leaves the later
        // forms: Containers shows and the selectivity control form exists.
        setting("Client.AW.MIGRATE_DATE", "2010-01-01");
        open("New", null);
        assertTrue(visible("Containers"));
        assertNotNull(vd.getForm("Selectivity control"));
    }

    @Test
    void withoutAnItemLimitSettingAnItemIsAdded() throws Exception {
        // The settings file holds the limit: take it out for this test
        Field f = GlobalConfigUtilities.class.getDeclaredField("settings");
        f.setAccessible(true);
        // The getProperty call comes before the static settings field is read, so the Properties
        // taken are filled and the limit can be removed from them.
        GlobalConfigUtilities.getProperty(".AW.DecStd.NbrItm");
        Properties p = (Properties) f.get(null);
        Object limit = p.remove("Client.AW.DecStd.NbrItm");
        try {
            open("New", null);
            fire(doc, 1025);
            assertEquals(2, count(doc.ds("ITM")));
        } finally {
            // Put back in finally because the static Properties outlive this test and later tests
            // read the limit.
            p.put("Client.AW.DecStd.NbrItm", limit);
        }
    }

    @Test
    void anItemPageDisconnectsAllItsItems() {
        // With three items per page, page 1 is a VP_Itm connected to its items' documents;
        // disconnectAllSubDocuments leaves none connected.
        setting("Client.AW.DecStd.3ItemsPerPage", "Y");
        open("New", null);
        fire(doc, 1025);
        VP_Itm items = (VP_Itm) page(1);
        assertTrue(items.getConnectedDocumentsIter().hasMoreElements());
        edt(items::disconnectAllSubDocuments);
        assertFalse(items.getConnectedDocumentsIter().hasMoreElements());
    }

    @Test
    void itemOperationsAndTabsFollowTheForms() {
        open("New", null);
        fire(doc, 1025);
        // With two items, choosing Value details selects its tab 1 and sets PTY.PAG to 2; on the
        // Vehicle form, and on S.A.D. once the limit setting is 2, operation 1025 is disabled.
        form("Value details");
        assertEquals(1, vd.getForm("Value details").getSelectedIndexAtTabbedPane());
        assertEquals(2, doc.ds("PTY").de("PAG").getInt());
        form("Vehicle");
        assertFalse(doc.isOperationEventEnabled(1025));
        setting("Client.AW.DecStd.NbrItm", "2");
        form("S.A.D.");
        assertFalse(doc.isOperationEventEnabled(1025));
    }

    @Test
    void deletingAnItemMovesTheNextOnesUp() {
        open("New", null);
        fire(doc, 1025);
        fire(doc, 1025);
        DataSet third = item(3);
        // Tab 1 is chosen, so 1027 acts on item 2: answer 1 keeps all three items and answer 0
        // deletes it.
        edt(() -> vd.getSelectedForm().setSelectedIndexAtTabbedPane(1));
        answer(1);
        fire(doc, 1027);
        assertEquals(3, count(doc.ds("ITM")));
        answer(0);
        fire(doc, 1027);
        assertEquals(2, count(doc.ds("ITM")));
        // The former third item now sits on page 1, and both forms drop to two pages.
        assertSame(third, ((KVisualPage) page(1)).getAttachedDataSet());
        assertEquals(2, vd.getVisualFormAt(0).getVisualPageCount());
        assertEquals(2, vd.getVisualFormAt(1).getVisualPageCount());
    }

    @Test
    void theValueDetailsAreBuiltFromTheValuationPage() {
        open("New", null);
        // Type and procedure are set without typing before the valuation page is used; typing 100
        // and 20 builds the value details 100+0+0+0-20, the replace removing decimals so the check
        // does not depend on number format.
        doc.ds("IDE").ds("TYP").de("SAD").setString("IM");
        doc.ds("IDE").ds("TYP").de("PRC").setString("4");
        Container valuation = form("Value details");
        type(valuation, item(1).ds("VIT").ds("EFR").ds("AMT").de("NMU"), "100");
        type(valuation, item(1).ds("VIT").ds("DED").ds("AMT").de("NMU"), "20");
        assertEquals("100+0+0+0-20", item(1).ds("TAR").de("VDT").getString().replaceAll("[.,]00", ""));
    }

    @Test
    void declarationsRegisteredBeforeTheMigrationAreCompleted() throws Exception {
        // A 2009 registration date comes before the migration: item 2's DS3 takes its goods
        // description, item 1's marks get the migrated text, and the Vehicle and scanned invoice
        // forms are hidden.
        retrieve(sadData("15/03/2009"), "Stored", "Retrieve");
        assertEquals("Cars 2", item(2).ds("GDS").de("DS3").getString());
        assertEquals("Migrated without Marks", item(1).ds("PCK").ds("MRK").de("MK1").getString());
        assertFalse(visible("Vehicle") || visible("Scanned Invoice(s) "));
    }

    @Test
    void thePrepaidAccountAsksForItsPin() throws Exception {
        // Without the SecrBrk setting, choosing an account asks no PIN and leaves it empty; with
        // it, OK on 1234 stores the value checked below, and Cancel for a later account keeps that
        // value.
        open("New", null);
        doc.ds("FIN").de("ACC").tryToSetContent("ACC1");
        assertNull(doc.ds("FIN").de("PIN").getContent());
        setting("Client.AW.DecStd.SecrBrk", "Y");
        pin("ACC2", "1234", "OK");
        assertEquals("81dc9bdb52d04dc20036dbd8313ed055", field("FIN.PIN"));
        pin("ACC3", "5678", "Cancel");
        assertEquals("81dc9bdb52d04dc20036dbd8313ed055", field("FIN.PIN"));
    }

    /** Enters the account, types the PIN asked for and closes its dialog with the button. */
    private void pin(String account, String typed, String button) throws Exception {
        // The account is set through later because the PIN dialog is modal and would block edt;
        // dialog() finds it, the password and button are used on the event thread, then await
        // waits for the setter to return.
        CountDownLatch done = later(() -> doc.ds("FIN").de("ACC").tryToSetContent(account));
        JDialog pin = dialog();
        edt(() -> {
            find(pin, JPasswordField.class, f -> true).setText(typed);
            find(pin, AbstractButton.class, b -> button.equals(b.getText())).doClick();
        });
        await(done);
    }

    @Test
    void anAdditionalCodeWithoutAgreementFreesNoWarehouse() {
        open("New", null);
        // Additional code 000 empties the warehouse W1 set just before and disables that field.
        item(1).ds("LNK").ds("PRV").de("WHS").setString("W1");
        item(1).ds("TAR").ds("PRC").de("NAT").tryToSetContent("000");
        assertNull(item(1).ds("LNK").ds("PRV").de("WHS").getContent());
        assertFalse(item(1).ds("LNK").ds("PRV").de("WHS").isEnabled());
    }

    @Test
    void aPreviousCommodityCodeNeedsAChangeOfOwnerProcedure() {
        // Under 2052, extended procedure 4000 shows the wrong-procedure message; 4007 raises a
        // dialog whose second and fourth text fields get 8703231000 and 5 before option 0, so the
        // link reads CMP001&8703231000&5 and is locked.
        newSad("POR02", "IM", 100);
        item(1).ds("TAR").ds("PRC").de("EXT").setString("4000");
        fire(doc, 2052);
        assertTrue(shown("Wrong extended procedure"));
        item(1).ds("TAR").ds("PRC").de("EXT").setString("4007");
        answer((Consumer<Object>) p -> {
            List<JTextField> f = new ArrayList<JTextField>();
            // add always returns true, so the predicate is always false and find walks the whole
            // dialog, collecting each text field in the order it is met.
            find((Container) p, JTextField.class, t -> !f.add(t)); // all the dialog's fields
            f.get(1).setText("8703231000");
            f.get(3).setText("5");
        }, 0);
        fire(doc, 2052);
        assertEquals("CMP001&8703231000&5", item(1).ds("LNK").ds("PRV").de("DOC").getString());
        assertFalse(item(1).ds("LNK").ds("PRV").de("DOC").isEnabled());
    }

    @Test
    void anItemWritesOffAPreviousDocument() throws Exception {
        // The previous declaration POR02 C 12 is stored as assessed, its item 1 from JP under
        // procedure 7100 with CIF 1000 and net weight 500; the new item has half of each.
        D_asysad previous = sadData("15/03/2024");
        DataSet prv = at(previous.ds("ITM"), 1);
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
        Container page = form("Previous document");
        DataSet tem = doc.ds("TEM");
        // Typing the item number before any reference asks for the reference and the item number
        // first.
        type(page, tem.de("ARC"), "3");
        assertTrue(shown("Please input the previous document reference and the item nb."));
        type(page, tem.de("COD"), "POR02");
        type(page, tem.de("SER"), "C");
        type(page, tem.de("RNB"), "12");
        type(page, tem.de("DAT"), "15/03/2024");
        type(page, tem.de("ART"), "1");
        // Once the reference and item 1 are typed, the origin country is taken from the previous
        // item.
        assertEquals("JP", tem.de("CTY").getString());
        // Item 5 is refused because the new declaration holds only one item.
        type(page, tem.de("ARC"), "5");
        assertTrue(shown("Item does not exist in current declaration"));
        KOptionPane.SHOWN.clear();
        type(page, tem.de("ARC"), "1");
        // Linking item 1 gives VLC 2.0 and shows no dialog, which the cleared SHOWN list lets the
        // test check.
        assertEquals(2.0, tem.de("VLC").getDouble(0), 0.001);
        assertTrue(KOptionPane.SHOWN.isEmpty());
    }

    @Test
    void aSuppliersValueDeclarationIsOpenedOnce() throws Exception {
        D_asysad sad = sadData("15/03/2024");
        // Both SUPL rows carry the same C75 reference and date, so the first 1924 starts one
        // document, not two; after 9027 and a return to tab 0, firing 1924 again starts a second.
        for (int i = 1; i <= 2; i++) {
            DataSet ref = at(sad.ds("SUPL"), i).ds("C75").ds("REF");
            ref.de("NBR").setString("C75-118");
            ref.de("DAT").setContentSilently(new SimpleDateFormat("dd/MM/yyyy").parse("12/03/2024"));
        }
        retrieve(sad, "Stored", "Retrieve");
        form("Scanned Invoice(s) ");
        fire(doc, 1924);
        assertEquals(1, started.size());
        fire(doc, 9027);
        edt(() -> vd.getSelectedForm().setSelectedIndexAtTabbedPane(0));
        fire(doc, 1924);
        assertEquals(2, started.size());
    }

    @Test
    void aViewedDeclarationIsReadOnlyAndADoubleClickClosesIt() throws Exception {
        // Retrieved as Assessed for View, verifyDocument returns false and fields are read-only; a
        // click with count 2 at (5,5) on page 0 closes the document.
        retrieve(sadData("15/03/2024"), "Assessed", "View");
        assertFalse(((VD_asysad) vd).verifyDocument());
        assertTrue(doc.ds("IDE").ds("CUO").de("COD").isReadOnly());
        edt(() -> page(0).dispatchEvent(new MouseEvent(page(0), MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false)));
        assertTrue(vd.isClosed());
    }
}
