/* Stand-in for the host framework: lookups in the reference tables (stubs/tables), as valid at a date (optional columns VALID_FROM/VALID_TO, dd/MM/yyyy). */
package so.kernel.core;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import so.kernel.core.ht.RefTables;

public class HTVerifier {

    /** Gives the verifier of a document; all documents share the same tables here. */
    public static class HTVerifierFactory {
        private static final HTVerifierFactory CURRENT = new HTVerifierFactory();
        private final HTVerifier verifier = new HTVerifier();

        public static HTVerifierFactory getCurrentFactory() {
            return CURRENT;
        }

        public HTVerifier getVerifier(Document doc) {
            return verifier;
        }
    }

    /** The rows of table valid at date (any date when null) whose key columns hold the keys. */
    public List<Map<String, String>> rows(String table, Date date, String[] keyColumns, Object[] keys) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (Map<String, String> row : RefTables.rows(table)) {
            if (validAt(row, date) && matches(row, keyColumns, keys)) {
                out.add(row);
            }
        }
        return out;
    }

    private static boolean matches(Map<String, String> row, String[] keyColumns, Object[] keys) {
        for (int i = 0; i < keyColumns.length; i++) {
            String key = DataField.asString(keys[i]);
            if (key == null || !key.equals(row.get(keyColumns[i]))) {
                return false;
            }
        }
        return true;
    }

    private static boolean validAt(Map<String, String> row, Date date) {
        if (date == null) {
            return true;
        }
        Date from = parse(row.get("VALID_FROM"));
        Date to = parse(row.get("VALID_TO"));
        return (from == null || !date.before(from)) && (to == null || !date.after(to));
    }

    private static Date parse(String s) {
        try {
            return s == null || s.isEmpty() ? null : new SimpleDateFormat(DataField.DATE_FORMAT).parse(s);
        } catch (ParseException e) {
            return null;
        }
    }

    /** The values of resultColumn in the matching rows, in table order. */
    public Iterator find(String table, Date date, String resultColumn, String[] keyColumns, Object[] keys) {
        List<String> out = new ArrayList<String>();
        for (Map<String, String> row : rows(table, date, keyColumns, keys)) {
            out.add(row.get(resultColumn));
        }
        return out.iterator();
    }

    public Iterator find(String table, Date date, String resultColumn, String keyColumn, Object key) {
        return find(table, date, resultColumn, new String[] {keyColumn}, new Object[] {key});
    }

    public boolean contains(String table, Date date, String[] keyColumns, Object[] keys) {
        return !rows(table, date, keyColumns, keys).isEmpty();
    }

    public boolean contains(String table, Date date, String keyColumn, Object key) {
        return contains(table, date, new String[] {keyColumn}, new Object[] {key});
    }

    /** Iterators hold no resource here; nothing to release. */
    public void closeIterator(Iterator it) {
    }
}
