/*
 * Checks that the declaration's print operations yield the expected PDF text or error message for
 * each state of the declaration. Each test builds a declaration with newSad or assessed, fires an
 * operation number on the document, then reads the PDF text from pdf() or the messages from
 * shown().
 */
package un.broker.asysad.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

import org.junit.jupiter.api.Test;

import so.kernel.core.DataSet;
import un.adtcommons.visual.ClientProgressBarFactory;
import un.broker.BrokerTest;
import un.broker.asysad.D_asysad;

/** The prints of the declaration: made by the server stand-in from the stored declaration, or by the framework. */
class PrintingTest extends BrokerTest<D_asysad> {

    /**
     * Builds a new declaration for office POR02 with the given value and runs Assess on it; answer
     * comes first so its three answers of 0 are ready for any dialogs the operation shows.
     */
    void assessed(double value) {
        newSad("POR02", "EX", value);
        answer(0, 0, 0);
        op(259, "Assess");
    }

    @Test
    void assessmentNotice() throws Exception {
        newSad("POR02", "EX", 500);
        doc.ds("IDE").ds("AST").de("SER").setString("L");
        doc.ds("IDE").ds("AST").de("NBR").setString("1");
        fire(doc, 4026);
        assertTrue(shown("Warning: Declaration is not assessed."));
        // With only serial and number set, the print just warns; once an assessment date is added
        // the test expects print creation to fail rather than yield a PDF.
        doc.ds("IDE").ds("AST").de("DAT").tryToSetContent(new Date());
        fire(doc, 4026);
        assertTrue(shown("ERROR: Exception thrown during the print creation"));

        assessed(500);
        fire(doc, 4026);
        String pdf = pdf();
        assertTrue(pdf.contains("Assessment notice") && pdf.contains("Assessment: L 1") && pdf.contains("Television receivers"));
    }

    @Test
    void informationPage() throws Exception {
        assessed(500);
        fire(doc, 4030);
        String pdf = pdf();
        assertTrue(pdf.contains("Information page") && pdf.contains("Exporter: CMP001"), pdf);
    }

    @Test
    void releaseOrderOnlyOfAReleasedDeclaration() throws Exception {
        assessed(500);
        fire(doc, 1123);
        String pdf = pdf();
        assertTrue(pdf.contains("Release order") && pdf.contains("Lane: GREEN"), pdf);

        // At value 500 a green-lane release order prints, while at 150000 the test expects print
        // creation to fail, so the value decides whether the declaration counts as released.
        assessed(150000);
        fire(doc, 1123);
        assertTrue(shown("ERROR: Exception thrown during the print creation"));
    }

    @Test
    void theFrameworkPrintsTheDeclarationItsDocumentsAndTheScreen() throws Exception {
        newSad("POR02", "IM", 500);
        DataSet att = at(item(1).ds("ATD").ds("DOC"), 1);
        att.de("COD").setString("N380");
        att.de("REF").setString("INV-9");
        fire(doc, 1040);
        assertTrue(pdf().contains("Description: Television receivers"));
        fire(doc, 1049);
        assertTrue(pdf().contains("Reference: INV-9"));
        fire(doc, 1032);
        pdf();
        // After operation 1032 prints, operations 4024 and 4025 must be both disabled and hidden.
        assertFalse(doc.isOperationEventEnabled(4024) || doc.isOperationEventVisible(4024));
        assertFalse(doc.isOperationEventEnabled(4025) || doc.isOperationEventVisible(4025));
    }

    @Test
    void theServersPrintProgressShowsInTheBar() {
        assessed(500);
        JProgressBar bar = ClientProgressBarFactory.getProgressBar(((VD_asysad) vd).getProgressBar());
        // Setting the bar indeterminate first lets the assertions prove that the print progress
        // switched it to a determinate, text-painted bar at 0.
        bar.setIndeterminate(true);
        fire(doc, 4030);
        assertFalse(bar.isIndeterminate());
        assertTrue(bar.isStringPainted());
        assertEquals(0, bar.getValue());
        assertEquals("Printing the information page", find(bar.getParent(), JLabel.class, l -> true).getText());
    }
}
