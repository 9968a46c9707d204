package un.broker.asysad.ops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.server.Server;

import un.broker.asysad.D_asysad;

/** The declaration's final actions through the server stand-in, and what the rules show of their answers. */
class OperationsTest extends SadOpsTestBase {

    @AfterEach
    void defaultUser() {
        System.clearProperty("Client.user");
    }

    @Test
    void validateGivesRegistrationAndRetrieveFindsIt() {
        openNew("POR02", "IM", 500);
        answer(0, 1, 0);
        doc.finalAction(276, "Validate");
        assertEquals("C 1", field("IDE.REG.SER") + " " + field("IDE.REG.NBR"));
        assertTrue(field("IDE.BAR").startsWith("POR02"));
        assertTrue(vd.getTitle().endsWith("Registered"));
        assertTrue(shown("Subject: Declaration registration: C 1"));

        DataSet keys = new DataSet("keys");
        keys.add("instanceId").setContentSilently(doc.de("IID").getContent());
        D_asysad again = (D_asysad) DesktopMain.open(D_asysad.class.getName(), "Retrieve", keys).getDocument();
        assertEquals("1", again.ds("IDE").ds("REG").de("NBR").getString(""));
    }

    @Test
    void assessGivesLaneNumbersAndNotice() throws Exception {
        openNew("POR02", "EX", 500);
        answer(0, 0, tick("Print S.A.D Assessment notice"), 0);
        doc.finalAction(259, "Assess");
        assertEquals("0", field("PTY.COL.IND"));
        assertEquals("L 1", field("IDE.AST.SER") + " " + field("IDE.AST.NBR"));
        assertTrue(vd.getTitle().endsWith("Assessed"));
        assertTrue(lastPdf().contains("Assessment: L 1"));
    }

    @Test
    void automaticPaymentGivesReceipt() {
        openNew("POR02", "EX", 500);
        answer(0, tick("Automatic Payment S.A.D"), 0, 0);
        doc.finalAction(259, "Assess");
        assertEquals("R 1", field("IDE.RCP.SER") + " " + field("IDE.RCP.NBR"));
        assertTrue(vd.getTitle().endsWith("Paid"));
        assertEquals("Print", started.get(0).getOperation());
        assertEquals(1, started.get(0).getKeys().de("INSTANCE_ID").getInt(0));
    }

    @Test
    void assessAndRegisterInOneStep() {
        openNew("POR02", "EX", 500);
        answer(0, 0, 0, 0);
        doc.finalAction(281, "Assess and register");
        assertTrue(shown("Assessment is done.") && shown("L 1"));

        System.setProperty("Client.user", "clerk");
        openNew("AIR01", "EX", 500);
        answer(0, 0, 0);
        doc.finalAction(281, "Assess and register");
        assertTrue(shown("The user is not authorised for this customs office"));
        assertEquals("", field("IDE.REG.NBR"));
    }

    @Test
    void postEntryOfAnAssessedDeclaration() {
        openNew("POR02", "EX", 500);
        answer(0, 0, 0, 0, 0);
        doc.finalAction(259, "Assess");
        doc.finalAction(324, "Modify assessed declaration");
        assertEquals("1", field("IDE.PST.NBR"));
        assertTrue(shown("Post-entry nb."));
        assertEquals("System Retrieve", started.get(0).getOperation());
        assertEquals("1", started.get(0).getKeys().getData("SAD.REG.NBR").getContent().toString());
    }

