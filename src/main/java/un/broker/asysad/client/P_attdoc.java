/*
 * Turns a declaration into print lines for its attached documents. It starts with a header holding
 * IDE.CUO.COD and the DEC.REF year and number. Then, for every ATD.DOC row of every item, it adds
 * a caption line followed by what P_asysad.print adds for the fields in ATTACHED.
 */
package un.broker.asysad.client;

import java.util.ArrayList;
import java.util.List;

import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.rules.PrintableDocument;

/**
 * The printed attached documents of the declaration (1049), item by item.
 */
public class P_attdoc implements PrintableDocument {
    /**
     * Caption and field-name pairs handed to P_asysad.print for each document, in the order they
     * are printed.
     */
    private static final String[][] ATTACHED = {{"Code", "COD"}, {"Name", "NAM"}, {"Reference", "REF"}, {"Authority", "AUT"}, {"Date", "DAT"}};

    public List<String> getPrintLines(Document doc) {
        List<String> lines = new ArrayList<String>();
        lines.add(P_asysad.lng("Attached documents") + " - " + doc.ds("IDE").ds("CUO").de("COD").getString("") + " "
                + doc.ds("DEC").ds("REF").de("YER").getString("") + " " + doc.ds("DEC").ds("REF").de("NBR").getString(""));
        KNumberedSubDataSet items = (KNumberedSubDataSet) doc.ds("ITM");
        // Ranks start at 1. An item with no documents adds nothing, so a declaration without any
        // prints only the header.
        for (int i = 1; i <= items.countDocuments(); i++) {
            KNumberedSubDataSet docs = (KNumberedSubDataSet) items.getDocument(i).ds("ATD").ds("DOC");
            for (int j = 1; j <= docs.countDocuments(); j++) {
                lines.add(P_asysad.lng("32 Item") + " " + i + " - " + P_asysad.lng("Document") + " " + j);
                P_asysad.print(lines, docs.getDocument(j), ATTACHED);
            }
        }
        return lines;
    }
}
