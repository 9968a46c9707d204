/*
 * Drives the declaration's final operations through op: Store, Validate, Assess, Register, lanes,
 * inspection, Delete, Cancel, Clear, Exit, printing and copy/paste. Each test queues answers for
 * the dialogs an operation raises. It then checks the fields, window title, shown messages,
 * started follow-up operations and stored server records. Tests change the server's answers in two
 * ways: a rule on OPERATION_DONE that strips data (answersLack), or a handler registered on the
 * server (wholePrintIn). The value passed to newSad decides selection: 500 leaves the declaration
 * unselected, 150000 selects it into lane 3.
 */
package un.broker.asysad.ops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import so.kernel.client.KEndOfTransactionDialog;
import so.kernel.client.KVisualPage;
import so.kernel.core.Data;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;
import so.kernel.core.events.OperationDoneEvent;
import so.kernel.core.events.ServerEvent;
import so.kernel.core.rules.DocumentRead_Item;
import so.kernel.core.rules.KR_PrintDocument;
import so.kernel.server.Server;
import un.adtcommons.visual.ClientProgressBarFactory;

import un.broker.BrokerTest;
import un.broker.asysad.D_asysad;

/** The declaration's final actions through the server stand-in, and what the rules show of their answers. */
class OperationsTest extends BrokerTest<D_asysad> {

    @Test
    void validateGivesRegistrationAndRetrieveFindsIt() {
        newSad("POR02", "IM", 500);
        // Validate then comes back with registration series C, number 1, and the title ends in
        // Registered.
        answer(0, 1, 0);
        op(276, "Validate");
        assertEquals("C 1", field("IDE.REG.SER") + " " + field("IDE.REG.NBR"));
        assertTrue(field("IDE.BAR").startsWith("POR02"));
        assertTrue(vd.getTitle().endsWith("Registered"));
        assertTrue(shown("Subject: Declaration registration: C 1"));

        // Retrieve looks up the stored record by instance id alone, so the reopened declaration
        // carries the registration number the server gave.
        DataSet keys = new DataSet("keys");
        keys.add("instanceId").setContentSilently(doc.de("IID").getContent());
        D_asysad again = (D_asysad) opened(D_asysad.class.getName(), "Retrieve", keys).getDocument();
        assertEquals("1", again.ds("IDE").ds("REG").de("NBR").getString(""));
    }

    @Test
    void storeRefusedForAMissingReferenceGoesThroughOnceItIsGiven() {
        newSad("POR02", "EX", 500);
        // An export without the declarant's reference is refused before any answer is used. The
        // refusal must not leave the progress bar open.
        doc.ds("DEC").ds("REF").de("NBR").setString("");
        answer(0);
        assertNull(op(275, "Store"));
        assertTrue(shown("Office, declarant and declarant's reference are mandatory"));
        assertFalse(ClientProgressBarFactory.isOpened(ClientProgressBarFactory.getInstance()));
        doc.ds("DEC").ds("REF").de("NBR").setString("R2");
        // With the reference given, the same Store returns a result.
        assertNotNull(op(275, "Store"));
    }

    @Test
    void assessGivesLaneNumbersAndNotice() throws Exception {
        newSad("POR02", "EX", 500);
        // The third answer ticks printing of the assessment notice, whose PDF must then carry
        // assessment L 1. At value 500 the lane is 0.
        answer(0, 0, tick("Print S.A.D Assessment notice"), 0);
        op(259, "Assess");
        assertEquals("0", field("PTY.COL.IND"));
        assertEquals("L 1", field("IDE.AST.SER") + " " + field("IDE.AST.NBR"));
        assertTrue(vd.getTitle().endsWith("Assessed"));
        assertTrue(pdf().contains("Assessment: L 1"));
    }

