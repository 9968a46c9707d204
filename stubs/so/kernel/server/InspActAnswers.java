/* Stand-in for the host framework's server: the inspection act's answers (is there an act for a declaration, the declaration
   itself, the user's offices, the act's hardcopy) and the other administrations' item selectivity it holds (ADM_ITM_SEL.csv). */
package so.kernel.server;

import static so.kernel.server.Answer.SAD;
import static so.kernel.server.Answer.lines;
import static so.kernel.server.Answer.pdf;
import static so.kernel.server.Answer.read;
import static so.kernel.server.Answer.str;
import static so.kernel.server.Answer.user;
import static so.kernel.server.Answer.zip;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.SubDataSet;
import so.kernel.core.ht.RefTables;

public final class InspActAnswers {
    static final String ACT = "un.broker.inspact.D_InspAct";
    static final String ADM = "un.broker.admitmsel.D_AdmItmSel";

    /** The act's keys (request paths) and the declaration's fields they name. */
    static final String[][] KEYS = {{"IDE.CUO.COD", "IDE.CUO.COD"}, {"SAD.REG.SER", "IDE.REG.SER"},
        {"SAD.REG.NBR", "IDE.REG.NBR"}, {"SAD.REG.DAT", "IDE.REG.DAT"}};

    /** The lines of the act's hardcopy: caption and paths. */
    static final String[][] HARDCOPY = {{"Customs office", "IDE.CUO.COD"}, {"Customs reference", "SAD.REG.SER", "SAD.REG.NBR",
        "SAD.REG.DAT"}, {"Declarant", "SAD.DEC.COD"}, {"Declarant reference", "SAD.DEC.REF.YEA", "SAD.DEC.REF.NBR"},
        {"Assessment", "SAD.AST.SER", "SAD.AST.NBR", "SAD.AST.DAT"}, {"Model", "SAD.MOD"}, {"Items", "SAD.ITM"},
        {"Conform", "CFM"}, {"Information", "INF"}};

    private InspActAnswers() {
    }

    public static void register(Server s) {
        // 2574: the keys of the act already made for the declaration with these keys (none: no data set)
        s.onMiddleEvent(2574, (srv, doc, args) -> {
            for (Server.Record r : srv.records(ACT)) {
                if (same(args, r.data, 0)) {
                    return read((DataSet) r.data.ds("keys").clone());
                }
            }
            return read(null);
        });
        // 2576: the stored declaration with these keys (none: no data set)
        s.onMiddleEvent(2576, (srv, doc, args) -> {
            for (Server.Record r : srv.records(SAD)) {
                if (same(args, r.data, 1)) {
                    return read((DataSet) r.data.clone());
                }
            }
            return read(null);
        });
        // 2578: the offices the user is authorized for
        s.onMiddleEvent(2578, (srv, doc, args) -> {
            DataSet r = new DataSet();
            r.add("USR_AUTHORIZED_CUOS").setContentSilently(user().get("USR_CUOS"));
            return r;
        });
        // 2580: the hardcopy of the stored act (a zipped PDF)
        s.onMiddleEvent(2580, (srv, doc, args) -> {
            Server.Record r = srv.find(ACT, args.ds("KEY").de("instanceId").getInt(0));
            DataSet answer = new DataSet();
            answer.add("PDF").setContentSilently(r == null ? null : hardcopy(r.data));
            return answer;
        });
        // The act is stored; when automatic payment was asked (BZE), BZE answers the number of the cash declaration made for it
        s.onFinalAction(ACT, (srv, doc, op, data) -> {
            DataSet answer = srv.storeAnswer(doc, op, data);
            if (data.de("BZE").getBoolean(false)) {
                answer.add("BZE").setContentSilently(Integer.valueOf(srv.next("cashDeclIn")));
            }
            return answer;
        });
        // Viewing the selectivity criteria changes nothing on the server
        s.onFinalAction(ADM, (srv, doc, op, data) -> new DataSet());
        for (Map<String, String> row : RefTables.rows("ADM_ITM_SEL")) {
            s.store(ADM, admItmSel(row), "Stored");
        }
    }

    /** True when the request's keys equal the data's (column 0: the act's paths, 1: the declaration's). */
    static boolean same(DataSet args, DataSet data, int column) {
        for (String[] k : KEYS) {
            if (!str(args, k[0]).equals(str(data, k[column]))) {
                return false;
            }
        }
        return true;
    }

    /** A D_AdmItmSel whose fields (paths) are the row's columns. */
    static DataSet admItmSel(Map<String, String> row) {
        try {
            Document d = (Document) Class.forName(ADM).getDeclaredConstructor().newInstance();
            for (Map.Entry<String, String> c : row.entrySet()) {
                ((DataField) d.getData(c.getKey())).setContentSilently(c.getValue());
            }
            return d;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The act as a PDF, zipped. */
    static byte[] hardcopy(DataSet act) throws IOException {
        List<String> text = lines(act, HARDCOPY);
        text.add("");
        text.add("Fraud lines (item, code, description, examiner comments)");
        SubDataSet lin = (SubDataSet) act.getData("FRD.LIN");
        for (int i = 0; i < lin.countAll(); i++) {
            DataSet l = (DataSet) lin.getAllAt(i);
            text.add(str(l, "ITM.NBR") + "   " + str(l, "FRD.COD") + "   " + str(l, "FRD.DSC") + "   " + str(l, "EXA.INF"));
        }
        return zip("InspectionAct", pdf("Inspection Act", text));
    }
}
