package un.broker.asysad;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Date;

import org.junit.jupiter.api.Test;

import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.xml.Document2XMLSpec;

class XmlTest {

    @Test
    void exportThenImportGivesTheSameValues() throws Exception {
        D_asysad sad = new D_asysad();
        Date wde = new Date(1700000000000L);
        sad.ds("PTY").de("WDE").tryToSetContent(wde);
        sad.ds("IDE").ds("TYP").de("SAD").setString("IM");
        sad.ds("DEC").ds("REF").de("YER").setInteger(2024);
        DataSet itm = ((KNumberedSubDataSet) sad.ds("ITM")).at(2);
        itm.ds("VIT").ds("WGT").de("GRS").setDouble(12.5);
        ((KNumberedSubDataSet) itm.ds("TAX").ds("LIN")).at(1).de("COD").setString("VAT");
        ((KNumberedSubDataSet) sad.ds("VEHI")).at(1).de("CHS").setString("CH123");

        Document2XMLSpec spec = X_asysad.getDocumentToXMLSpec();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        spec.write(sad, out);
        D_asysad back = new D_asysad();
        spec.read(new ByteArrayInputStream(out.toByteArray()), back);

        assertEquals(wde, back.ds("PTY").de("WDE").getContent());
        assertEquals("IM", back.ds("IDE").ds("TYP").de("SAD").getString());
        assertEquals(2024, back.ds("DEC").ds("REF").de("YER").getContent());
        DataSet itm2 = ((KNumberedSubDataSet) back.ds("ITM")).getDocument(2);
        assertEquals(12.5, itm2.ds("VIT").ds("WGT").de("GRS").getContent());
        assertEquals("VAT", ((KNumberedSubDataSet) itm2.ds("TAX").ds("LIN")).getDocument(1).de("COD").getString());
        assertEquals("CH123", ((KNumberedSubDataSet) back.ds("VEHI")).getDocument(1).de("CHS").getString());
    }
}