    @Test
    void automaticPaymentGivesReceipt() {
        newSad("POR02", "EX", 500);
        // Ticking automatic payment carries Assess on to payment. The result is receipt R 1, title
        // Paid, and a started Print for instance 1.
        answer(0, tick("Automatic Payment S.A.D"), 0, 0);
        op(259, "Assess");
        assertEquals("R 1", field("IDE.RCP.SER") + " " + field("IDE.RCP.NBR"));
        assertTrue(vd.getTitle().endsWith("Paid"));
        assertEquals("Print", started.get(0).getOperation());
        assertEquals(1, started.get(0).getKeys().de("INSTANCE_ID").getInt(0));
    }

    @Test
    void declinedAssessmentAsksNoPayment() {
        newSad("POR02", "EX", 500);
        // Declining the first dialog aborts Assess, so even with payment ticked the BZE flag stays
        // false.
        answer(1, tick("Automatic Payment S.A.D"));
        assertNull(op(259, "Assess"));
        assertFalse(doc.de("BZE").getBoolean(false));
    }

    @Test
    void chequePaymentWithoutABank() {
        newSad("POR02", "EX", 500);
        // The third answer is a callback on the end-of-transaction dialog. It picks the combo
        // whose third entry is Cheque and types the reference, which ends up in BZE_REF.
        answer(0, tick("Automatic Payment S.A.D"), (Consumer<Object>) d -> {
            Container c = ((KEndOfTransactionDialog) d).getContentPane();
            find(c, JComboBox.class, b -> "Cheque".equals(b.getItemAt(2))).setSelectedIndex(2);
            find(c, JTextField.class, t -> true).setText("CHQ-7");
        }, 0, 0);
        op(259, "Assess");
        assertEquals("CHQ-7", doc.de("BZE_REF").getString(""));
        assertEquals("R 1", field("IDE.RCP.SER") + " " + field("IDE.RCP.NBR"));
    }

    @Test
    void assessAndRegisterInOneStep() {
        newSad("POR02", "EX", 500);
        answer(0, 0, 0, 0);
        op(281, "Assess and register");
        assertTrue(shown("Assessment is done.") && shown("L 1"));

        // The clerk user is not authorised for AIR01, so the combined operation stops and no
        // registration number is given.
        setting("Client.user", "clerk");
        newSad("AIR01", "EX", 500);
        answer(0, 0, 0);
        op(281, "Assess and register");
        assertTrue(shown("The user is not authorised for this customs office"));
        assertEquals("", field("IDE.REG.NBR"));
    }

    @Test
    void assessAndRegisterOfASelectedDeclarationWithoutLaneComments() {
        newSad("POR02", "EX", 150000);
        // Even without lane comments in the answer, a selected declaration (150000) must still
        // report its selection.
        answersLack("COL_INF.PTY.COL");
        answer(0, 0, 0, 0);
        op(281, "Assess and register");
        assertTrue(shown("Declaration is selected"));
    }

    /** The server's answers to the next final actions come without the data at this path. */
    void answersLack(String path) {
        // Removes the data at the path from the data set of every later OPERATION_DONE answer, so
        // the declaration's rules see an answer without it.
        doc.addRule(new Rule() {
            protected void apply(KernelEvent e) {
                Data d = ((OperationDoneEvent) e).getServerEvent().getDataSet().getData(path);
                d.getParent().removeData(d);
            }
        }, KernelEventConstants.OPERATION_DONE, 0);
    }

    @Test
    void postEntryOfAnAssessedDeclaration() {
        newSad("POR02", "EX", 500);
        answer(0, 0, 0, 0, 0);
        op(259, "Assess");
        // Post entry gives post-entry number 1 and starts a System Retrieve keyed on registration
        // number 1.
        op(324, "Modify assessed declaration");
        assertEquals("1", field("IDE.PST.NBR"));
        assertTrue(shown("Post-entry nb."));
        assertEquals("System Retrieve", started.get(0).getOperation());
        assertEquals("1", started.get(0).getKeys().getData("SAD.REG.NBR").getContent().toString());
    }