    @Test
    void deleteCancelExitAndClear() {
        openNew("POR02", "EX", 500);
        answer(0, 1, 0, 0, 0);
        doc.finalAction(273, "Register");
        doc.finalAction(266, "Delete");
        assertTrue(Server.sharedInstance().records(D_asysad.class.getName()).isEmpty());

        answer(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        doc.finalAction(259, "Assess");
        doc.finalAction(261, "Cancel");
        assertTrue(shown("Cancellation is done."));
        doc.finalAction(298, "Clear");
        assertTrue(shown("Clear is done."));
        doc.finalAction(375, "Exit");
        assertEquals("Exited", Server.sharedInstance().records(D_asysad.class.getName()).get(0).status);
        doc.fire(new KernelEvent(doc, 1036));
        assertEquals("un.asybrk B_Exit_Note", started.get(0).getBinder());
    }

    @Test
    void selectedDeclarationIsNotAssessedAgain() throws Exception {
        openNew("POR02", "EX", 150000);
        answer(0, 0, tick("Print S.A.D Assessment notice"), 0);
        doc.finalAction(259, "Assess");
        assertEquals("3", field("PTY.COL.IND"));
        assertEquals("", field("IDE.AST.NBR"));
        assertTrue(shown("Declaration is selected"));
        assertTrue(shown("ERROR: Declaration was not assessed"));

        doc.finalAction(259, "Assess");
        assertTrue(shown("Declaration already selected,"));
    }

    @Test
    void rerouteNeedsASelectedDeclarationInTheRightLane() {
        openNew("POR02", "EX", 500);
        answer(0, 1, 0, 0, 1);
        doc.finalAction(273, "Register");
        doc.finalAction(288, "Green lane");
        assertTrue(shown("Declaration has not been selected"));

        openNew("AIR01", "EX", 500);
        answer(0, 0, 0, 1, 0);
        doc.finalAction(259, "Assess");
        doc.finalAction(355, "Colour selection");
        assertEquals("0", field("PTY.COL.IND"));
        doc.finalAction(288, "Green lane");
        assertTrue(shown("Declaration is already selected green"));
    }

    @Test
    void submitAssignsAnExaminerAndShowsTheLane() {
        openNew("POR02", "EX", 500);
        answer(0, 0, 0);
        doc.finalAction(259, "Assess");
        answer(0, 0, 0, 0);
        doc.finalAction(286, "Red lane");
        assertEquals("examiner1", field("EXA.EXA"));
        assertEquals("3", field("PTY.COL.IND"));
        assertTrue(shown("Do you want an automatic assignment of an examiner?"));
    }

    /** An assessed import declaration of an office whose lane is given after assessment (colour selection 355). */
    void assessedLaneAfter(double value) {
        openNew("AIR01", "IM", value);
        answer(0, 0, 0);
        doc.finalAction(259, "Assess");
    }

    @Test
    void colourSelectionOnTheClient() {
        assessedLaneAfter(150000);
        answer(0, 0);
        doc.finalAction(355, "Colour selection");
        assertEquals("3 RED", field("PTY.COL.IND") + " " + field("PTY.COL.DSC"));
        assertTrue(shown("Declaration is selected"));
    }

    @Test
    void inspectionActOfASelectedDeclaration() {
        assessedLaneAfter(150000);
        answer(0, 0);
        doc.finalAction(355, "Colour selection");
        doc.ds("EXA").de("EXA").setString("someone");
        doc.finalAction(352, "Inspection");
        assertTrue(shown("This declaration was not assigned to you!"));
        assertTrue(started.isEmpty());

        doc.ds("EXA").de("EXA").setString("");
        answer(0);
        doc.finalAction(352, "Inspection");
        assertEquals("Selectivity Retrieve", started.get(0).getOperation());
        DataSet act = DesktopMain.open(started.get(0).getDocumentClassName(), "Selectivity Retrieve", started.get(0).getKeys()).getDocument();
        assertEquals("DEC001", act.getData("SAD.DEC.COD").getContent());
    }

    @Test
    void clearedDeclarationGoesGreenAndOffersTheReleaseOrder() {
        assessedLaneAfter(150000);
        answer(0, 0, 0, 0, 0, 0, 0, 0);
        doc.finalAction(355, "Colour selection");
        doc.finalAction(298, "Clear");
        assertEquals("1", field("PTY.COL.IND"));
        doc.finalAction(288, "Green lane");
        assertEquals("0", field("PTY.COL.IND"));
        assertEquals("Print Release Order", started.get(0).getOperation());
    }

    @Test
    void lodgementAndManualAssignment() {
        assessedLaneAfter(500);
        answer(0, 0, 0, 0);
        doc.finalAction(371, "Lodgement");
        assertTrue(shown("Lodgement is done."));
        doc.finalAction(356, "Manual assignment");
        assertTrue(shown("Manual Assignment is done."));
    }

    @Test
    void wholeDeclarationPrintedAfterAnOperation() throws Exception {
        openNew("POR02", "IM", 500);
        answer(tick("Print S.A.D document"), 0);
        doc.finalAction(275, "Store");
        assertTrue(lastPdf().contains("IDE.CUO.COD: POR02"));
        assertTrue(lastPdf().contains("GDS.DSC: Television receivers"));
    }
}
