/*
 * Drives the vehicle, container, attached-document, supplier and loading-list forms through typed
 * input, clicks and fired operations, and checks the resulting data sets and shown messages. Most
 * tests open a new or retrieved declaration, reach a form with form(name), and enter data through
 * the page or by setting fields directly. Vehicle, container and attached-document entries are
 * typed into entry data sets (VEH, TEM.CTN, TEM.ATD), and an add or update button copies them into
 * the lists (VEHI, CTN, the item's ATD.DOC), after which the entry is expected to be empty.
 * Several tests then call doc.verify() to run the cross checks between these lists and the items.
 */
package un.broker.asysad.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import so.kernel.client.KVisualPage;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.swing.KOptionPane;
import un.broker.BrokerTest;
import un.broker.asysad.D_asysad;

/** Jobs of "Vehicles, containers, attached documents, suppliers, loading list". */
class VehiclesContainersTest extends BrokerTest<D_asysad> {

    /** A new declaration whose item 1 is a car, on the Vehicle form. */
    Container vehicles() {
        open("New", null);
        // The tariff code 87032310 is what lets item 1 be accepted as a vehicle;
        // aVehicleTakesTheTariffOfAVehicleItem shows that another code is refused.
        item(1).ds("TAR").ds("HSC").de("NB1").setString("87032310");
        return form("Vehicle");
    }

    /** Enters a complete vehicle of item 1 with this chassis and adds it. */
    void addVehicle(Container page, String chassis) {
        DataSet veh = doc.ds("VEH");
        type(page, veh.de("ITM"), "1");
        type(page, veh.de("CHS"), chassis);
        type(page, veh.de("ENG"), "E-" + chassis);
        type(page, veh.de("STG"), "5");
        type(page, veh.de("TON"), "1.5");
        type(page, veh.de("CC"), "1600");
        type(page, veh.de("YER"), "2020");
        // Picks the choice at index 1 of each of the four choice fields; for CND the test expects
        // this to be New.
        for (String choice : new String[] {"CND", "BRN", "TYP", "COL"})
            choose(page, veh.de(choice), 1);
        click(page, "Add/Update Vehicle");
    }

    @Test
    void aVehicleIsAddedOnceCompleteAndUnique() {
        Container page = vehicles();
        // An empty entry is refused with the item-number message and adds no row.
        click(page, "Add/Update Vehicle");
        assertTrue(shown("Item number required"));
        addVehicle(page, "CH1");
        assertEquals(1, count(doc.ds("VEHI")));
        assertEquals("New", at(doc.ds("VEHI"), 1).de("CND").getString());
        assertEquals("87032310", at(doc.ds("VEHI"), 1).de("TAR").getString());
        // A successful add copies the tariff from item 1 and empties the entry, which is why the
        // second addVehicle must retype every field.
        assertNull(doc.ds("VEH").de("CHS").getContent());
        // A repeated chassis number is refused and the list keeps its one row.
        addVehicle(page, "CH1");
        assertTrue(shown("The chassis number already exists in the list"));
        assertEquals(1, count(doc.ds("VEHI")));
    }

    @Test
    void aVehicleIsLoadedForEditingAndUpdated() {
        Container page = vehicles();
        addVehicle(page, "CH1");
        // Selects the first row; operation 10026 then loads it into the entry and sets UPD to Y,
        // so the next click is expected to change row 1 rather than add a row.
        select(page, 0, 0);
        fire(doc, 10026);
        assertEquals("CH1", doc.ds("VEH").de("CHS").getString());
        assertEquals("Y", doc.ds("VEH").de("UPD").getString());
        type(page, doc.ds("VEH").de("CHS"), "CH2");
        click(page, "Add/Update Vehicle");
        assertEquals("CH2", at(doc.ds("VEHI"), 1).de("CHS").getString());
        fire(doc, 10026);
        // Choice index 2 of COL is expected to be Black.
        choose(page, doc.ds("VEH").de("COL"), 2);
        click(page, "Add/Update Vehicle");
        assertEquals("Black", at(doc.ds("VEHI"), 1).de("COL").getString());
    }

