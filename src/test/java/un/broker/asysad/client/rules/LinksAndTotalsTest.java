package un.broker.asysad.client.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Date;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import so.kernel.client.VisualForm;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.events.StartOperationEvent;
import so.kernel.core.events.client.GUIFormGainFocusEvent;
import so.kernel.server.Server;

import un.broker.asysad.D_asysad;
import un.broker.asysad.X_asysad;
import un.broker.asysad.client.VF_Asn;
import un.broker.detailexitnote.D_DetailExitNote;

/** Totals, the screens computed from the declaration and the documents it opens. */
class LinksAndTotalsTest extends SadRulesTestBase {

    @AfterEach
    void noFile() {
        System.clearProperty("kernel.xml.file");
    }

    @Test
    void totalsOfMassAndPackages() {
        openNew();
        item(1).ds("VIT").ds("WGT").de("GRS").setDouble(10.5);
        item(1).ds("PCK").de("NBR").setInteger(3);
        item(2).ds("VIT").ds("WGT").de("GRS").setDouble(2);
        item(2).ds("PCK").de("NBR").setInteger(2);
        doc.fire(new KernelEvent(doc, 1050));
        assertTrue(shown("Total gross mass: 12.5"));
        doc.fire(new KernelEvent(doc, 1051));
        assertTrue(shown("Total number pkgs: 5"));
    }

    @Test
    void xmlImportRecomputesTotals() throws Exception {
        openNew();
        D_asysad file = new D_asysad();
        file.ds("IDE").ds("REG").de("NBR").setString("77");
        for (int i = 1; i <= 2; i++) {
            DataSet itm = ((KNumberedSubDataSet) file.ds("ITM")).at(i);
            itm.ds("VIT").ds("INV").ds("AMT").de("NMU").setDouble(100 * i);
            itm.ds("VIT").ds("WGT").de("GRS").setDouble(3 * i);
        }
        File xml = File.createTempFile("sad", ".xml");
        xml.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(xml)) {
            X_asysad.getDocumentToXMLSpec().write(file, out);
        }
        System.setProperty("kernel.xml.file", xml.getPath());
        doc.fire(new KernelEvent(doc, 1324));
        assertEquals(2, ((KNumberedSubDataSet) doc.ds("ITM")).countDocuments());
        assertEquals(300.0, doc.ds("VGS").ds("TOT").de("NMU").getDouble(0));
        assertEquals(9.0, doc.ds("VGS").ds("TOT").de("GRS").getDouble(0));
        assertEquals("", doc.ds("IDE").ds("REG").de("NBR").getString(""));
    }

    @Test
    void xmlExport() throws Exception {
        openNew();
        File xml = File.createTempFile("sad", ".xml");
        xml.deleteOnExit();
        System.setProperty("kernel.xml.file", xml.getPath());
        doc.fire(new KernelEvent(doc, 1334));
        String text = new String(Files.readAllBytes(xml.toPath()), "UTF-8");
        assertTrue(text.contains("<SAD>") && text.contains("<NBR>R1</NBR>"));
    }

    @Test
    void assessmentNoticeOnScreen() {
        openNew();
        doc.ds("FIN").ds("AMT").de("TBP").setDouble(12);
        VisualForm asn = null;
        for (int i = 0; i < vd.getVisualFormCount(); i++)
            if (vd.getVisualFormAt(i) instanceof VF_Asn)
                asn = vd.getVisualFormAt(i);
        doc.fire(new GUIFormGainFocusEvent(doc, asn));
        assertEquals("**** DECLARATION NOT YET ASSESSED ****", doc.ds("LBL").de("AST").getString());
        assertEquals("CMP001", doc.ds("AST").de("CMP").getString());
        assertEquals("to be paid: ", doc.ds("AST").de("SIT").getString());
    }

    @Test
    void billOfLadingOfTheItem() {
        openNew();
        doc.fire(new KernelEvent(doc, 1034));
        assertTrue(shown("Manifest and/or bill of lading references not captured"));

        doc.ds("IDE").de("MAN").setString("2024 15");
        item(1).ds("LNK").de("TPT").setString("BL009");
        doc.fire(new KernelEvent(doc, 1034));
        assertTrue(shown("Cannot find the B/L"));

        item(1).ds("LNK").de("TPT").setString("BL002");
        doc.fire(new KernelEvent(doc, 1034));
        StartOperationEvent bol = started.get(0);
        assertEquals("un.asyman B_Bol", bol.getBinder());
        assertEquals("BL002", bol.getKeys().de("REF").getString());
    }

    @Test
    void exitNoteOfTheDeclaration() {
        openNew();
        doc.ds("IDE").ds("REG").de("SER").setString("C");
        doc.ds("IDE").ds("REG").de("NBR").setString("7");
        doc.fire(new KernelEvent(doc, 1036));
        assertTrue(started.isEmpty());

        D_DetailExitNote note = new D_DetailExitNote();
        DataSet row = ((KNumberedSubDataSet) note.ds("ITM")).at(1);
        row.ds("SAD").ds("CUO").de("COD").setString("POR02");
        row.ds("SAD").ds("REG").de("SER").setString("C");
        row.ds("SAD").ds("REG").de("NBR").setString("7");
        int id = Server.sharedInstance().store(D_DetailExitNote.class.getName(), note, "Stored").instanceId;
        doc.fire(new KernelEvent(doc, 1036));
        assertEquals("un.asybrk B_Exit_Note_Detail", started.get(0).getBinder());
        assertEquals(id, started.get(0).getKeys().de("instanceId").getInt(0));
    }

    @Test
    void receiptOfTheDeclaration() {
        openNew();
        DataSet rcp = doc.ds("IDE").ds("RCP");
        rcp.de("SER").setString("R");
        rcp.de("NBR").setString("12");
        rcp.de("DAT").tryToSetContent(new Date(1718000000000L));
        doc.fire(new KernelEvent(doc, 1035));
        assertTrue(shown("The receipt type is empty"));

        rcp.de("TYP").setString("3");
        doc.fire(new KernelEvent(doc, 1035));
        assertEquals("un.asyacc B_cashDeclIn", started.get(0).getBinder());
        assertEquals("12", started.get(0).getKeys().de("NBR").getString());
    }
}
