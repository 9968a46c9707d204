/* Stand-in for the host framework's server: the exit note's answers (declarations that can leave a shed, their items, the user's offices, the note of a declaration) and the storing of a note. */
package so.kernel.server;

import static so.kernel.server.Answer.SAD;
import static so.kernel.server.Answer.get;
import static so.kernel.server.Answer.read;
import static so.kernel.server.Answer.set;
import static so.kernel.server.Answer.str;
import static so.kernel.server.Answer.user;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.Operation;
import un.broker.detailexitnote.DS_Itm;

public final class ExitNoteAnswers {
    static final String NOTE = "un.broker.detailexitnote.D_DetailExitNote";

    /** Exit-note field <- declaration field, and exit-note item field <- declaration item field. */
    static final String[][] FROM_SAD = {{"SAD.CUO.COD", "IDE.CUO.COD"}, {"SAD.CUO.NAM", "IDE.CUO.NAM"},
        {"SAD.ASS.SER", "IDE.AST.SER"}, {"SAD.ASS.NBR", "IDE.AST.NBR"}, {"SAD.ASS.DAT", "IDE.AST.DAT"},
        {"SAD.REG.SER", "IDE.REG.SER"}, {"SAD.REG.NBR", "IDE.REG.NBR"}, {"SAD.REG.DAT", "IDE.REG.DAT"},
        {"MAN.REF", "IDE.MAN"}, {"RCP.SER", "IDE.RCP.SER"}, {"RCP.NBR", "IDE.RCP.NBR"}};
    static final String[][] FROM_ITM = {{"SAD.PCK.NBR", "PCK.NBR"}, {"SAD.PCK.MK1", "PCK.MRK.MK1"},
        {"SAD.PCK.MK2", "PCK.MRK.MK2"}, {"SAD.PCK.TYP.COD", "PCK.TYP.COD"}, {"SAD.PCK.TYP.NAM", "PCK.TYP.NAM"},
        {"SAD.WGT.GRS", "VIT.WGT.GRS"}, {"BOL.REF", "LNK.TPT"}, {"TAR.NB1", "TAR.HSC.NB1"}, {"TAR.GDS", "GDS.DSC"}};

    private ExitNoteAnswers() {
    }

    public static void register(Server s) {
        s.onMiddleEvent(2028, ExitNoteAnswers::declarations);
        s.onMiddleEvent(2029, ExitNoteAnswers::items);
        s.onMiddleEvent(2030, (srv, doc, args) -> {
            DataSet r = new DataSet();
            r.add("User authorized customs offices").setContentSilently(user().get("USR_CUOS"));
            return r;
        });
        s.onMiddleEvent(3097, ExitNoteAnswers::noteOfDeclaration);
        s.onFinalAction(NOTE, ExitNoteAnswers::store);
    }

    /** 2028: one row per item and container of the assessed declarations of the note's declarant, office and shed (and registration, when given). */
    static DataSet declarations(Server s, Document doc, DataSet a) {
        String dec = str(doc, "DEC.COD");
        List<Object[]> rows = new ArrayList<Object[]>();
        for (Server.Record r : s.records(SAD)) {
            DataSet d = r.data;
            if (str(d, "IDE.AST.NBR").equals("") || !dec.equals(str(d, "DEC.COD")) || !given(a, "IDE.CUO.COD", d, "IDE.CUO.COD")
                    || !given(a, "TPT.LOC", d, "TPT.LOC") || !given(a, "AST.RYR", d, "AST.RYR")
                    || !given(a, "IDE.REG.SER", d, "IDE.REG.SER") || !given(a, "IDE.REG.NBR", d, "IDE.REG.NBR")) {
                continue;
            }
            KNumberedSubDataSet itm = (KNumberedSubDataSet) d.ds("ITM");
            for (int i = 1; i <= itm.countDocuments(); i++) {
                DataSet it = itm.getDocument(i);
                for (String ctn : containers(d, i)) {
                    rows.add(new Object[] {str(d, "IDE.CUO.COD"), dec, str(d, "TPT.LOC"), str(d, "DEC.REF.YER"),
                        str(d, "DEC.REF.NBR"), Integer.valueOf(i), get(it, "PCK.NBR"), str(it, "PCK.TYP.COD"),
                        str(it, "PCK.TYP.NAM"), get(it, "VIT.WGT.GRS"), ctn});
                }
            }
        }
        DataSet res = new DataSet();
        if (!rows.isEmpty()) {
            res.add("table").setContentSilently(rows.toArray(new Object[0][]));
        }
        return res;
    }

