/*
 * Runs the checks the declaration applies when verified and asserts the message each refusal
 * shows. Each test builds a fresh declaration with newSad and breaks one rule. It then goes
 * through op(275, "Store"), whose null result marks the refusal, or calls doc.verify() directly.
 * Many tests then correct the data and require verification to pass, so both sides of each check
 * are covered. Rules added to single fields let a test observe or answer events that verification
 * and the finder raise.
 */
package un.broker.asysad.client.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.concurrent.CountDownLatch;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

import org.junit.jupiter.api.Test;

import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;
import so.swing.KOptionPane;
import so.swing.KTextField;
import un.broker.BrokerTest;
import un.broker.asysad.D_asysad;

/** The checks the declaration runs on verification, through a Store (275) as the menu sends it. */
class VerificationChecksTest extends BrokerTest<D_asysad> {

    @Test
    void moreItemsThanConfiguredAreRefused() {
        newSad("POR02", "IM", 0);
        item(2);
        // The cap is given only after two items exist, so it is applied when Store verifies and
        // not when items are added. Two items against a cap of one is refused.
        setting("Client.AW.DecStd.NbrItm", "1");
        assertNull(op(275, "Store"));
        assertTrue(shown("You have exceeded the maximum amount of items configured"));
    }

    @Test
    void totalPackagesMustBeTheItemsSum() {
        newSad("POR02", "IM", 0);
        // Item packages sum to 3 while the declared total is 5, so the check fails. Setting the
        // total to 3 below lets verification pass.
        item(1).ds("PCK").de("NBR").setInteger(3);
        doc.ds("PTY").ds("NBR").de("PCK").setInteger(5);
        assertNull(op(275, "Store"));
        assertTrue(messages().contains("Total no. of packages should be equal to the sum of the item packages"));

        doc.ds("PTY").ds("NBR").de("PCK").setInteger(3);
        assertTrue(doc.verify());
    }

    @Test
    void loadingListMustMatchTheItemsOfAnExport() {
        newSad("POR02", "IM", 0);
        // Making the declaration an export brings the loading list into the check against the
        // items.
        doc.ds("IDE").ds("TYP").de("SAD").tryToSetContent("EX");
        doc.ds("IDE").ds("TYP").de("PRC").tryToSetContent("1");
        item(1).ds("TAR").ds("PRC").de("EXT").setString("1000");
        item(1).ds("PCK").de("NBR").setInteger(3);
        item(1).ds("VIT").ds("WGT").de("GRS").setDouble(20);
        // The first loading-list line matches item 1 in packages (3 against 3) but not in weight
        // (5 against the gross 20).
        DataSet line = at(doc.ds("LDL"), 1);
        line.ds("ITM").de("NBR").setInteger(1);
        line.ds("PCK").de("NBR").setInteger(3);
        line.ds("GDS").de("WGT").setInteger(5);
        at(doc.ds("LDL"), 2).ds("ITM").de("NBR").setInteger(4);
        assertNull(op(275, "Store"));
        assertTrue(shown("Total packages and/or weight on the loading list does not match that of the SAD"));
        assertEquals(1, count(doc.ds("LDL")));

        // With weight 20 the line equals the item's 3 packages and 20 gross, so verification
        // passes.
        line.ds("GDS").de("WGT").setInteger(20);
        assertTrue(doc.verify());
    }

    @Test
    void suspenseProcedureNeedsItsProcessingProgramme() {
        newSad("POR02", "IM", 0);
        // Procedure 5 with extended code 5100 is the case that demands a processing programme in
        // the item's RSV text.
        doc.ds("IDE").ds("TYP").de("PRC").setString("5");
        item(1).ds("TAR").ds("PRC").de("EXT").setString("5100");
        assertNull(op(275, "Store"));
        assertTrue(shown("Processing program is obligatory"));

        // PP002 with company CMP002 passes the presence check but fails the action-code match. The
        // pair PP001/CMP001 below matches and verifies.
        item(1).ds("TXT").de("RSV").setString("PP002");
        doc.ds("CMP").ds("CON").de("COD").setString("CMP002");
        assertNull(op(275, "Store"));
        assertTrue(shown("Action code of program does not match that of the requested procedure"));
        item(1).ds("TXT").de("RSV").setString("PP001");
        doc.ds("CMP").ds("CON").de("COD").setString("CMP001");
        assertTrue(doc.verify());
    }

    @Test
    void anItemWithoutSuspenseProcedureNeedsNoProgrammeAfterOneWithIt() {
        newSad("POR02", "IM", 0);
        // Only item 1 has a suspense code and its programme. Item 2's 4099 must not inherit the
        // demand for a programme while the items are checked in turn.
        item(1).ds("TAR").ds("PRC").de("EXT").setString("4051");
        item(1).ds("TXT").de("RSV").setString("PP001");
        item(2).ds("TAR").ds("HSC").de("NB1").setString("85287200");
        item(2).ds("TAR").ds("PRC").de("EXT").setString("4099");
        doc.verify();
        assertFalse(shown("Processing program is obligatory"));
    }

    /** An item of 950 litres on licence 2024 1 (1000 granted, 100 used elsewhere). */
    private DataSet itemOnLicence(String ref) {
        DataSet itm = item(1);
        itm.ds("TAR").ds("HSC").de("NB1").setString("220300");
        itm.ds("TAR").ds("HSC").de("NB2").setString("10");
        itm.ds("GDS").ds("ORG").de("CTY").setString("US");
        // 950 litres against the 900 left on the licence (1000 granted less 100 used) overdraws it
        // by 50.
        at(itm.ds("TAR").ds("SUP"), 1).de("QTY").setDouble(950);
        DataSet att = at(itm.ds("ATD").ds("DOC"), 1);
        att.de("COD").setString("N380");
        att.de("AUT").setString("MOA");
        att.de("REF").setString(ref);
        return itm;
    }

