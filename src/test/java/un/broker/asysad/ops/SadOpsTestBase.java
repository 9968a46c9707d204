package un.broker.asysad.ops;

import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.BeforeEach;

import so.kernel.client.DesktopMain;
import so.kernel.client.KEndOfTransactionDialog;
import so.kernel.client.OSBrowser;
import so.kernel.client.VisualDocument;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;
import so.kernel.core.events.StartOperationEvent;
import so.kernel.server.Server;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;

/** Opens the declaration as DesktopMain does, runs its operations through the server stand-in and reads what it showed. */
abstract class SadOpsTestBase {

    VisualDocument vd;
    D_asysad doc;
    /** The documents the declaration asked to open. */
    final List<StartOperationEvent> started = new ArrayList<StartOperationEvent>();
    /** The PDF shown before the test. */
    String shownBefore;

    @BeforeEach
    void freshServerAndDialogs() {
        Server.reset();
        KOptionPane.ANSWERS.clear();
        KOptionPane.SHOWN.clear();
        shownBefore = OSBrowser.getLastURL();
    }

    /** A new declaration of this office and type (procedure 1 for EX, 4 otherwise) with one item of this customs value. */
    D_asysad openNew(String office, String type, double value) {
        vd = DesktopMain.open(D_asysad.class.getName(), "New", null);
        doc = (D_asysad) vd.getDocument();
        doc.ds("IDE").ds("CUO").de("COD").setString(office);
        doc.ds("IDE").ds("TYP").de("SAD").setString(type);
        doc.ds("IDE").ds("TYP").de("PRC").setString("EX".equals(type) ? "1" : "4");
        doc.ds("PTY").de("WDE").tryToSetContent(new Date());
        doc.ds("DEC").de("COD").setString("DEC001");
        doc.ds("DEC").ds("REF").de("NBR").setString("R1");
        doc.ds("CMP").ds("CON").de("COD").setString("CMP001");
        doc.ds("CMP").ds("EXP").de("COD").setString("CMP001");
        DataSet itm = ((KNumberedSubDataSet) doc.ds("ITM")).at(1);
        itm.ds("TAR").ds("HSC").de("NB1").setString("85287200");
        itm.ds("GDS").de("DSC").setString("Television receivers");
        itm.ds("VIT").ds("INV").ds("AMT").de("NMU").setDouble(value);
        doc.addRule(new Rule() {
            protected void apply(KernelEvent e) {
                started.add((StartOperationEvent) e);
                e.consume();
            }
        }, KernelEventConstants.START_OPERATION);
        return doc;
    }

    /** Queues answers for the next questions and end-of-operation dialogs: Integer options or consumers of the dialog. */
    static void answer(Object... answers) {
        for (Object a : answers)
            KOptionPane.ANSWERS.add(a);
    }

    /** Ticks the box of this text in the next end-of-operation dialog. */
    static Consumer<Object> tick(String box) {
        return d -> ((KEndOfTransactionDialog) d).getSelection(box).setSelected(true);
    }

    /** True when a dialog showed a text containing part. */
    static boolean shown(String part) {
        synchronized (KOptionPane.SHOWN) {
            for (Object o : KOptionPane.SHOWN)
                if (String.valueOf(o).contains(part))
                    return true;
        }
        return false;
    }

    /** The text of the PDF shown last (during this test). */
    String lastPdf() throws Exception {
        assertNotEquals(shownBefore, OSBrowser.getLastURL());
        try (PDDocument pdf = Loader.loadPDF(Paths.get(new java.net.URI(OSBrowser.getLastURL())).toFile())) {
            return new PDFTextStripper().getText(pdf);
        }
    }

    String field(String path) {
        return ((so.kernel.core.DataField) doc.getData(path)).getString("");
    }
}