    /** 2029: the requested items, by position, from the stored assessed declarations; Err_flg names the first that cannot be taken. */
    static DataSet items(Server s, Document doc, DataSet a) {
        DataSet res = new DataSet().seg("RES");
        res.add("Err_flg");
        res.numberedItm("ITM", new DS_Itm());
        KNumberedSubDataSet out = (KNumberedSubDataSet) res.ds("ITM");
        KNumberedSubDataSet req = (KNumberedSubDataSet) a.ds("ITM");
        for (int i = 1; i <= req.countDocuments(); i++) {
            DataSet q = req.getDocument(i);
            int nbr = ((DataField) q.getData("SAD.ITM")).getInt(0);
            Server.Record r = declaration(s, str(q, "SAD.CUO.COD"), str(a, "DEC.COD"), str(q, "SAD.DEC.YEA"), str(q, "SAD.DEC.NBR"));
            DataSet it = r == null ? null : ((KNumberedSubDataSet) r.data.ds("ITM")).getDocument(nbr);
            if (it == null) {
                res.de("Err_flg").setContentSilently("Item " + nbr + " of declaration " + str(q, "SAD.DEC.YEA") + " "
                        + str(q, "SAD.DEC.NBR") + " cannot exit");
                return res.getParent();
            }
            DataSet o = out.at(i);
            for (String[] p : FROM_SAD) {
                set(o, p[0], get(r.data, p[1]));
            }
            for (String[] p : FROM_ITM) {
                set(o, p[0], get(it, p[1]));
            }
            set(o, "SAD.ASS.INS", Integer.valueOf(r.instanceId));
            set(o, "SAD.ASS.ALL", (str(r.data, "IDE.AST.SER") + " " + str(r.data, "IDE.AST.NBR")).trim());
            Object ast = get(r.data, "IDE.AST.DAT");
            set(o, "SAD.ASS.YEA", ast instanceof Date ? new SimpleDateFormat("yyyy").format((Date) ast) : null);
            set(o, "SAD.DEC.YEA", str(q, "SAD.DEC.YEA"));
            set(o, "SAD.DEC.NBR", str(q, "SAD.DEC.NBR"));
            set(o, "SAD.ITM", Integer.valueOf(nbr));
            set(o, "SAD.PCK.EXT.CTN.IDE", str(q, "SAD.PCK.EXT.CTN.IDE"));
        }
        return res.getParent();
    }

    /** 3097: the keys of a stored exit note holding an item of the declaration (office, registration serial and number). */
    static DataSet noteOfDeclaration(Server s, Document doc, DataSet a) {
        for (Server.Record r : s.records(NOTE)) {
            KNumberedSubDataSet itm = (KNumberedSubDataSet) r.data.ds("ITM");
            for (int i = 1; i <= itm.countDocuments(); i++) {
                DataSet it = itm.getDocument(i);
                if (str(it, "SAD.CUO.COD").equals(str(a, "IDE.CUO.COD")) && str(it, "SAD.REG.SER").equals(str(a, "IDE.REG.SER"))
                        && str(it, "SAD.REG.NBR").equals(str(a, "IDE.REG.NBR"))) {
                    return read((DataSet) r.data.ds("keys").clone());
                }
            }
        }
        return read(null);
    }

    /** Final action: a new note gets its number (per office and year), barcode and validation stamp, then is stored. */
    static DataSet store(Server s, Document doc, Operation op, DataSet data) {
        if (str(data, "IDE.NBR").equals("")) {
            Date now = new Date();
            String yea = new SimpleDateFormat("yyyy").format(now);
            int nbr = s.next("exit note " + str(data, "IDE.CUO.COD") + " " + yea);
            set(data, "IDE.YEA", yea);
            set(data, "IDE.SER", "E");
            set(data, "IDE.NBR", String.valueOf(nbr));
            set(data, "IDE.BAR", yea + String.format("%06d", Integer.valueOf(nbr)));
            set(data, "VAL.DAT", now);
            set(data, "VAL.TIM", now);
            set(data, "VAL.USR", Server.user());
        }
        return s.answerFor(s.store(NOTE, data, op.getHumanName()));
    }

    /** The stored assessed declaration of this office, declarant and declarant's reference (year, number). */
    static Server.Record declaration(Server s, String cuo, String dec, String yea, String nbr) {
        for (Server.Record r : s.records(SAD)) {
            DataSet d = r.data;
            if (!str(d, "IDE.AST.NBR").equals("") && cuo.equals(str(d, "IDE.CUO.COD")) && dec.equals(str(d, "DEC.COD"))
                    && yea.equals(str(d, "DEC.REF.YER")) && nbr.equals(str(d, "DEC.REF.NBR"))) {
                return r;
            }
        }
        return null;
    }

    /** The containers (CTN rows) of item itm of declaration d; "" when it has none. */
    static List<String> containers(DataSet d, int itm) {
        List<String> l = new ArrayList<String>();
        if (d.ds("CTN") instanceof KNumberedSubDataSet) {
            KNumberedSubDataSet ctn = (KNumberedSubDataSet) d.ds("CTN");
            for (int c = 1; c <= ctn.countDocuments(); c++) {
                if (str(ctn.getDocument(c), "ITM.NBR").equals(String.valueOf(itm))) {
                    l.add(str(ctn.getDocument(c), "IDT"));
                }
            }
        }
        if (l.isEmpty()) {
            l.add("");
        }
        return l;
    }

    /** True when the request leaves path blank or the declaration holds the same value. */
    static boolean given(DataSet a, String path, DataSet d, String dpath) {
        return str(a, path).equals("") || str(a, path).equals(str(d, dpath));
    }
}
