/* Stand-in for the host framework's server: the declaration's answers (the user's rights, a declarant's reference already used,
   the bills of lading of the manifests, the licences, the receipts). */
package so.kernel.server;

import static so.kernel.server.Answer.SAD;
import static so.kernel.server.Answer.keys;
import static so.kernel.server.Answer.read;
import static so.kernel.server.Answer.same;
import static so.kernel.server.Answer.str;
import static so.kernel.server.Answer.user;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;

import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.ht.RefTables;

public final class SadAnswers {
    /** The receipt lookups (middle event, receipt type). */
    static final int[][] RECEIPTS = {{3056, 1}, {3057, 2}, {3074, 3}, {3075, 4}, {3076, 5}, {3092, 6}, {4023, 9}};

    private SadAnswers() {
    }

    public static void register(Server s) {
        // 3054: the user's authorized offices, whether he is a declarant (broker) and the declarant that owns him
        s.onMiddleEvent(3054, (srv, doc, args) -> {
            Map<String, String> u = user();
            DataSet r = new DataSet();
            r.add("User authorized customs offices").setContentSilently(u.get("USR_CUOS"));
            r.add("Declarant broker").setContentSilently("Y".equals(u.get("USR_BRK")) ? "1" : "0");
            r.add("Owner declarant").setContentSilently(u.get("USR_DEC"));
            return r;
        });
        // 3044: the keys of another stored declaration with the same office, declarant and declarant's reference
        s.onMiddleEvent(3044, (srv, doc, args) -> {
            int self = ((DataField) args.getData("keys.instanceId")).getInt(0);
            for (Server.Record r : srv.records(SAD)) {
                if (r.instanceId != self && same(args, r.data, "IDE.CUO.COD", "DEC.COD", "DEC.REF.YER", "DEC.REF.NBR")) {
                    return read((DataSet) r.data.ds("keys").clone());
                }
            }
            return read(null);
        });
        // 3045: the keys of the bill of lading IDE.REF on the manifest IDE.CUO, YER, NBR
        s.onMiddleEvent(3045, (srv, doc, args) -> {
            for (Map<String, String> row : RefTables.rows("MANIFEST_BOL")) {
                if (row.get("MAN_CUO").equals(str(args, "IDE.CUO")) && row.get("MAN_YER").equals(str(args, "IDE.YER"))
                        && row.get("MAN_NBR").equals(str(args, "IDE.NBR")) && row.get("BOL_REF").equals(str(args, "IDE.REF"))) {
                    return read(keys("CUO", row.get("MAN_CUO"), "YER", row.get("MAN_YER"), "NBR", row.get("MAN_NBR"),
                            "REF", row.get("BOL_REF")));
                }
            }
            return read(null);
        });
        s.onMiddleEvent(101124, SadAnswers::licence);
        for (int[] rcp : RECEIPTS) {
            String type = String.valueOf(rcp[1]);
            s.onMiddleEvent(rcp[0], (srv, doc, args) -> receipt(srv, type, args));
        }
    }

    /**
     * 101124: the licence LIC.NBR / LIC.YER; none when there is no such licence, no "normal" part when it is not for this
     * company, tariff, country and authority. Its quantity used adds the first supplementary quantity of the items of the
     * stored assessed declarations that attach it (reference "year number", same authority).
     */
    static DataSet licence(Server s, so.kernel.core.Document doc, DataSet a) throws ParseException {
        String nbr = str(a, "LIC.NBR");
        String yer = str(a, "LIC.YER");
        DataSet answer = null;
        for (Map<String, String> row : RefTables.rows("LICENCES")) {
            if (!row.get("LIC_NBR").equals(nbr) || !row.get("LIC_YER").equals(yer)) {
                continue;
            }
            answer = new DataSet();
            if (!row.get("CMP_COD").equals(str(a, "LIC.CMP_COD")) || !row.get("LIC_TAR").equals(str(a, "LIC.TAR"))
                    || !row.get("LIC_CTY").equals(str(a, "LIC.CTY")) || !row.get("LIC_TYP").equals(str(a, "LIC.TYP"))) {
                continue;
            }
            double out = Double.parseDouble(row.get("QTY_OUT"));
            for (Server.Record r : s.records(SAD)) {
                if (!str(r.data, "IDE.AST.NBR").equals("")) {
                    out += used(r.data, yer + " " + nbr, row.get("LIC_TYP"));
                }
            }
            answer.add("EXT_DAT").setContentSilently(new SimpleDateFormat("dd/MM/yyyy").parse(row.get("EXT_DAT")));
            DataSet lic = answer.seg("normal").seg("LIC");
            lic.add("QTY_BEG").setContentSilently(Double.valueOf(row.get("QTY_BEG")));
            lic.add("QTY_OUT").setContentSilently(Double.valueOf(out));
            return answer;
        }
        return answer;
    }

    /** The first supplementary quantities of the items of declaration d attaching the licence ref of authority typ. */
    static double used(DataSet d, String ref, String typ) {
        double qty = 0;
        KNumberedSubDataSet itm = (KNumberedSubDataSet) d.ds("ITM");
        for (int i = 1; i <= itm.countDocuments(); i++) {
            KNumberedSubDataSet atd = (KNumberedSubDataSet) itm.getDocument(i).ds("ATD").ds("DOC");
            for (int j = 1; j <= atd.countDocuments(); j++) {
                if (ref.equals(str(atd.getDocument(j), "REF")) && typ.equals(str(atd.getDocument(j), "AUT"))) {
                    KNumberedSubDataSet sup = (KNumberedSubDataSet) itm.getDocument(i).ds("TAR").ds("SUP");
                    qty += sup.getDocument(1) == null ? 0 : sup.getDocument(1).de("QTY").getDouble(0);
                    break;
                }
            }
        }
        return qty;
    }

    /**
     * A receipt lookup: the keys of the receipt of this type, office, serial, number and year (and account when sent),
     * given on a stored declaration's payment or listed in the receipts table.
     */
    static DataSet receipt(Server s, String type, DataSet a) {
        for (Server.Record r : s.records(SAD)) {
            DataSet rcp = r.data.ds("IDE").ds("RCP");
            String cuo = str(rcp, "CUO").isEmpty() ? str(r.data, "IDE.CUO.COD") : str(rcp, "CUO");
            if (type.equals(str(rcp, "TYP")) && cuo.equals(str(a, "IDE.COD")) && str(rcp, "SER").equals(str(a, "IDE.SER"))
                    && str(rcp, "NBR").equals(str(a, "IDE.NBR")) && str(rcp, "DAT").endsWith("/" + str(a, "IDE.YEA"))) {
                return read(keys("TYP", type, "CUO", cuo, "SER", str(rcp, "SER"), "NBR", str(rcp, "NBR"),
                        "YEA", str(a, "IDE.YEA")));
            }
        }
        for (Map<String, String> row : RefTables.rows("RECEIPTS")) {
            if (row.get("RCP_TYP").equals(type) && row.get("RCP_CUO").equals(str(a, "IDE.COD")) && row.get("RCP_SER").equals(str(a, "IDE.SER"))
                    && row.get("RCP_NBR").equals(str(a, "IDE.NBR")) && row.get("RCP_YEA").equals(str(a, "IDE.YEA"))
                    && (a.ds("ACC") == null || row.get("ACC_COD").equals(str(a, "ACC.COD")))) {
                return read(keys("TYP", type, "CUO", row.get("RCP_CUO"), "SER", row.get("RCP_SER"), "NBR", row.get("RCP_NBR"),
                        "YEA", row.get("RCP_YEA")));
            }
        }
        return read(null);
    }
}
