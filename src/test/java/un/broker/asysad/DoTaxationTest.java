package un.broker.asysad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import so.kernel.core.DataSet;
import so.kernel.core.DataVerifierRule;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEventConstants;
import un.adtcommons.visual.ClientProgressBarFactory;

class DoTaxationTest {

    private static DataSet item(D_asysad sad, int rank, String hs, double inv, double efr, double qty) {
        DataSet itm = ((KNumberedSubDataSet) sad.ds("ITM")).at(rank);
        itm.ds("TAR").ds("HSC").de("NB1").setString(hs);
        itm.ds("VIT").ds("INV").ds("AMT").de("NMU").setDouble(inv);
        itm.ds("VIT").ds("EFR").ds("AMT").de("NMU").setDouble(efr);
        ((KNumberedSubDataSet) itm.ds("TAR").ds("SUP")).at(1).de("QTY").setDouble(qty);
        return itm;
    }

    private static DataSet line(DataSet ds, String set, int rank) {
        return ((KNumberedSubDataSet) ds.ds(set)).at(rank);
    }

    @Test
    void taxesOfTwoItemsAndTheirTotals() {
        D_asysad sad = new D_asysad();
        sad.addRule(new DataVerifierRule(new R_DoTaxation(sad, "Client", ClientProgressBarFactory.getInstance())),
                KernelEventConstants.DOCUMENT_VERIFY);
        DataSet car = item(sad, 1, "87032390", 10000, 600, 1);
        DataSet beer = item(sad, 2, "22030010", 2000, 0, 100);
        sad.verify();

        assertEquals(10600.0, car.ds("VIT").de("CIF").getDouble(0));
        DataSet cd = line(car.ds("TAX"), "LIN", 1);
        assertEquals("CD", cd.de("COD").getString());
        assertEquals(10600.0, cd.de("BSE").getDouble(0));
        assertEquals(25.0, cd.de("RAT").getDouble(0));
        assertEquals(2650.0, cd.de("AMT").getDouble(0));
        assertEquals("1", cd.de("MOP").getString());
        assertEquals(4240.0, car.ds("TAX").de("AMT").getDouble(0));
        assertEquals("EXC", line(beer.ds("TAX"), "LIN", 2).de("COD").getString());
        assertEquals(150.0, line(beer.ds("TAX"), "LIN", 2).de("AMT").getDouble(0));
        assertEquals(850.0, beer.ds("TAX").de("AMT").getDouble(0));

        assertEquals(3050.0, line(sad.ds("AST"), "ITX", 1).de("AMT").getDouble(0));
        assertEquals("VAT", line(sad.ds("AST"), "ITX", 2).de("COD").getString());
        assertEquals(1890.0, line(sad.ds("AST"), "ITX", 2).de("AMT").getDouble(0));
        assertEquals(5090.0, sad.ds("AST").de("TOT").getDouble(0));
        assertEquals("FEE", line(sad.ds("GTX"), "GLT", 1).de("COD").getString());
        assertEquals(20.0, sad.ds("FIN").ds("AMT").de("FEE").getDouble(0));
        assertEquals(5110.0, sad.ds("FIN").ds("AMT").de("DTY").getDouble(0));

        // The second item becomes a car too: its excise line and the summed excise are emptied.
        beer.ds("TAR").ds("HSC").de("NB1").setString("87031000");
        sad.ds("PRV").de("DTY").setDouble(5000);
        sad.verify();
        assertEquals(500.0, line(beer.ds("TAX"), "LIN", 1).de("AMT").getDouble(0));
        assertEquals("VAT", line(beer.ds("TAX"), "LIN", 2).de("COD").getString());
        assertNull(line(beer.ds("TAX"), "LIN", 3).de("COD").getContent());
        assertNull(line(sad.ds("AST"), "ITX", 3).de("AMT").getContent());
        assertEquals(5060.0, sad.ds("FIN").ds("AMT").de("DTY").getDouble(0));
        assertEquals(60.0, sad.ds("FIN").ds("AMT").de("TBP").getDouble(0));
    }
}
