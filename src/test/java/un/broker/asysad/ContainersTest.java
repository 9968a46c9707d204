package un.broker.asysad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

import so.kernel.core.DataField;
import so.kernel.core.KNumberedSubDataSet;

class ContainersTest {

    @Test
    void checkDigit() {
        assertEquals("", R_TestBIC_Code.apply("CSQU3054383"));
        assertNotEquals("", R_TestBIC_Code.apply("CSQU3054385"));
    }

    @Test
    void containerNumber() {
        D_asysad sad = new D_asysad();
        DataField idt = ((KNumberedSubDataSet) sad.ds("CTN")).at(1).de("IDT");
        idt.setString("MSKU1234565");
        assertEquals("", R_TestContainers.testContainer(idt, sad));
        idt.setString("MSK1234565");
        assertNotEquals("", R_TestContainers.testContainer(idt, sad));
        idt.setString("MSKU1234566");
        assertEquals(R_TestBIC_Code.apply("MSKU1234566"), R_TestContainers.testContainer(idt, sad));
    }
}
