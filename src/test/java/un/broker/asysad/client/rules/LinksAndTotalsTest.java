/*
 * Checks totals, XML import and export of the declaration, the on-screen assessment notice and
 * operations that look up or open linked documents. Each test builds a declaration with newSad,
 * sets fields, fires an operation number and then reads shown messages, the data set, a temporary
 * XML file or the StartOperationEvent recorded in started. XML tests go through
 * X_asysad.getDocumentToXMLSpec() and point the setting kernel.xml.file at a temporary file
 * deleted on exit.
 */
package un.broker.asysad.client.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import so.kernel.client.KVisualPage;
import so.kernel.client.VisualForm;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.events.StartOperationEvent;
import so.kernel.core.events.client.GUIFormGainFocusEvent;
import so.kernel.server.Server;

import un.broker.BrokerTest;
import un.broker.asysad.D_asysad;
import un.broker.asysad.X_asysad;
import un.broker.asysad.client.VF_Asn;
import un.broker.detailexitnote.D_DetailExitNote;

/** Totals, the screens computed from the declaration and the documents it opens. */
class LinksAndTotalsTest extends BrokerTest<D_asysad> {

    @Test
    void totalsOfMassAndPackages() {
        newSad("POR02", "IM", 0);
        // Masses 10.5 + 2 give 12.5 and package counts 3 + 2 give 5, as operations 1050 and 1051
        // report.
        item(1).ds("VIT").ds("WGT").de("GRS").setDouble(10.5);
        item(1).ds("PCK").de("NBR").setInteger(3);
        item(2).ds("VIT").ds("WGT").de("GRS").setDouble(2);
        item(2).ds("PCK").de("NBR").setInteger(2);
        fire(doc, 1050);
        assertTrue(shown("Total gross mass: 12.5"));
        fire(doc, 1051);
        assertTrue(shown("Total number pkgs: 5"));
    }