    @Test
    void theVehicleTableOffersItsMenuOnARightClick() {
        Container page = vehicles();
        addVehicle(page, "CH1");
        JTable table = select(page, 0, 0);
        // A right-button press at (5,5) flagged as a popup trigger is dispatched on the event
        // thread, which is expected to open the table's popup as the only selected menu element.
        edt(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3)));
        MenuElement[] shownMenu = MenuSelectionManager.defaultManager().getSelectedPath();
        assertEquals(1, shownMenu.length);
        // The item at index 1 of the popup is Retrieve; clicking it loads the row into the entry,
        // as the CHS assertion shows.
        JMenuItem retrieve = (JMenuItem) ((JPopupMenu) shownMenu[0]).getComponent(1);
        assertEquals("Retrieve", retrieve.getText());
        edt(retrieve::doClick);
        // Clearing the default MenuSelectionManager's selected path closes the popup so it does
        // not stay open.
        edt(MenuSelectionManager.defaultManager()::clearSelectedPath);
        assertEquals("CH1", doc.ds("VEH").de("CHS").getString());
    }

    @Test
    void selectedVehiclesAreRemovedOnceConfirmed() {
        Container page = vehicles();
        addVehicle(page, "CH1");
        // Without a selected row only a message is shown; after a row is selected, answer(0)
        // supplies the confirmation so the row is deleted.
        fire(doc, 10024);
        assertTrue(shown("No item was selected."));
        select(page, 0, 0);
        answer(0);
        fire(doc, 10024);
        assertEquals(0, count(doc.ds("VEHI")));
    }

    @Test
    void theVehicleEntryIsCleared() {
        Container page = vehicles();
        type(page, doc.ds("VEH").de("CHS"), "CH9");
        AbstractButton clear = find(page, AbstractButton.class, b -> "Clear Vehicle".equals(b.getText()));
        // The Clear Vehicle button must be the deepest component 5 pixels inside its own top-left
        // corner, so no other component covers it.
        assertEquals(clear, SwingUtilities.getDeepestComponentAt(clear.getParent(), clear.getX() + 5, clear.getY() + 5));
        click(page, "Clear Vehicle");
        assertNull(doc.ds("VEH").de("CHS").getContent());
    }

    @Test
    void aVehicleTakesTheTariffOfAVehicleItem() {
        Container page = vehicles();
        // Item number 3 is refused as not on the SAD and the field is emptied.
        type(page, doc.ds("VEH").de("ITM"), "3");
        assertTrue(shown("Item number is not on SAD"));
        assertNull(doc.ds("VEH").de("ITM").getContent());
        type(page, doc.ds("VEH").de("ITM"), "1");
        assertEquals("87032310", doc.ds("VEH").de("TAR").getString());
        item(1).ds("TAR").ds("HSC").de("NB1").setString("01012100");
        // ITM is emptied before retyping 1 so that the typed value is a new entry for the now
        // non-vehicle item.
        doc.ds("VEH").de("ITM").tryToSetContent(null);
        type(page, doc.ds("VEH").de("ITM"), "1");
        assertTrue(shown("Item is not a vehicle"));
    }

    @Test
    void theVehicleFormIsShownForNewDeclarationsOnly() throws Exception {
        vehicles();
        assertTrue(visible("Vehicle"));
        // Operations 10030 and 10029 hide and show the Vehicle form, as the visibility assertions
        // show.
        fire(doc, 10030);
        assertFalse(visible("Vehicle"));
        fire(doc, 10029);
        assertTrue(visible("Vehicle"));
        // A stored declaration opened with View hides the form; retrieving one whose VEHI has a
        // second row with chassis CH2 shows it again.
        retrieve(sadData("15/03/2024"), "Stored", "View");
        assertFalse(visible("Vehicle"));
        D_asysad sad = sadData("15/03/2024");
        at(sad.ds("VEHI"), 2).de("CHS").setString("CH2");
        retrieve(sad, "Stored", "Retrieve");
        assertTrue(visible("Vehicle"));
    }

    @Test
    void vehicleItemsNeedAsManyVehiclesAsTheirQuantity() {
        Container page = vehicles();
        // Item 1 declares a quantity of 2 but only one vehicle is added, so verify fails with the
        // mismatch message.
        at(item(1).ds("TAR").ds("SUP"), 1).de("QTY").setDouble(2);
        addVehicle(page, "CH1");
        assertFalse(doc.verify());
        assertTrue(shown("Quantity of vehicles for item 1 does not match quantity entered in vehicle tab"));
    }

    @Test
    void vehicleRowsWithoutItemNumberAreNotCounted() {
        Container page = vehicles();
        at(item(1).ds("TAR").ds("SUP"), 1).de("QTY").setDouble(1);
        addVehicle(page, "CH1");
        // Row 2 has a chassis but no item number; with quantity 1 and one complete vehicle no
        // mismatch is expected, so such rows are left out of the count.
        at(doc.ds("VEHI"), 2).de("CHS").setString("CH2");
        doc.verify();
        assertFalse(shown("does not match quantity entered in vehicle tab"));
    }

    /** A new declaration of one item of 10 cartons of 500 kg, on the Containers form. */
    Container containers() {
        open("New", null);
        item(1).ds("PCK").de("NBR").setInteger(10);
        item(1).ds("PCK").ds("TYP").de("COD").setString("CT");
        item(1).ds("VIT").ds("WGT").de("GRS").setDouble(500);
        item(1).ds("GDS").de("DS3").setString("Shoes");
        return form("Containers");
    }

    @Test
    void aContainerEntryIsPrefilledFromItsItem() {
        Container page = containers();
        // Typing item number 1 fills package type, count, weight and goods description from item 1
        // as containers() set it.
        type(page, doc.ds("TEM").ds("CTN").de("ITN"), "1");
        DataSet pkg = doc.ds("TEM").ds("CTN").ds("PKG");
        assertEquals("CT", pkg.de("TYP").getString());
        assertEquals(10, pkg.de("NBR").getInt());
        assertEquals(500.0, pkg.de("WGT").getDouble(0), 0.01);
        assertEquals("Shoes", doc.ds("TEM").ds("CTN").de("GDS").getString());
    }

    @Test
    void aContainerIsAddedOnceCheckedAndUpdated() {
        Container page = containers();
        DataSet tem = doc.ds("TEM").ds("CTN");
        type(page, tem.de("ITN"), "1");
        // IDT1 is the entry field whose value ends up in the list row's IDT.
        type(page, tem.de("IDT1"), "MSCU1234566");
        click(page, "Add/Update");
        // Without a container type the add is refused and CTN stays empty.
        assertTrue(shown("TYP is mandatory"));
        assertEquals(0, count(doc.ds("CTN")));
        type(page, tem.de("TYP"), "20GP");
        click(page, "Add/Update");
        assertEquals(1, count(doc.ds("CTN")));
        DataSet ctn = at(doc.ds("CTN"), 1);
        assertEquals("MSCU1234566", ctn.de("IDT").getString());
        assertNull(tem.de("ITN").getContent());
        type(page, tem.de("ITN"), "1");
        type(page, tem.de("IDT1"), "MSCU1234566");
        type(page, tem.de("TYP"), "20GP");
        click(page, "Add/Update");
        assertTrue(shown("This container already exists in the list"));
        // Item number 2 is refused with Item does not exist.
        type(page, tem.de("ITN"), "2");
        type(page, tem.ds("PKG").de("NBR"), "10");
        type(page, tem.ds("PKG").de("WGT"), "500");
        click(page, "Add/Update");
        assertTrue(shown("Item does not exist"));
        // Office, manifest and item 1's bill of lading are set before firing 3098 with row number
        // 1, which loads container row 1 back into the entry; 6582 with the same number then
        // writes the edited type back to that row.
        doc.ds("IDE").ds("CUO").de("COD").setString("POR02");
        doc.ds("IDE").de("MAN").setString("2024 15");
        set(item(1), "LNK.TPT", "BL001");
        fire(Integer.valueOf(1), 3098);
        assertEquals("20GP", tem.de("TYP").getString());
        type(page, tem.de("TYP"), "40HC");
        fire(Integer.valueOf(1), 6582);
        assertEquals("40HC", ctn.de("TYP").getString());
    }

    @Test
    void containersAreCheckedBeforeSending() {
        Container page = containers();
        // With the container flag set and no container rows, verify fails and puts the prompt on
        // the CTF field.
        doc.ds("TPT").de("CTF").tryToSetContent("true");
        assertFalse(doc.verify());
        assertTrue(doc.ds("TPT").de("CTF").getMessages().contains("Please click container tab below to enter your container(s)"));
        DataSet ctn = at(doc.ds("CTN"), 1);
        ctn.de("IDT").setString("MSCU1234567");
        ctn.ds("ITM").de("NBR").setInteger(1);
        ctn.ds("PKG").de("TYP").setString("CT");
        ctn.ds("PKG").de("NBR").setString("10");
        ctn.ds("PKG").de("WGT").setString("500");
        // The shown messages are cleared so the next assertion only sees what the second verify
        // reports.
        KOptionPane.SHOWN.clear();
        assertFalse(doc.verify());
        // The row still fails verification, with an error naming its identifier.
        assertTrue(shown("Error on container MSCU1234567"));
    }

    @Test
    void aContainerIsAddedToAStoredDeclarationAndChecked() throws Exception {
        // Adding a container to a retrieved stored declaration must not make verify report item 1
        // as gone.
        retrieve(sadData("15/03/2024"), "Stored", "Retrieve");
        Container page = form("Containers");
        DataSet tem = doc.ds("TEM").ds("CTN");
        type(page, tem.de("ITN"), "1");
        type(page, tem.de("IDT1"), "MSCU1234566");
        type(page, tem.de("TYP"), "20GP");
        type(page, tem.ds("PKG").de("NBR"), "10");
        type(page, tem.ds("PKG").de("WGT"), "500");
        click(page, "Add/Update");
        assertEquals(1, count(doc.ds("CTN")));
        doc.verify();
        assertFalse(shown("Item does not exist anymore"));
    }

    /** Container rank of this item in cartons, with this package count and weight, as the Containers form adds it. */
    DataSet container(int rank, String idt, int item, String packages, String weight) {
        DataSet ctn = at(doc.ds("CTN"), rank);
        ctn.de("IDT").setString(idt);
        ctn.ds("ITM").de("NBR").setInteger(item);
        ctn.ds("PKG").de("TYP").setString("CT");
        ctn.ds("PKG").de("NBR").setString(packages);
        ctn.ds("PKG").de("WGT").setString(weight);
        return ctn;
    }

    @Test
    void aContainerWithoutPackagesIsReported() {
        containers();
        doc.ds("TPT").de("CTF").tryToSetContent("true");
        // The row has no package count while item 1 has 10 cartons, so a package-total message
        // starting with the item's 10.0 is expected.
        container(1, "MSCU1234566", 1, null, "500");
        assertFalse(doc.verify());
        assertTrue(messages().stream().anyMatch(m -> m.startsWith("Total number of packages(10.0) for item(s)")));
    }

    @Test
    void containerTotalsAreComparedInADecimalCommaLocale() {
        containers();
        doc.ds("TPT").de("CTF").tryToSetContent("true");
        item(1).ds("VIT").ds("WGT").de("GRS").setDouble(500.5);
        container(1, "MSCU1234566", 1, "10", "500.5");
        // The default locale is switched to Germany, where the decimal separator is a comma, and
        // restored in finally so later tests keep theirs; item and container weights of 500.5 must
        // still compare equal.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            doc.verify();
        } finally {
            Locale.setDefault(locale);
        }
        assertFalse(messages().stream().anyMatch(m -> m.startsWith("Total weight(")));
    }

    @Test
    void containersOfEveryBillOfLadingAreCheckedOnTheManifest() {
        // Two items on bills BL001 and BL009 of manifest 2024 15, each in its own container, so
        // verify checks the containers of both bills and reports an incorrect container type.
        newSad("POR02", "IM", 100);
        doc.ds("IDE").de("MAN").setString("2024 15");
        doc.ds("TPT").de("CTF").tryToSetContent("true");
        doc.ds("PTY").ds("NBR").de("ITM").setInteger(2);
        String[] bls = {"BL001", "BL009"};
        for (int i = 1; i <= 2; i++) {
            item(i).ds("TAR").ds("HSC").de("NB1").setString("85287200");
            item(i).ds("GDS").de("DSC").setString("Television receivers");
            item(i).ds("PCK").de("NBR").setInteger(10);
            item(i).ds("PCK").ds("TYP").de("COD").setString("CT");
            item(i).ds("VIT").ds("WGT").de("GRS").setDouble(500);
            set(item(i), "LNK.TPT", bls[i - 1]);
        }
        container(1, "MSCU1234566", 1, "10", "500").de("TYP").setString("45G1");
        container(2, "TGHU1002005", 2, "10", "500").de("TYP").setString("22G1");
        assertFalse(doc.verify());
        assertTrue(shown("Type of the container incorrect"));
    }

    @Test
    void containersAreCheckedWithAnInvalidManifestReference() {
        newSad("POR02", "IM", 100);
        // MAN is set to 15, which verify is expected to flag as an invalid manifest reference on
        // the MAN field.
        doc.ds("IDE").de("MAN").tryToSetContent("15");
        doc.ds("TPT").de("CTF").tryToSetContent("true");
        item(1).ds("PCK").de("NBR").setInteger(10);
        item(1).ds("PCK").ds("TYP").de("COD").setString("CT");
        item(1).ds("VIT").ds("WGT").de("GRS").setDouble(500);
        set(item(1), "LNK.TPT", "BL001");
        container(1, "MSCU1234566", 1, "10", "500").de("TYP").setString("22G1");
        assertFalse(doc.verify());
        assertTrue(doc.ds("IDE").de("MAN").getMessages().contains("Invalid manifest reference"));
    }

    @Test
    void anAttachedDocumentIsAddedEditedAndDeleted() {
        open("New", null);
        Container page = form("Attached documents");
        DataSet atd = doc.ds("TEM").ds("ATD");
        // Item number 4 is refused with Invalid item number and nothing is added.
        type(page, atd.de("ITM"), "4");
        type(page, atd.de("COD"), "N380");
        type(page, atd.de("REF"), "2024 1");
        click(page, "Add");
        assertTrue(shown("Invalid item number"));
        type(page, atd.de("ITM"), "1");
        click(page, "Add");
        KNumberedSubDataSet docs = (KNumberedSubDataSet) item(1).ds("ATD").ds("DOC");
        assertEquals(1, docs.countDocuments());
        assertEquals("2024 1", docs.at(1).de("REF").getString());
        assertNull(atd.de("REF").getContent());
        // Operation 3126 fired on the first attached document loads it into the entry and hides
        // Add, so Update changes that document.
        fire(docs.at(1), 3126);
        assertEquals("2024 1", atd.de("REF").getString());
        assertFalse(find(page, AbstractButton.class, b -> "Add".equals(b.getText())).isVisible());
        type(page, atd.de("REF"), "2024 2");
        click(page, "Update");
        assertEquals("2024 2", docs.at(1).de("REF").getString());
        // Selecting the first table row and clicking Delete removes the only document.
        select(page, 0, 0);
        click(page, "Delete");
        assertEquals(0, docs.countDocuments());
    }

    @Test
    void everyAttachedDocumentNeedsAReference() {
        open("New", null);
        // A document with a code but no reference fails verify; the message lands on the entry's
        // REF field and its code is loaded into the entry.
        at(item(1).ds("ATD").ds("DOC"), 1).de("COD").setString("N380");
        assertFalse(doc.verify());
        assertTrue(doc.ds("TEM").ds("ATD").de("REF").getMessages().contains("Attached Document Reference is Mandatory"));
        assertEquals("N380", doc.ds("TEM").ds("ATD").de("COD").getString());
    }

    @Test
    void aSupplierIsAddedWithItsPageAndDeleted() {
        open("New", null);
        // Operation 9024 adds one supplier with its page on the Scanned Invoice(s) form; the
        // trailing space is part of the form name.
        fire(doc, 9024);
        assertEquals(1, count(doc.ds("SUPL")));
        Container page = form("Scanned Invoice(s) ");
        type(page, at(doc.ds("SUPL"), 1).ds("INV").ds("SPL").de("NAM"), "ACME");
        DataSet ref = at(doc.ds("SUPL"), 1).ds("C75").ds("REF");
        type(page, ref.de("NBR"), "C75-118");
        type(page, ref.de("DAT"), "12/03/2024");
        click(page, "Value declaration");
        // The Value declaration button is expected to start a View on the un.asydev
        // Val_declaration binder keyed by the C75 number.
        assertEquals("un.asydev Val_declaration View C75-118", started.get(0).getBinder() + " " + started.get(0).getOperation() + " " + started.get(0).getKeys().de("NBR").getString());
        click(page, "New supplier");
        assertEquals(2, vd.getForm("Scanned Invoice(s) ").getVisualPageCount());
        // The first tab is selected so Delete supplier acts on the ACME supplier, confirmed in
        // advance by answer(0).
        edt(() -> vd.getForm("Scanned Invoice(s) ").setSelectedIndexAtTabbedPane(0));
        answer(0);
        click(page, "Delete supplier");
        assertTrue(shown("Do you want to delete the supplier, ACME?"));
        assertEquals(1, count(doc.ds("SUPL")));
        assertEquals(1, vd.getForm("Scanned Invoice(s) ").getVisualPageCount());
        // After deletion the remaining page must be bound to the remaining supplier row.
        assertEquals(at(doc.ds("SUPL"), 1), ((KVisualPage) vd.getForm("Scanned Invoice(s) ").getVisualPageAt(0)).getAttachedDataSet());
    }

    @Test
    void aSuppliersValueDeclarationIsLookedUp() throws Exception {
        D_asysad sad = sadData("15/03/2024");
        DataSet ref = at(sad.ds("SUPL"), 1).ds("C75").ds("REF");
        ref.de("NBR").setString("C75-999");
        ref.de("DAT").setContentSilently(new SimpleDateFormat("dd/MM/yyyy").parse("12/03/2024"));
        retrieve(sad, "Stored", "Retrieve");
        form("Scanned Invoice(s) ");
        // Operation 1924 with C75-999 reports that no form exists; once the number is C75-118 it
        // starts a View keyed by it.
        fire(doc, 1924);
        assertTrue(shown("Value Declaration form not created"));
        at(doc.ds("SUPL"), 1).ds("C75").ds("REF").de("NBR").setString("C75-118");
        fire(doc, 1924);
        assertEquals("un.asydev Val_declaration View", started.get(0).getBinder() + " " + started.get(0).getOperation());
        assertEquals("C75-118", started.get(0).getKeys().de("NBR").getString());
    }

    @Test
    void aLoadingListLineIsCheckedAndAdded() {
        open("New", null);
        item(1).ds("PCK").ds("TYP").de("COD").setString("CT");
        fire(doc, 2057);
        Container page = form("Loading list");
        DataSet ldl = doc.ds("LDL");
        type(page, (DataField) ldl.getData("ITM.NBR"), "1");
        type(page, (DataField) ldl.getData("TPT.NBR"), "BL001");
        // BAD1 is refused as a container number, while the well-formed number lets the line be
        // added.
        type(page, (DataField) ldl.getData("CTN.NBR"), "BAD1");
        type(page, (DataField) ldl.getData("PCK.NBR"), "10");
        type(page, (DataField) ldl.getData("GDS.WGT"), "500");
        type(page, (DataField) ldl.getData("GDS.DSC"), "Shoes");
        click(page, "Add line");
        assertTrue(shown("Container number is incorrect"));
        type(page, (DataField) ldl.getData("CTN.NBR"), "MSCU1234566");
        click(page, "Add line");
        assertEquals(1, count(doc.ds("LDL")));
        // The line's package type CT is taken from item 1, not typed on the form.
        assertEquals("CT", at(ldl, 1).ds("PCK").de("TYP").getString());
    }

    @Test
    void loadingListWeightsKeepTheirDecimals() {
        newSad("POR02", "EX", 100);
        item(1).ds("TAR").ds("PRC").de("EXT").setString("1000");
        item(1).ds("PCK").de("NBR").setInteger(3);
        item(1).ds("VIT").ds("WGT").de("GRS").setDouble(20.5);
        DataSet line = at(doc.ds("LDL"), 1);
        line.ds("ITM").de("NBR").setInteger(1);
        line.ds("PCK").de("NBR").setInteger(3);
        line.ds("GDS").de("WGT").setDouble(20.5);
        // Item 1 and the single loading line both have 3 packages of 20.5 kg; verify must pass
        // without the mismatch message, so the fraction is kept in the comparison.
        assertTrue(doc.verify());
        assertFalse(shown("Total packages and/or weight on the loading list does not match that of the SAD"));
    }
}