    @Test
    void deleteCancelExitAndClear() {
        newSad("POR02", "EX", 500);
        answer(0, 1, 0, 0, 0);
        // Registering then deleting removes the only stored record.
        op(273, "Register");
        op(266, "Delete");
        assertTrue(Server.sharedInstance().records(D_asysad.class.getName()).isEmpty());

        answer(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        op(259, "Assess");
        // Once assessed, the declaration can no longer be deleted.
        assertNull(op(266, "Delete"));
        assertTrue(shown("Delete: The declaration has already been assessed"));
        op(261, "Cancel");
        assertTrue(shown("Cancellation is done."));
        op(298, "Clear");
        assertTrue(shown("Clear is done."));
        op(375, "Exit");
        // Exit marks the stored record Exited. Firing event 1036 afterwards starts the B_Exit_Note
        // binder.
        assertEquals("Exited", Server.sharedInstance().records(D_asysad.class.getName()).get(0).status);
        fire(doc, 1036);
        assertEquals("un.asybrk B_Exit_Note", started.get(0).getBinder());
    }

    @Test
    void selectedDeclarationIsNotAssessedAgain() throws Exception {
        newSad("POR02", "EX", 150000);
        answer(0, 0, tick("Print S.A.D Assessment notice"), 0);
        op(259, "Assess");
        // At 150000 the answer sets lane 3 with no assessment number, so the declaration counts as
        // not assessed. A second Assess is refused as already selected.
        assertEquals("3", field("PTY.COL.IND"));
        assertEquals("", field("IDE.AST.NBR"));
        assertTrue(shown("Declaration is selected"));
        assertTrue(shown("ERROR: Declaration was not assessed"));

        op(259, "Assess");
        assertTrue(shown("Declaration already selected,"));
    }

    @Test
    void rerouteNeedsASelectedDeclarationInTheRightLane() {
        newSad("POR02", "EX", 500);
        answer(0, 1, 0, 0, 1);
        op(273, "Register");
        // A declaration that was only registered has no selection, so it cannot be rerouted to the
        // green lane.
        op(288, "Green lane");
        assertTrue(shown("Declaration has not been selected"));

        newSad("AIR01", "EX", 500);
        answer(0, 0, 0, 1, 0);
        op(259, "Assess");
        // At AIR01 the lane comes from Colour selection. Lane 0 is already green, so Green lane
        // refuses.
        op(355, "Colour selection");
        assertEquals("0", field("PTY.COL.IND"));
        op(288, "Green lane");
        assertTrue(shown("Declaration is already selected green"));
    }

    @Test
    void submitAssignsAnExaminerAndShowsTheLane() {
        newSad("POR02", "EX", 500);
        answer(0, 0, 0);
        op(259, "Assess");
        answer(0, 0, 0, 0);
        // Red lane asks whether to assign an examiner automatically. Accepting gives examiner1 and
        // lane 3.
        op(286, "Red lane");
        assertEquals("examiner1", field("EXA.EXA"));
        assertEquals("3", field("PTY.COL.IND"));
        assertTrue(shown("Do you want an automatic assignment of an examiner?"));
    }

    /** An assessed import declaration of an office whose lane is given after assessment (colour selection 355). */
    void assessedLaneAfter(double value) {
        newSad("AIR01", "IM", value);
        // These answers cover Assess only. Each test queues its own answers for the colour
        // selection.
        answer(0, 0, 0);
        op(259, "Assess");
    }

    @Test
    void colourSelectionOnTheClient() {
        assessedLaneAfter(150000);
        answer(0, 0);
        op(355, "Colour selection");
        // At 150000 the colour selection gives lane 3, described RED.
        assertEquals("3 RED", field("PTY.COL.IND") + " " + field("PTY.COL.DSC"));
        assertTrue(shown("Declaration is selected"));
    }

    @Test
    void colourSelectionWhoseAnswerHasNoLaneKeepsTheDeclarationsLane() {
        assessedLaneAfter(500);
        // With PTY stripped from the answer, the declaration keeps its lane 1 and a Print Release
        // Order is started.
        answersLack("COL_INF.PTY");
        answer(0, 0);
        op(355, "Colour selection");
        assertEquals("1", field("PTY.COL.IND"));
        assertEquals("Print Release Order", started.get(0).getOperation());
    }

    @Test
    void inspectionActOfASelectedDeclaration() {
        assessedLaneAfter(150000);
        answer(0, 0);
        op(355, "Colour selection");
        // Another examiner on the declaration blocks the inspection, and nothing is started.
        doc.ds("EXA").de("EXA").setString("someone");
        op(352, "Inspection");
        assertTrue(shown("This declaration was not assigned to you!"));
        assertTrue(started.isEmpty());

        // With no examiner set, Inspection starts a Selectivity Retrieve whose reopened document
        // carries declarant DEC001.
        doc.ds("EXA").de("EXA").setString("");
        answer(0);
        op(352, "Inspection");
        assertEquals("Selectivity Retrieve", started.get(0).getOperation());
        DataSet act = opened(started.get(0).getDocumentClassName(), "Selectivity Retrieve", started.get(0).getKeys()).getDocument();
        assertEquals("DEC001", act.getData("SAD.DEC.COD").getContent());
    }

    @Test
    void clearedDeclarationGoesGreenAndOffersTheReleaseOrder() {
        assessedLaneAfter(150000);
        answer(0, 0, 0, 0, 0, 0, 0, 0);
        op(355, "Colour selection");
        // Clear moves the selected declaration to lane 1. Green lane then gives 0 and starts the
        // release order print.
        op(298, "Clear");
        assertEquals("1", field("PTY.COL.IND"));
        op(288, "Green lane");
        assertEquals("0", field("PTY.COL.IND"));
        assertEquals("Print Release Order", started.get(0).getOperation());
    }

    @Test
    void lodgementAndManualAssignment() {
        assessedLaneAfter(500);
        answer(0, 0, 0, 0);
        op(371, "Lodgement");
        assertTrue(shown("Lodgement is done."));
        op(356, "Manual assignment");
        assertTrue(shown("Manual Assignment is done."));
    }

    @Test
    void wholeDeclarationPrintedAfterAnOperation() throws Exception {
        newSad("POR02", "IM", 500);
        // Ticking the document print on Store yields a PDF of the whole declaration, listing field
        // paths with their values.
        answer(tick("Print S.A.D document"), 0);
        op(275, "Store");
        String pdf = pdf();
        assertTrue(pdf.contains("IDE.CUO.COD: POR02") && pdf.contains("GDS.DSC: Television receivers"), pdf);
    }

    @Test
    void wholeDeclarationInTwoPartsShowsBoth() throws Exception {
        newSad("POR02", "IM", 500);
        // The server answers the whole print in the given parts, so with two parts the second must
        // appear in the PDF.
        wholePrintIn("Part one", "Part two");
        answer(tick("Print S.A.D document"), 0);
        op(275, "Store");
        assertTrue(pdf().contains("Part two"));
    }

    @Test
    void wholeDeclarationInOnePartWithoutASecond() throws Exception {
        newSad("POR02", "IM", 500);
        wholePrintIn("Part one");
        answer(tick("Print S.A.D document"), 0);
        op(275, "Store");
        assertTrue(pdf().contains("Part one"));
    }

    /** The server prints the whole declaration (8682) in these parts, PDF1 and on: each a PDF of its text. */
    static void wholePrintIn(String... parts) {
        // Registers a server handler for 8682 that returns a FOUND read item. Its data set holds
        // one PDF per part: for two parts, PDF1 and PDF2.
        Server.sharedInstance().onServerEvent(8682, (srv, binder, ev) -> {
            DataSet print = new DataSet();
            for (int i = 0; i < parts.length; i++)
                print.add("PDF" + (i + 1)).setContentSilently(KR_PrintDocument.pdf(List.of(parts[i]), 1));
            DataSet found = new DataSet();
            found.tryToSetContent(new DocumentRead_Item(DocumentRead_Item.FOUND, print));
            ServerEvent se = new ServerEvent(found, 8682);
            se.setDestination(binder);
            return se;
        });
    }

    @Test
    void pasteTakesOnlyWhatTheDeclarationPastesByHand() {
        newSad("POR02", "IM", 500);
        fire(doc, 1025);
        // The copied declaration is form 1 of 2 with two items, EUR invoice currency and declarant
        // DEC002. Its items have gross weights 120 and 90, and item 2 has a description.
        for (String[] f : new String[][] {{"PTY.FRM.NBR", "1"}, {"PTY.FRM.TOT", "2"}, {"PTY.NBR.ITM", "2"}, {"VGS.INV.CUR.COD", "EUR"},
            {"DEC.COD", "DEC002"}})
            set(doc, f[0], f[1]);
        set(item(1), "VIT.WGT.GRS", 120.0);
        set(item(2), "VIT.WGT.GRS", 90.0);
        set(item(2), "GDS.DSC", "Television receivers");
        edit(0);
        // The paste runs twice into a new declaration. With DEC.FLG empty the declarant is pasted,
        // so DEC002 replaces DEC009. With flag 1, the DEC009 set before pasting stays.
        for (String flag : new String[] {"", "1"}) {
            open("New", null);
            set(doc, "DEC.FLG", flag);
            set(doc, "DEC.COD", "DEC009");
            edit(1);
            assertEquals("1/2 2 EUR", field("PTY.FRM.NBR") + "/" + field("PTY.FRM.TOT") + " " + field("PTY.NBR.ITM") + " "
                    + field("VGS.INV.CUR.COD"));
            assertEquals(120, item(1).ds("VIT").ds("WGT").de("GRS").getDouble(0));
            assertEquals(flag.isEmpty() ? "DEC002" : "DEC009", field("DEC.COD"));
            // Goods descriptions are not pasted, while form numbers, item count, currency and
            // gross weights are.
            assertEquals("", item(1).ds("GDS").de("DSC").getString(""));
            assertEquals(2, count(doc.ds("ITM")));
            assertEquals(90, item(2).ds("VIT").ds("WGT").de("GRS").getDouble(0));
            assertEquals("", item(2).ds("GDS").de("DSC").getString(""));
            // Item page 1 of both forms must show the declaration's own item 2 after pasting.
            for (int f = 0; f < 2; f++)
                assertSame(item(2), ((KVisualPage) vd.getVisualFormAt(f).getVisualPageAt(1)).getAttachedDataSet());
        }
    }

    /** Chooses Copy (0) or Paste (1) in the window's Edit menu. */
    void edit(int item) {
        // The click runs on the event thread.
        edt(() -> vd.getJMenuBar().getMenu(0).getItem(item).doClick());
    }

    @Test
    void theItemPagesKeepShowingTheDeclarationAfterAnOperation() {
        newSad("POR02", "IM", 500);
        fire(doc, 1025);
        item(1).ds("PCK").de("NBR").setInteger(3);
        item(2).ds("PCK").de("NBR").setInteger(2);
        doc.ds("PTY").ds("NBR").de("PCK").setInteger(5);
        answer(0);
        op(275, "Store");
        // After Store, 4 is typed into item 2's packages on page 1 of the first form. The shown
        // total 7 = 3 + 4 proves the page still edits the declaration's own item.
        type(vd.getVisualFormAt(0).getVisualPageAt(1), item(2).ds("PCK").de("NBR"), "4");
        fire(doc, 1051);
        assertTrue(shown("Total number pkgs: 7"));
    }

    @Test
    void anOperationEndsWithItsSummaryMailAndClose() {
        newSad("POR02", "IM", 500);
        // Ticking e-mail and answering 1 to the next dialog ends Store with a mail summary and
        // closes the window.
        answer(tick("e-Mail to:"), 1);
        op(275, "Store");
        assertTrue(vd.getTitle().endsWith("Stored"));
        assertTrue(shown("Mail to: "));
        assertTrue(vd.isClosed());
    }
}