    @Test
    void xmlImportRecomputesTotals() throws Exception {
        newSad("POR02", "IM", 0);
        // A separate declaration with registration number 77 and two items worth 100 and 200,
        // weighing 3 and 6, is written to the XML file.
        D_asysad file = new D_asysad();
        file.ds("IDE").ds("REG").de("NBR").setString("77");
        for (int i = 1; i <= 2; i++) {
            DataSet itm = at(file.ds("ITM"), i);
            itm.ds("VIT").ds("INV").ds("AMT").de("NMU").setDouble(100 * i);
            itm.ds("VIT").ds("WGT").de("GRS").setDouble(3 * i);
        }
        File xml = File.createTempFile("sad", ".xml");
        xml.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(xml)) {
            X_asysad.getDocumentToXMLSpec().write(file, out);
        }
        setting("kernel.xml.file", xml.getPath());
        // Operation 1025 is fired twice before 1324; the test then expects two items, totals of
        // 300 and 9 recomputed, and the file's REG.NBR left empty.
        fire(doc, 1025);
        fire(doc, 1025);
        fire(doc, 1324);
        assertEquals(2, count(doc.ds("ITM")));
        assertEquals(300.0, doc.ds("VGS").ds("TOT").de("NMU").getDouble(0));
        assertEquals(9.0, doc.ds("VGS").ds("TOT").de("GRS").getDouble(0));
        assertEquals("", doc.ds("IDE").ds("REG").de("NBR").getString(""));
        // The first two visual forms must each have two pages, the second bound to the very same
        // item-2 data set instance.
        for (int f = 0; f < 2; f++) {
            assertSame(item(2), ((KVisualPage) vd.getVisualFormAt(f).getVisualPageAt(1)).getAttachedDataSet());
            assertEquals(2, vd.getVisualFormAt(f).getVisualPageCount());
        }
    }

    @Test
    void xmlExportKeepsTheValuesAndTheirTypes() throws Exception {
        newSad("POR02", "IM", 0);
        // A fixed millisecond date makes the equality after the round trip exact.
        Date wde = new Date(1700000000000L);
        doc.ds("PTY").de("WDE").tryToSetContent(wde);
        doc.ds("DEC").ds("REF").de("YER").setInteger(2024);
        item(2).ds("VIT").ds("WGT").de("GRS").setDouble(12.5);
        at(item(2).ds("TAX").ds("LIN"), 1).de("COD").setString("VAT");
        at(doc.ds("VEHI"), 1).de("CHS").setString("CH123");
        File xml = File.createTempFile("sad", ".xml");
        xml.deleteOnExit();
        setting("kernel.xml.file", xml.getPath());
        // Operation 1334 exports to the file, which is read back into a fresh declaration; since
        // assertEquals compares boxed objects, the integer, double and date contents must come
        // back with the same types.
        fire(doc, 1334);
        D_asysad back = new D_asysad();
        try (FileInputStream in = new FileInputStream(xml)) {
            X_asysad.getDocumentToXMLSpec().read(in, back);
        }
        assertEquals(wde, back.ds("PTY").de("WDE").getContent());
        assertEquals("IM R1", back.getData("IDE.TYP.SAD").getContent() + " " + back.getData("DEC.REF.NBR").getContent());
        assertEquals(2024, back.ds("DEC").ds("REF").de("YER").getContent());
        DataSet itm2 = ((KNumberedSubDataSet) back.ds("ITM")).getDocument(2);
        assertEquals(12.5, itm2.ds("VIT").ds("WGT").de("GRS").getContent());
        assertEquals("VAT", ((KNumberedSubDataSet) itm2.ds("TAX").ds("LIN")).getDocument(1).de("COD").getString());
        assertEquals("CH123", ((KNumberedSubDataSet) back.ds("VEHI")).getDocument(1).de("CHS").getString());
    }

    @Test
    void assessmentNoticeOnScreen() {
        newSad("POR02", "IM", 0);
        doc.ds("FIN").ds("AMT").de("TBP").setDouble(12);
        // Only VF_Asn forms get a focus-gain event, fired on the event thread, which is expected
        // to fill the notice labels.
        for (int i = 0; i < vd.getVisualFormCount(); i++) {
            VisualForm f = vd.getVisualFormAt(i);
            if (f instanceof VF_Asn)
                edt(() -> doc.fire(new GUIFormGainFocusEvent(doc, f)));
        }
        assertEquals("**** DECLARATION NOT YET ASSESSED ****", doc.ds("LBL").de("AST").getString());
        assertEquals("CMP001", doc.ds("AST").de("CMP").getString());
        assertEquals("to be paid: ", doc.ds("AST").de("SIT").getString());
    }

    @Test
    void billOfLadingOfTheItem() {
        newSad("POR02", "IM", 0);
        // Without manifest or bill of lading only a warning is shown; BL009 is not found, and
        // BL002 starts the un.asyman B_Bol binder keyed by that bill.
        fire(doc, 1034);
        assertTrue(shown("Manifest and/or bill of lading references not captured"));

        doc.ds("IDE").de("MAN").setString("2024 15");
        item(1).ds("LNK").de("TPT").setString("BL009");
        fire(doc, 1034);
        assertTrue(shown("Cannot find the B/L"));

        item(1).ds("LNK").de("TPT").setString("BL002");
        fire(doc, 1034);
        StartOperationEvent bol = started.get(0);
        assertEquals("un.asyman B_Bol", bol.getBinder());
        assertEquals("BL002", bol.getKeys().de("REF").getString());
    }

    @Test
    void aWriteOffAsksForTheWeightOfAnItemWeighingZero() {
        newSad("POR02", "IM", 0);
        item(1).ds("VIT").ds("WGT").de("NET").setDouble(0);
        doc.ds("TEM").de("CTY").setString("JP");
        // No operation is fired: setting ARC after a net weight of 0 and country JP is what brings
        // up the weight prompt.
        doc.ds("TEM").de("ARC").tryToSetContent("1");
        assertTrue(shown("Please input a weight on item"));
    }

    @Test
    void aPreviousReferenceWithAShortCommodityCodeOpensItsDialog() {
        newSad("POR02", "IM", 100);
        item(1).ds("TAR").ds("PRC").de("EXT").setString("4007");
        item(1).ds("LNK").ds("PRV").de("DOC").setString("CMP002&870323&5");
        List<String> fields = new ArrayList<String>();
        // The answer callback collects every text field of the dialog; ArrayList.add returns true,
        // so the negated predicate never matches and find visits them all.
        answer((Consumer<Object>) p -> find((Container) p, JTextField.class, t -> !fields.add(t.getText())), 2);
        fire(doc, 2052);
        // The dialog shows the reference split at each &, plus KG, and the stored reference stays
        // unchanged afterwards.
        assertEquals("[CMP002, 870323, KG, 5]", fields.toString());
        assertEquals("CMP002&870323&5", item(1).ds("LNK").ds("PRV").de("DOC").getString());
    }

    @Test
    void exitNoteOfTheDeclaration() {
        newSad("POR02", "IM", 0);
        doc.ds("IDE").ds("REG").de("SER").setString("C");
        doc.ds("IDE").ds("REG").de("NBR").setString("7");
        // With no stored exit note for registration C 7 nothing starts; once a note whose row
        // refers to POR02 C 7 is stored, B_Exit_Note_Detail is started with its instance id.
        fire(doc, 1036);
        assertTrue(started.isEmpty());

        D_DetailExitNote note = new D_DetailExitNote();
        DataSet row = at(note.ds("ITM"), 1);
        row.ds("SAD").ds("CUO").de("COD").setString("POR02");
        row.ds("SAD").ds("REG").de("SER").setString("C");
        row.ds("SAD").ds("REG").de("NBR").setString("7");
        int id = Server.sharedInstance().store(D_DetailExitNote.class.getName(), note, "Stored").instanceId;
        fire(doc, 1036);
        assertEquals("un.asybrk B_Exit_Note_Detail", started.get(0).getBinder());
        assertEquals(id, started.get(0).getKeys().de("instanceId").getInt(0));
    }

    @Test
    void receiptOfTheDeclaration() {
        newSad("POR02", "IM", 0);
        DataSet rcp = doc.ds("IDE").ds("RCP");
        rcp.de("SER").setString("R");
        rcp.de("NBR").setString("12");
        rcp.de("DAT").tryToSetContent(new Date(1718000000000L));
        fire(doc, 1035);
        // A receipt without a type is reported; with type 3 the un.asyacc B_cashDeclIn binder
        // starts keyed by receipt number 12.
        assertTrue(shown("The receipt type is empty"));

        rcp.de("TYP").setString("3");
        fire(doc, 1035);
        assertEquals("un.asyacc B_cashDeclIn", started.get(0).getBinder());
        assertEquals("12", started.get(0).getKeys().de("NBR").getString());
    }
}
