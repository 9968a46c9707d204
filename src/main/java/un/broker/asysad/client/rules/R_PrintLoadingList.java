/*
 * Builds the loading-list print as plain text lines and hands itself to KR_PrintDocument, which
 * calls getPrintLines: a title with office, year and reference number, a header row, then one row
 * per LDL line with its columns joined by " | ".
 */
package un.broker.asysad.client.rules;

import java.util.ArrayList;
import java.util.List;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.rules.KR_PrintDocument;
import so.kernel.core.rules.PrintableDocument;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;

/**
 * Prints the loading list (2146): one line for each line of LDL.
 */
public class R_PrintLoadingList extends Rule implements PrintableDocument {
    /**
     * Paths into each LDL line, in the order of the header labels, so a new column needs its label
     * there too.
     */
    private static final String[] COLUMNS = {"ITM.NBR", "TPT.NBR", "CTN.NBR", "PCK.NBR", "PCK.TYP", "GDS.WGT", "GDS.DSC"};
    private VD_asysad vd;
    private D_asysad doc;

    public R_PrintLoadingList(VD_asysad vd, D_asysad doc) {
        this.vd = vd;
        this.doc = doc;
    }

    public void apply(KernelEvent e) {
        // A new event carries the declaration as source with the triggering event's ID.
        new KR_PrintDocument(this, 1).execute(new KernelEvent(doc, e.getID()));
    }

    /**
     * Reads the document passed in, not the stored doc; with no LDL lines it still returns the two
     * heading lines.
     */
    public List<String> getPrintLines(Document sad) {
        List<String> lines = new ArrayList<String>();
        lines.add(lng("Loading list") + " - " + sad.ds("IDE").ds("CUO").de("COD").getString("") + " " + sad.ds("DEC").ds("REF").de("YER").getString("")
                + " " + sad.ds("DEC").ds("REF").de("NBR").getString(""));
        lines.add(lng("Item") + " | " + lng("Transport document") + " | " + lng("Container") + " | " + lng("Packages") + " | " + lng("Package type")
                + " | " + lng("Weight") + " | " + lng("Goods"));
        KNumberedSubDataSet ldl = (KNumberedSubDataSet) sad.ds("LDL");
        for (int i = 1; i <= ldl.countDocuments(); i++) {
            DataSet line = ldl.getDocument(i);
            String text = "";
            for (String c : COLUMNS)
                text += (text.length() == 0 ? "" : " | ") + ((DataField) line.getData(c)).getString("");
            lines.add(text);
        }
        return lines;
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
