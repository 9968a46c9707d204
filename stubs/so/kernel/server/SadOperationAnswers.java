/* Stand-in for the host framework's server: the declaration's operations (store, register, assess, lanes, payment, post-entry,
   delete, cancel, exit, clear, lodgement), its prints (assessment notice, release order, information page, the whole declaration)
   and the lookups the declaration makes (selectivity flags, unit of a tariff code, exit notes, value declarations, manifest
   containers). */
package so.kernel.server;

import static so.kernel.server.Answer.SAD;
import static so.kernel.server.Answer.get;
import static so.kernel.server.Answer.keys;
import static so.kernel.server.Answer.lines;
import static so.kernel.server.Answer.pdf;
import static so.kernel.server.Answer.read;
import static so.kernel.server.Answer.same;
import static so.kernel.server.Answer.set;
import static so.kernel.server.Answer.str;
import static so.kernel.server.Answer.user;
import static so.kernel.server.Answer.zip;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import so.kernel.client.DesktopMain;
import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.Operation;
import so.kernel.core.events.NotifyEvent;
import so.kernel.core.events.ServerEvent;
import so.kernel.core.ht.RefTables;
import un.globalConfig.util.GlobalConfigUtilities;
import un.kernel.util.AWError;

public final class SadOperationAnswers {
    static final String EXIT = "un.asybrk B_Exit_Note";
    /** Lane names by indicator 0..3 (9: query). */
    static final String[] LANES = {"GREEN", "BLUE", "YELLOW", "RED"};
    /** The lane each reroute (and clear) operation gives. */
    static final int[][] REROUTES = {{286, 3}, {287, 2}, {288, 0}, {289, 1}, {290, 9}, {351, 0}, {298, 1}};
    static final List<Integer> ASSESS = Arrays.asList(259, 278, 280, 281);
    /** Operations whose answer holds the assessment notice (PDF), or ERR "EMPTY" when the declaration is not assessed. */
    static final List<Integer> NOTICE_OPS = Arrays.asList(259, 278, 280, 281, 324);
    static final List<Integer> REGISTER = Arrays.asList(271, 273, 276, 259, 278, 280, 281);
    /** Operations whose answer keys open the declaration's inspection act. */
    static final List<Integer> TO_ACT = Arrays.asList(271, 280, 324, 286, 287, 290, 352);

    /** Print lines: caption and the paths whose values follow it. */
    static final String[][] REFS = {{"Customs office", "IDE.CUO.COD", "IDE.CUO.NAM"}, {"Declarant", "DEC.COD", "DEC.NAM"},
        {"Declarant reference", "DEC.REF.YER", "DEC.REF.NBR"}, {"Type of declaration", "IDE.TYP.SAD", "IDE.TYP.PRC"},
        {"Registration", "IDE.REG.SER", "IDE.REG.NBR", "IDE.REG.DAT"}, {"Assessment", "IDE.AST.SER", "IDE.AST.NBR", "IDE.AST.DAT"},
        {"Exporter", "CMP.EXP.COD", "CMP.EXP.NAM"}, {"Consignee", "CMP.CON.COD", "CMP.CON.NAM"}};
    static final String[][] NOTICE = {{"Total item taxes", "AST.TOT"}, {"Global taxes", "FIN.AMT.FEE"},
        {"Total duty", "FIN.AMT.DTY"}, {"Amount to be paid", "FIN.AMT.TBP"}, {"Receipt", "IDE.RCP.SER", "IDE.RCP.NBR", "IDE.RCP.DAT"}};
    static final String[][] RELEASE = {{"Lane", "PTY.COL.DSC"}, {"Receipt", "IDE.RCP.SER", "IDE.RCP.NBR", "IDE.RCP.DAT"},
        {"Location of goods", "TPT.LOC"}, {"Examiner", "EXA.EXA", "EXA.CEX"}};
    static final String[][] INFORMATION = {{"Fiscal company", "CMP.FIS.COD", "CMP.FIS.NAM"}, {"Manifest", "IDE.MAN"},
        {"Means of transport", "TPT.MOT.BRD.NAM", "TPT.MOT.BRD.CTY"}, {"Office of entry/exit", "TPT.CUO.COD", "TPT.CUO.NAM"},
        {"Countries: export, destination", "GEN.CTY.EPT.COD", "GEN.CTY.DES.COD"}, {"Packages", "PTY.NBR.PCK"},
        {"Invoice", "VGS.INV.AMT.FCX", "VGS.INV.CUR.COD"}, {"Total gross mass", "VGS.TOT.GRS"}, {"Total duty", "FIN.AMT.DTY"},
        {"Lane", "PTY.COL.DSC"}, {"Examiner", "EXA.EXA", "EXA.CEX"}};
    static final String[][] ITEM = {{"", "TAR.HSC.NB1", "TAR.HSC.NB2", "GDS.DSC"}, {"   packages", "PCK.NBR", "PCK.TYP.COD"},
        {"   gross mass", "VIT.WGT.GRS"}, {"   customs value", "VIT.CIF"}, {"   taxes", "TAX.AMT"}};