    @Test
    void licenceBalanceMustCoverTheItems() {
        newSad("POR02", "IM", 0);
        itemOnLicence("2024 1");
        assertNull(op(275, "Store"));
        assertTrue(messages().contains("Amount available for MOA licence/permit on item 1 is insufficient!!"));

        // 900 uses exactly the remaining balance, which the check accepts.
        at(item(1).ds("TAR").ds("SUP"), 1).de("QTY").setDouble(900);
        assertTrue(doc.verify());
    }

    @Test
    void unknownExpiredOrMisformedLicence() {
        newSad("POR02", "IM", 0);
        // Reference 2024 9 names no existing licence, so the first verification reports it
        // unknown.
        DataSet att = at(itemOnLicence("2024 9").ds("ATD").ds("DOC"), 1);
        doc.verify();
        assertTrue(shown("Licence does not exist"));

        // 2020 2 has the right form but names an expired licence.
        att.de("REF").setString("2020 2");
        doc.verify();
        assertTrue(messages().contains("You have entered an expired licence!"));

        // 20241 lacks the space between year and number that the expected message's example shows.
        att.de("REF").setString("20241");
        doc.verify();
        assertTrue(messages().contains("Licence/Permit reference number format is incorrect(eg. 2013 1)"));
    }

    @Test
    void itemAmountsAndCurrenciesAreVerifiedAgain() {
        newSad("POR02", "IM", 0);
        // A one-element array lets the anonymous rule increment a counter that the test reads
        // afterwards.
        int[] verified = new int[1];
        // The rule listens for DATA_VERIFY on item 1's deduction currency code, so a count above
        // zero proves that verification reaches the item amounts.
        item(1).ds("VIT").ds("DED").ds("CUR").de("COD").addRule(new Rule() {
            protected void apply(KernelEvent e) {
                verified[0]++;
            }
        }, KernelEventConstants.DATA_VERIFY);
        doc.verify();
        assertTrue(verified[0] > 0);
    }

    @Test
    void taxesOfTwoItemsAndTheirTotals() {
        // Item 1 gets a value of 1000 from newSad. Item 2 gets tariff 22030000 and an invoice
        // amount of 2000.
        newSad("POR02", "IM", 1000);
        item(2).ds("TAR").ds("HSC").de("NB1").setString("22030000");
        item(2).ds("VIT").ds("INV").ds("AMT").de("NMU").setDouble(2000);
        // The collected messages become the failure text, so a refusal shows its reason.
        assertTrue(doc.verify(), messages().toString());
        DataSet lin = at(item(2).ds("TAX").ds("LIN"), 1);
        // Item 2's first tax line is CD at 20%: 2000 × 0.20 = 400. Its total of 700 therefore
        // includes 300 from other lines. The declaration duty of 970 is 20 above 250 + 700.
        assertEquals("CD 20.0 400.0", lin.de("COD").getString() + " " + lin.de("RAT").getString() + " " + lin.de("AMT").getString());
        assertEquals(250.0, item(1).ds("TAX").de("AMT").getDouble(0));
        assertEquals(700.0, item(2).ds("TAX").de("AMT").getDouble(0));
        assertEquals(970.0, doc.ds("FIN").ds("AMT").de("DTY").getDouble(0));
    }

    @Test
    void relatedDeclarationsAreDropped() {
        newSad("POR02", "IM", 0);
        // Asking for rank 2 gives the related declarations entries, which verification must
        // remove.
        at(doc.ds("REL"), 2);
        assertTrue(doc.verify());
        assertEquals(0, count(doc.ds("REL")));
    }

    @Test
    void theCompanyPickedInTheFinderIsKept() throws Exception {
        newSad("POR02", "IM", 0);
        item(1).ds("TAR").ds("HSC").de("NB1").setString("87032310");
        // The rule answers the finder preparation on the provider warehouse field itself. It sets
        // CMP002 and consumes the event, as a user's pick would.
        DataField whs = item(1).ds("LNK").ds("PRV").de("WHS");
        whs.addRule(new Rule() {
            protected void apply(KernelEvent e) { // the user picks a company in the finder
                whs.tryToSetContent("CMP002");
                e.consume();
            }
        }, KernelEventConstants.PREPARE_ATTACHED_FINDER);
        // Automatic dialogs are off only while waiting for the company dialog, so that dialog
        // really opens. The finally block restores the previous value so later messages are
        // answered automatically again.
        boolean auto = KOptionPane.auto(); // the company dialog shows; the messages after it pass
        System.setProperty("dialogs.auto", "false");
        // Setting national procedure 402 raises the modal company dialog. Running it through later
        // leaves the test thread free to find that dialog, and done is awaited only after the
        // dialog is handled.
        CountDownLatch done = later(() -> item(1).ds("TAR").ds("PRC").de("NAT").tryToSetContent("402"));
        JDialog company;
        try {
            company = dialog();
        } finally {
            System.setProperty("dialogs.auto", String.valueOf(auto));
        }
        edt(() -> {
            // On the event thread, the F3 binding of the dialog's text field is looked up in its
            // ancestor-of-focused input map. Its action is invoked directly, which opens the
            // finder that the rule answers.
            KTextField f = find(company, KTextField.class, t -> true);
            Object f3 = f.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));
            f.getActionMap().get(f3).actionPerformed(new ActionEvent(f, ActionEvent.ACTION_PERFORMED, null));
        });
        await(done);
        // The warehouse must still hold the picked CMP002 once the dialog closes and the procedure
        // setting returns.
        assertEquals("CMP002", whs.getString(""));
    }
}
