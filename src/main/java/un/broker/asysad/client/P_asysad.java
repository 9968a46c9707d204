/*
 * Turns a declaration into plain text lines for printing. It starts with a heading and one line
 * for each filled general box. Then, for each item, it writes the item number, the filled boxes of
 * that item and one line for each tax line that has a code, and it ends with three totals. Each
 * box is a caption paired with a dotted path. print resolves the path with getData and writes the
 * line only when the path reaches a data field whose text is not empty. Captions go through the
 * un.asybrk messages, while values are printed as stored, with line breaks turned into spaces.
 */
package un.broker.asysad.client;

import java.util.ArrayList;
import java.util.List;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.rules.PrintableDocument;

/**
 * The printed declaration (1040): its general boxes, then each item with its taxes, then the totals.
 */
public class P_asysad implements PrintableDocument {
    /** Caption and path of each box printed, for the declaration and for an item. */
    private static final String[][] GENERAL = {{"1 Declaration", "IDE.TYP.SAD"}, {"Procedure", "IDE.TYP.PRC"}, {"Office", "IDE.CUO.COD"},
            {"Office name", "IDE.CUO.NAM"}, {"Registration", "IDE.REG.SER"}, {"Number", "IDE.REG.NBR"}, {"Date", "IDE.REG.DAT"},
            {"Assessment", "IDE.AST.SER"}, {"Number", "IDE.AST.NBR"}, {"Date", "IDE.AST.DAT"}, {"2 Exporter", "CMP.EXP.COD"},
            {"Name", "CMP.EXP.NAM"}, {"8 Consignee", "CMP.CON.COD"}, {"Name", "CMP.CON.NAM"}, {"14 Declarant", "DEC.COD"},
            {"Name", "DEC.NAM"}, {"7 Reference", "DEC.REF.NBR"}, {"Year", "DEC.REF.YER"}, {"5 Items", "PTY.NBR.ITM"},
            {"6 Packages", "PTY.NBR.PCK"}, {"15 Country of export", "GEN.CTY.EPT.COD"}, {"17 Country of destination", "GEN.CTY.DES.COD"},
            {"22 Currency", "VGS.INV.CUR.COD"}, {"Invoice amount", "VGS.INV.AMT.FCX"}, {"Manifest", "IDE.MAN"}};
    /**
     * These paths are relative to one item row, not to the whole declaration.
     */
    private static final String[][] ITEM = {{"33 Commodity code", "TAR.HSC.NB1"}, {"National code", "TAR.HSC.NB2"}, {"31 Packages", "PCK.NBR"},
            {"Kind", "PCK.TYP.COD"}, {"Description", "GDS.DSC"}, {"34 Origin", "GDS.ORG.CTY"}, {"35 Gross mass", "VIT.WGT.GRS"},
            {"38 Net mass", "VIT.WGT.NET"}, {"37 Procedure", "TAR.PRC.EXT"}, {"Additional code", "TAR.PRC.NAT"}, {"40 Previous document", "LNK.PRV.DOC"},
            {"Transport document", "LNK.TPT"}, {"42 Item price", "TAR.PRI"}, {"46 Statistical value", "VIT.STV"}, {"47 Total taxes", "TAX.AMT"}};

    public List<String> getPrintLines(Document doc) {
        List<String> lines = new ArrayList<String>();
        lines.add(lng("S.A.D."));
        print(lines, doc, GENERAL);
        KNumberedSubDataSet items = (KNumberedSubDataSet) doc.ds("ITM");
        // Items are read by rank from 1 to countDocuments, so the printed item number equals the
        // item's rank.
        for (int i = 1; i <= items.countDocuments(); i++) {
            DataSet itm = items.getDocument(i);
            lines.add("");
            lines.add(lng("32 Item") + " " + i);
            print(lines, itm, ITEM);
            KNumberedSubDataSet taxes = (KNumberedSubDataSet) itm.ds("TAX").ds("LIN");
            for (int t = 1; t <= taxes.countDocuments(); t++) {
                DataSet tax = taxes.getDocument(t);
                // Rows emptied by a later, shorter tax computation keep their place but have an
                // empty code, so they are skipped. A kept row prints as "Tax code  base x rate =
                // amount  mode".
                if (!"".equals(tax.de("COD").getString("")))
                    lines.add("  " + lng("Tax") + " " + tax.de("COD").getString("") + "  " + tax.de("BSE").getString("") + " x "
                            + tax.de("RAT").getString("") + " = " + tax.de("AMT").getString("") + "  " + tax.de("MOP").getString(""));
            }
        }
        lines.add("");
        // The totals are read from paths on the declaration itself, after all items.
        print(lines, doc, new String[][] {{"Total duties", "FIN.AMT.DTY"}, {"Total fees", "FIN.AMT.FEE"}, {"Total gross mass", "VGS.TOT.GRS"}});
        return lines;
    }

    /** One line "caption: value" for each box that holds a value. */
    static void print(List<String> lines, DataSet ds, String[][] boxes) {
        for (String[] box : boxes) {
            // A path that does not end on a DataField gives null content to DataField.asString.
            // The check below drops a null or empty result, so an unfilled box prints no line at
            // all.
            String value = DataField.asString(ds.getData(box[1]) instanceof DataField ? ((DataField) ds.getData(box[1])).getContent() : null);
            if (value != null && !"".equals(value))
                lines.add("  " + lng(box[0]) + ": " + value.replace('\n', ' '));
        }
    }

    /**
     * The captions themselves are the message keys, so an English caption is also its lookup key.
     */
    static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
