/* Stand-in for the host framework's server: what the module answers share: the values of requests and stored documents by
   path, the user's row, read answers, key sets, caption lines and zipped PDF reports. */
package so.kernel.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.ht.RefTables;
import so.kernel.core.rules.DocumentRead_Item;
import so.kernel.core.rules.KR_PrintDocument;

final class Answer {
    /** The declaration's document class: its stored documents are read by several modules. */
    static final String SAD = "un.broker.asysad.D_asysad";

    private Answer() {
    }

    /** The trimmed text of the field at path; "" when there is none or it is empty. */
    static String str(DataSet d, String path) {
        Data f = d.getData(path);
        String s = f instanceof DataField ? DataField.asString(f.getContent()) : null;
        return s == null ? "" : s.trim();
    }

    /** The content of the field at path, or null. */
    static Object get(DataSet d, String path) {
        Data f = d.getData(path);
        return f instanceof DataField ? f.getContent() : null;
    }

    /** Sets the field at path, creating the data sets and field on the way. */
    static void set(DataSet d, String path, Object value) {
        String[] p = path.split("\\.");
        for (int i = 0; i < p.length - 1; i++) {
            d = d.seg(p[i]);
        }
        d.add(p[p.length - 1]).setContentSilently(value);
    }

    /** True when the request and the data hold the same values at these paths. */
    static boolean same(DataSet a, DataSet d, String... paths) {
        for (String p : paths) {
            if (!str(a, p).equals(str(d, p))) {
                return false;
            }
        }
        return true;
    }

    /** The users table's row of the user the program runs as, else its row "*". */
    static Map<String, String> user() {
        String me = Server.user();
        Map<String, String> any = null;
        for (Map<String, String> row : RefTables.rows("USERS")) {
            if (row.get("USR_COD").equals(me)) {
                return row;
            }
            if (row.get("USR_COD").equals("*")) {
                any = row;
            }
        }
        return any;
    }

    /** A read answer: its content holds the data set found, or nothing. */
    static DataSet read(DataSet found) {
        DataSet answer = new DataSet();
        answer.tryToSetContent(new DocumentRead_Item(found == null ? DocumentRead_Item.NOTHING : DocumentRead_Item.FOUND, found));
        return answer;
    }

    /** A key set of names and values. */
    static DataSet keys(String... nameValues) {
        DataSet keys = new DataSet("keys");
        for (int i = 0; i < nameValues.length; i += 2) {
            keys.add(nameValues[i]).setContentSilently(nameValues[i + 1]);
        }
        return keys;
    }

    /** Lines "caption: values" of the paths in each spec {caption, path...}. */
    static List<String> lines(DataSet d, String[][] specs) {
        List<String> l = new ArrayList<String>();
        for (String[] spec : specs) {
            StringBuilder sb = new StringBuilder(spec[0].isEmpty() ? "" : spec[0] + ":");
            for (int i = 1; i < spec.length; i++) {
                sb.append(' ').append(str(d, spec[i]));
            }
            l.add(sb.toString());
        }
        return l;
    }

    /** The PDF of the title and lines. */
    static byte[] pdf(String title, List<String> lines) throws IOException {
        List<String> all = new ArrayList<String>();
        all.add(title);
        all.add("");
        all.addAll(lines);
        return KR_PrintDocument.pdf(all, 1);
    }

    /** A report as the server sends it: the PDF zipped as name.pdf. */
    static byte[] zip(String name, byte[] pdf) throws IOException {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
            zip.putNextEntry(new ZipEntry(name + ".pdf"));
            zip.write(pdf);
        }
        return zipped.toByteArray();
    }
}
