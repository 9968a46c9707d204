package un.broker.asysad.ops;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.junit.jupiter.api.Test;

import so.kernel.core.KernelEvent;

/** The prints the server stand-in makes from the stored declaration. */
class PrintingTest extends SadOpsTestBase {

    void assessed(double value) {
        openNew("POR02", "EX", value);
        answer(0, 0, 0);
        doc.finalAction(259, "Assess");
    }

    @Test
    void assessmentNotice() throws Exception {
        openNew("POR02", "EX", 500);
        doc.ds("IDE").ds("AST").de("SER").setString("L");
        doc.ds("IDE").ds("AST").de("NBR").setString("1");
        doc.fire(new KernelEvent(doc, 4026));
        assertTrue(shown("Warning: Declaration is not assessed."));
        doc.ds("IDE").ds("AST").de("DAT").tryToSetContent(new Date());
        doc.fire(new KernelEvent(doc, 4026));
        assertTrue(shown("ERROR: Exception thrown during the print creation"));

        assessed(500);
        doc.fire(new KernelEvent(doc, 4026));
        String pdf = lastPdf();
        assertTrue(pdf.contains("Assessment notice") && pdf.contains("Assessment: L 1") && pdf.contains("Television receivers"));
    }

    @Test
    void informationPage() throws Exception {
        assessed(500);
        doc.fire(new KernelEvent(doc, 4030));
        assertTrue(lastPdf().contains("Information page"));
        assertTrue(lastPdf().contains("Exporter: CMP001"));
    }

    @Test
    void releaseOrderOnlyOfAReleasedDeclaration() throws Exception {
        assessed(500);
        doc.fire(new KernelEvent(doc, 1123));
        assertTrue(lastPdf().contains("Release order") && lastPdf().contains("Lane: GREEN"));

        assessed(150000);
        doc.fire(new KernelEvent(doc, 1123));
        assertTrue(shown("ERROR: Exception thrown during the print creation"));
    }
}
