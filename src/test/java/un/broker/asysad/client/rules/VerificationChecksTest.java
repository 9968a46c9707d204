package un.broker.asysad.client.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;

/** The checks the declaration runs on verification, through a Store (275) as the menu sends it. */
class VerificationChecksTest extends SadRulesTestBase {

    @Test
    void moreItemsThanConfiguredAreRefused() {
        openNew();
        item(2);
        System.setProperty("Client.AW.DecStd.NbrItm", "1");
        try {
            assertNull(doc.finalAction(275, "Store"));
            assertTrue(shown("You have exceeded the maximum amount of items configured"));
        } finally {
            System.clearProperty("Client.AW.DecStd.NbrItm");
        }
    }

    @Test
    void totalPackagesMustBeTheItemsSum() {
        openNew();
        item(1).ds("PCK").de("NBR").setInteger(3);
        doc.ds("PTY").ds("NBR").de("PCK").setInteger(5);
        assertNull(doc.finalAction(275, "Store"));
        assertTrue(messages().contains("Total no. of packages should be equal to the sum of the item packages"));

        doc.ds("PTY").ds("NBR").de("PCK").setInteger(3);
        assertTrue(doc.verify());
    }

    @Test
    void loadingListMustMatchTheItemsOfAnExport() {
        openNew();
        doc.ds("IDE").ds("TYP").de("SAD").tryToSetContent("EX");
        doc.ds("IDE").ds("TYP").de("PRC").tryToSetContent("1");
        item(1).ds("TAR").ds("PRC").de("EXT").setString("1000");
        item(1).ds("PCK").de("NBR").setInteger(3);
        item(1).ds("VIT").ds("WGT").de("GRS").setDouble(20);
        DataSet line = ((KNumberedSubDataSet) doc.ds("LDL")).at(1);
        line.ds("ITM").de("NBR").setInteger(1);
        line.ds("PCK").de("NBR").setInteger(3);
        line.ds("GDS").de("WGT").setInteger(5);
        ((KNumberedSubDataSet) doc.ds("LDL")).at(2).ds("ITM").de("NBR").setInteger(4);
        assertNull(doc.finalAction(275, "Store"));
        assertTrue(shown("Total packages and/or weight on the loading list does not match that of the SAD"));
        assertEquals(1, ((KNumberedSubDataSet) doc.ds("LDL")).countDocuments());

        line.ds("GDS").de("WGT").setInteger(20);
        assertTrue(doc.verify());
    }

    @Test
    void suspenseProcedureNeedsItsProcessingProgramme() {
        openNew();
        doc.ds("IDE").ds("TYP").de("PRC").setString("5");
        item(1).ds("TAR").ds("PRC").de("EXT").setString("5100");
        assertNull(doc.finalAction(275, "Store"));
        assertTrue(shown("Processing program is obligatory"));
    }

    /** An item of 950 litres on licence 2024 1 (1000 granted, 100 used elsewhere). */
    private DataSet itemOnLicence(String ref) {
        DataSet itm = item(1);
        itm.ds("TAR").ds("HSC").de("NB1").setString("220300");
        itm.ds("TAR").ds("HSC").de("NB2").setString("10");
        itm.ds("GDS").ds("ORG").de("CTY").setString("US");
        ((KNumberedSubDataSet) itm.ds("TAR").ds("SUP")).at(1).de("QTY").setDouble(950);
        DataSet att = ((KNumberedSubDataSet) itm.ds("ATD").ds("DOC")).at(1);
        att.de("COD").setString("N380");
        att.de("AUT").setString("MOA");
        att.de("REF").setString(ref);
        return itm;
    }

    @Test
    void licenceBalanceMustCoverTheItems() {
        openNew();
        itemOnLicence("2024 1");
        assertNull(doc.finalAction(275, "Store"));
        assertTrue(messages().contains("Amount available for MOA licence/permit on item 1 is insufficient!!"));

        ((KNumberedSubDataSet) item(1).ds("TAR").ds("SUP")).at(1).de("QTY").setDouble(900);
        assertTrue(doc.verify());
    }

    @Test
    void unknownExpiredOrMisformedLicence() {
        openNew();
        DataSet att = ((KNumberedSubDataSet) itemOnLicence("2024 9").ds("ATD").ds("DOC")).at(1);
        doc.verify();
        assertTrue(shown("Licence does not exist"));

        att.de("REF").setString("2020 2");
        doc.verify();
        assertTrue(messages().contains("You have entered an expired licence!"));

        att.de("REF").setString("20241");
        doc.verify();
        assertTrue(messages().contains("Licence/Permit reference number format is incorrect(eg. 2013 1)"));
    }

    @Test
    void itemAmountsAndCurrenciesAreVerifiedAgain() {
        openNew();
        int[] verified = new int[1];
        item(1).ds("VIT").ds("DED").ds("CUR").de("COD").addRule(new Rule() {
            protected void apply(KernelEvent e) {
                verified[0]++;
            }
        }, KernelEventConstants.DATA_VERIFY);
        doc.verify();
        assertTrue(verified[0] > 0);
    }

    @Test
    void relatedDeclarationsAreDropped() {
        openNew();
        ((KNumberedSubDataSet) doc.ds("REL")).at(2);
        assertTrue(doc.verify());
        assertEquals(0, ((KNumberedSubDataSet) doc.ds("REL")).countDocuments());
    }
}