    private SadOperationAnswers() {
    }

    public static void register(Server s) {
        Set<Integer> released = new HashSet<Integer>();
        s.onMiddleEvent(330, (srv, doc, a) -> {
            DataSet r = new DataSet();
            r.add("FLGSELAFTASS").setContentSilently(Boolean.valueOf(listed("Server.sad.FLGSELAFTASS", str(a, "IDE.CUO.COD"))));
            r.add("FLGGSEL").setContentSilently(Boolean.valueOf(listed("Server.sad.FLGGSEL", str(a, "IDE.CUO.COD"))));
            return r;
        });
        s.onMiddleEvent(3876, (srv, doc, a) -> {
            DataSet r = new DataSet();
            for (Map<String, String> row : RefTables.rows("UN_TAR_TAB")) {
                if (row.get("HS6_COD").equals(str(a, "HS6_COD")) && row.get("TAR_PR1").equals(str(a, "TAR_PR1"))
                        && (str(a, "TAR_PR2").isEmpty() || row.get("TAR_PR2").equals(str(a, "TAR_PR2")))) {
                    r.add("it").setContentSilently(row.get(str(a, "S3")));
                    break;
                }
            }
            return r;
        });
        // 3047: the exit note made when the declaration exited (operation 375)
        s.onMiddleEvent(3047, (srv, doc, a) -> {
            for (Server.Record r : srv.records(EXIT)) {
                if (same(a, r.data, "IDE.CUO.COD", "IDE.REG.SER", "IDE.REG.NBR")) {
                    return read(keys("CUO", str(r.data, "IDE.CUO.COD"), "YER", str(r.data, "NOT.YER"), "NBR", str(r.data, "NOT.NBR")));
                }
            }
            return read(null);
        });
        // 3046: the item exit notes of the declaration, made in the cargo system
        s.onMiddleEvent(3046, (srv, doc, a) -> {
            for (Map<String, String> row : RefTables.rows("ITM_EXIT_NOTE")) {
                if (row.get("CUO_COD").equals(str(a, "IDE.CUO.COD")) && row.get("REG_SER").equals(str(a, "IDE.REG.SER"))
                        && row.get("REG_NBR").equals(str(a, "IDE.REG.NBR")) && row.get("RYR").equals(str(a, "AST.RYR"))) {
                    return read(keys("CUO", row.get("CUO_COD"), "YER", row.get("NOT_YER"), "NBR", row.get("NOT_NBR")));
                }
            }
            return read(null);
        });
        // 6582: the value declaration (C75) of this number and date; the binder opens its keys
        s.onMiddleEvent(6582, (srv, doc, a) -> {
            for (Map<String, String> row : RefTables.rows("VAL_DECLARATION")) {
                if (row.get("C75_NBR").equals(str(a, "C75.REF.NBR")) && row.get("C75_DAT").equals(str(a, "C75.REF.DAT"))) {
                    DataSet found = new DataSet();
                    found.put("keys", keys("CUO", row.get("C75_CUO"), "YER", row.get("C75_DAT").substring(6), "NBR", row.get("C75_NBR")));
                    return read(found);
                }
            }
            return read(null);
        });
        s.onMiddleEvent(2042, SadOperationAnswers::manifestContainers);
        s.onMiddleEvent(4027, (srv, doc, a) -> {
            DataSet d = assessed(printing(srv, stored(srv, doc), "assessment notice"));
            return pdfAnswer("AssessmentNotice", notice(d, a.de("FLOW").getInt(-1), str(a, "SIT")));
        });
        s.onMiddleEvent(4029, (srv, doc, a) -> {
            Server.Record r = printing(srv, stored(srv, doc), "release order");
            String ind = str(assessed(r), "PTY.COL.IND");
            if (!ind.equals("0") && !ind.equals("1")) {
                throw new IllegalStateException("The declaration is not released (lane " + str(r.data, "PTY.COL.DSC") + ")");
            }
            released.add(Integer.valueOf(r.instanceId));
            List<String> l = refs(r.data, a.de("FLOW").getInt(-1));
            l.addAll(lines(r.data, RELEASE));
            l.addAll(items(r.data, false));
            l.add("");
            l.add("The goods of this declaration are released on " + new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
            return pdfAnswer("ReleaseOrder", pdf("Release order", l));
        });
        s.onMiddleEvent(4031, (srv, doc, a) -> {
            DataSet d = printing(srv, stored(srv, doc), "information page").data;
            List<String> l = refs(d, a.de("FLOW").getInt(-1));
            l.addAll(lines(d, INFORMATION));
            l.addAll(items(d, false));
            return pdfAnswer("InformationPage", pdf("Information page", l));
        });
        // 8682: the whole declaration (every field it holds), a plain PDF in PDF1
        s.onServerEvent(8682, (srv, binder, ev) -> {
            Server.Record r = srv.find(SAD, ev.getDataSet().ds("KEY").de("instanceId").getInt(0));
            DataSet print = null;
            if (r != null) {
                printing(srv, r, "S.A.D. document");
                List<String> l = new ArrayList<String>();
                fields(r.data, "", l);
                print = new DataSet();
                print.add("PDF1").setContentSilently(pdf("Declaration (S.A.D.)", l));
                print.add("PDF2");
            }
            DataSet answer = read(print);
            ServerEvent se = new ServerEvent(answer, 8682);
            se.setDestination(binder);
            return se;
        });
        s.onFinalAction(SAD, (srv, doc, op, data) -> operation(srv, op, data, released));
    }

    // ---------------------------------------------------------------- final actions

    /** A final action on the declaration data d: numbers, lane, receipt, status; the answer the client's rules read. */
    static DataSet operation(Server s, Operation op, DataSet d, Set<Integer> released) throws IOException {
        int id = op.getID();
        Date now = new Date();
        String cuo = str(d, "IDE.CUO.COD");
        String year = new SimpleDateFormat("yyyy").format(now);
        boolean after = listed("Server.sad.FLGSELAFTASS", cuo);
        String prvCol = str(d, "PTY.COL.IND");
        set(d, "FLGSELAFTASS", Boolean.valueOf(after));
        set(d, "FLGGSEL", Boolean.valueOf(listed("Server.sad.FLGGSEL", cuo)));
        if (id == 281 && !Arrays.asList(user().get("USR_CUOS").split("\\s*,\\s*")).contains(cuo)) {
            return refusal(d, 1005);
        }
        if ((id == 266 || id == 267) && !str(d, "IDE.AST.NBR").isEmpty()) {
            throw new IllegalStateException(AWError.genErrorFromServer[1003 - 1000]);
        }
        if (REGISTER.contains(Integer.valueOf(id)) && str(d, "IDE.REG.NBR").isEmpty()) {
            set(d, "IDE.REG.SER", "C");
            set(d, "IDE.REG.NBR", String.valueOf(s.next("registration " + cuo + " " + year)));
            set(d, "IDE.REG.DAT", now);
            set(d, "AST.RYR", year);
            if (str(d, "DEC.REF.YER").isEmpty()) {
                Object wde = get(d, "PTY.WDE");
                set(d, "DEC.REF.YER", Integer.valueOf(new SimpleDateFormat("yyyy").format(wde instanceof Date ? (Date) wde : now)));
            }
            set(d, "IDE.BAR", cuo + year + "C" + String.format("%06d", Integer.valueOf(str(d, "IDE.REG.NBR"))));
        }
        if (prvCol.isEmpty() && (!after && (REGISTER.contains(Integer.valueOf(id)) && id != 273 && id != 276) || after && id == 355)) {
            lane(d, laneOf(d));
        }
        for (int[] r : REROUTES) {
            if (r[0] == id) {
                lane(d, r[1]);
            }
        }
        if ((id == 286 || id == 287) && d.de("NO_ANSWER") == null && str(d, "EXA.EXA").isEmpty()) {
            String[] exa = GlobalConfigUtilities.getProperty("Server.sad.examiners").split("\\s*,\\s*");
            set(d, "EXA.EXA", exa[(s.next("examiner") - 1) % exa.length]);
            set(d, "EXA.CEX", str(d, "EXA.CEX").isEmpty() ? Server.user() : str(d, "EXA.CEX"));
        }
        String ind = str(d, "PTY.COL.IND");
        boolean assess = ASSESS.contains(Integer.valueOf(id)) && (after || ind.equals("0") || ind.equals("1"));
        if (assess && str(d, "IDE.AST.NBR").isEmpty()) {
            set(d, "IDE.AST.SER", "L");
            set(d, "IDE.AST.NBR", String.valueOf(s.next("assessment " + cuo + " " + year)));
            set(d, "IDE.AST.DAT", now);
            set(d, "AST.AYR", year);
        }
        if (id == 324 && !str(d, "IDE.AST.NBR").isEmpty()) {
            set(d, "IDE.PST.NBR", String.valueOf(s.next("post-entry " + cuo + " " + year)));
        }
        boolean paid = assess && d.de("BZE").getBoolean(false) && str(d, "IDE.RCP.NBR").isEmpty();
        if (paid) {
            set(d, "IDE.RCP.SER", "R");
            set(d, "IDE.RCP.NBR", String.valueOf(s.next("receipt " + cuo + " " + year)));
            set(d, "IDE.RCP.DAT", now);
            set(d, "IDE.RCP.TYP", "3");
            set(d, "IDE.RCP.CUO", cuo);
        }
        if (id == 375) {
            DataSet note = new DataSet();
            for (String p : new String[] {"IDE.CUO.COD", "IDE.REG.SER", "IDE.REG.NBR", "AST.RYR"}) {
                set(note, p, str(d, p));
            }
            set(note, "NOT.YER", year);
            set(note, "NOT.NBR", String.valueOf(s.next("exit note " + cuo + " " + year)));
            set(note, "NOT.DAT", now);
            s.store(EXIT, note, "Exited");
        }

        Server.Record r = s.store(SAD, d, id == 261 ? "Cancelled" : id == 375 ? "Exited" : !str(d, "IDE.RCP.NBR").isEmpty() ? "Paid"
                : !str(d, "IDE.AST.NBR").isEmpty() ? "Assessed" : !str(d, "IDE.REG.NBR").isEmpty() ? "Registered" : "Stored");
        set(r.data, "IID", Integer.valueOf(r.instanceId));
        DataSet answer = id == 266 || id == 267 ? new DataSet() : s.answerFor(r);
        if (id == 266 || id == 267) {
            s.remove(r);
        }
        answer.add("IID").setContentSilently(Integer.valueOf(r.instanceId));
        answer.add("BAR").setContentSilently(get(r.data, "IDE.BAR"));
        if (paid) {
            answer.add("BZE").setContentSilently(Integer.valueOf(s.next("cashDeclIn")));
        }
        if (NOTICE_OPS.contains(Integer.valueOf(id))) {
            if (str(r.data, "IDE.AST.NBR").isEmpty()) {
                answer.add("ERR").setContentSilently("EMPTY");
            } else {
                answer.add("PDF").setContentSilently(zip("AssessmentNotice", notice(r.data, -1, "")));
            }
        }
        DataSet res = answer.seg("RES");
        res.add("error").setContentSilently(Integer.valueOf(0));
        for (String[] p : new String[][] {{"UYR", "DEC.REF.YER"}, {"UDC", "DEC.COD"}, {"UNB", "DEC.REF.NBR"}, {"RSE", "IDE.REG.SER"},
            {"RNB", "IDE.REG.NBR"}, {"RDT", "IDE.REG.DAT"}, {"ASE", "IDE.AST.SER"}, {"ANB", "IDE.AST.NBR"}, {"ADT", "IDE.AST.DAT"},
            {"colour", "PTY.COL.IND"}}) {
            res.add(p[0]).setContentSilently(get(r.data, p[1]));
        }
        res.add("SelectivityAfterAssessment").setContentSilently(Boolean.valueOf(after));
        res.add("PRV_IND").setContentSilently(released.contains(Integer.valueOf(r.instanceId)) ? "1" : "0");
        res.put("keys", (DataSet) r.data.ds("keys").clone());
        DataSet col = answer.seg("COL_INF");
        col.add("PRV_COL").setContentSilently(id == 355 ? prvCol : "");
        for (String f : new String[] {"IND", "DSC"}) {
            set(col, "PTY.COL." + f, get(r.data, "PTY.COL." + f));
        }
        set(col, "PTY.COL.OAS", "");
        if (TO_ACT.contains(Integer.valueOf(id))) {
            DataSet keys = new DataSet("keys");
            for (String[] k : InspActAnswers.KEYS) {
                set(keys, k[0], get(r.data, k[1]));
            }
            answer.put("keys", keys);
        }
        return answer;
    }

    /** A refused assess and register (281): nothing is stored; error is the server's error code (RES.error, ERR its text). */
    static DataSet refusal(DataSet d, int error) {
        DataSet answer = new DataSet();
        answer.add("ERR").setContentSilently(AWError.genErrorFromServer[error - 1000]);
        answer.add("IID").setContentSilently(get(d, "IID"));
        answer.add("BAR").setContentSilently(get(d, "IDE.BAR"));
        answer.seg("RES").add("error").setContentSilently(Integer.valueOf(error));
        answer.put("keys", (DataSet) d.ds("keys").clone());
        return answer;
    }

    /** The lane of a declaration: by its type (Server.sad.lane "TYPE:lane,...", * for any other), red above a total customs value. */
    static int laneOf(DataSet d) {
        double value = 0;
        KNumberedSubDataSet itm = (KNumberedSubDataSet) d.ds("ITM");
        for (int i = 1; i <= itm.countDocuments(); i++) {
            value += ((DataField) itm.getDocument(i).getData("VIT.CIF")).getDouble(0);
        }
        if (value > Double.parseDouble(GlobalConfigUtilities.getProperty("Server.sad.lane.redAbove"))) {
            return 3;
        }
        String lane = null;
        String any = "0";
        for (String rule : GlobalConfigUtilities.getProperty("Server.sad.lane").split("\\s*,\\s*")) {
            String[] p = rule.split(":");
            lane = p[0].equals(str(d, "IDE.TYP.SAD")) ? p[1] : lane;
            any = p[0].equals("*") ? p[1] : any;
        }
        return Integer.parseInt(lane != null ? lane : any);
    }

    static void lane(DataSet d, int ind) {
        set(d, "PTY.COL.IND", String.valueOf(ind));
        set(d, "PTY.COL.DSC", ind == 9 ? "QUERY" : LANES[ind]);
    }

    // ---------------------------------------------------------------- lookups

    /** 2042: the containers of a bill of lading on a manifest (office, year, number, reference), rows of CTN.IDT / CTN.TYP. */
    static DataSet manifestContainers(Server s, Document doc, DataSet a) {
        KNumberedSubDataSet rows = null;
        for (Map<String, String> row : RefTables.rows("MANIFEST_CTN")) {
            if (row.get("MAN_CUO").equals(str(a, "IDE.CUO")) && row.get("MAN_YER").equals(str(a, "IDE.YER"))
                    && row.get("MAN_NBR").equals(str(a, "IDE.NBR")) && row.get("BOL_REF").equals(str(a, "IDE.REF"))) {
                rows = rows == null ? new KNumberedSubDataSet() : rows;
                DataSet line = rows.at(rows.countDocuments() + 1);
                KNumberedSubDataSet ctn = line.ds("normal").put("CTN", new KNumberedSubDataSet());
                ctn.at(1).add("IDT").setContentSilently(row.get("CTN_IDT"));
                ctn.at(1).add("TYP").setContentSilently(row.get("CTN_TYP"));
            }
        }
        return read(rows);
    }

    /** The stored declaration the client document names (keys.instanceId). */
    static Server.Record stored(Server s, Document doc) {
        Server.Record r = s.find(SAD, doc.ds("keys").de("instanceId").getInt(0));
        if (r == null) {
            throw new IllegalStateException("The declaration is not stored");
        }
        return r;
    }

    static DataSet assessed(Server.Record r) {
        if (str(r.data, "IDE.AST.NBR").isEmpty()) {
            throw new IllegalStateException("The declaration is not assessed");
        }
        return r.data;
    }

    /** Tells the windows of the stored declaration r which print the server builds (11094 with PRINT_INFORMATION). */
    static Server.Record printing(Server s, Server.Record r, String print) {
        DataSet info = new DataSet();
        info.add("PRINT_INFORMATION").setContentSilently("Printing the " + print);
        DesktopMain.notifyWindows(SAD, r.instanceId, new NotifyEvent(s, 11094, info));
        return r;
    }

    static boolean listed(String key, String value) {
        return Arrays.asList(GlobalConfigUtilities.getProperty(key).split("\\s*,\\s*")).contains(value);
    }

    // ---------------------------------------------------------------- prints

    /** The assessment notice: references, items with their tax lines, taxes per code, totals and the payment. */
    static byte[] notice(DataSet d, int flow, String sit) throws IOException {
        List<String> l = refs(d, flow);
        l.addAll(items(d, true));
        l.add("");
        l.add("Taxes of the items");
        KNumberedSubDataSet itx = (KNumberedSubDataSet) d.getData("AST.ITX");
        for (int i = 1; i <= itx.countDocuments(); i++) {
            if (!str(itx.getDocument(i), "COD").isEmpty())
                l.add("   " + str(itx.getDocument(i), "COD") + "   " + str(itx.getDocument(i), "AMT") + "   MOP " + str(itx.getDocument(i), "MOP"));
        }
        l.addAll(lines(d, NOTICE));
        if (!sit.isEmpty()) {
            l.add("Situation: " + sit);
        }
        return pdf("Assessment notice", l);
    }

    /** The references of the declaration; a flow (0 export, 1 import) heads them. */
    static List<String> refs(DataSet d, int flow) {
        List<String> l = new ArrayList<String>();
        if (flow >= 0) {
            l.add("Flow: " + (flow == 0 ? "Export" : "Import"));
        }
        l.addAll(lines(d, REFS));
        return l;
    }

    static List<String> items(DataSet d, boolean taxes) {
        List<String> l = new ArrayList<String>();
        KNumberedSubDataSet itm = (KNumberedSubDataSet) d.ds("ITM");
        for (int i = 1; i <= itm.countDocuments(); i++) {
            List<String> it = lines(itm.getDocument(i), ITEM);
            it.set(0, "Item " + i + it.get(0));
            l.addAll(it);
            KNumberedSubDataSet lin = (KNumberedSubDataSet) itm.getDocument(i).getData("TAX.LIN");
            for (int j = 1; taxes && j <= lin.countDocuments(); j++) {
                DataSet t = lin.getDocument(j);
                if (!str(t, "COD").isEmpty())
                    l.add("      " + str(t, "COD") + "  base " + str(t, "BSE") + "  rate " + str(t, "RAT") + "  amount " + str(t, "AMT"));
            }
        }
        return l;
    }

    /** Every field that holds a value, "path: value" (without the "normal", "keys" and "all" levels). */
    static void fields(DataSet d, String prefix, List<String> l) {
        for (Data c : d.childList()) {
            String n = c.getName();
            String v = c instanceof DataField ? ((DataField) c).getString().trim() : "";
            if (c instanceof DataSet) {
                fields((DataSet) c, "normal".equals(n) || "keys".equals(n) || "all".equals(n) ? prefix : prefix + n + ".", l);
            } else if (!v.isEmpty()) {
                l.add(prefix + n + ": " + v);
            }
        }
    }

    static DataSet pdfAnswer(String name, byte[] pdf) throws IOException {
        DataSet answer = new DataSet();
        answer.add("PDF").setContentSilently(zip(name, pdf));
        return answer;
    }
}
