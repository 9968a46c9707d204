/* Stand-in for the host framework: the reference tables ("HT"), read from the CSV files /tables/<TABLE>.csv on the classpath
   (lines starting with # are comments; the first other line holds the column names). */
package so.kernel.core.ht;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class RefTables {
    private record Table(List<String> columns, List<Map<String, String>> rows, boolean exists) {
    }

    private static final Map<String, Table> CACHE = new ConcurrentHashMap<String, Table>();

    private RefTables() {
    }

    /** The column names of the table, in file order; empty when the table does not exist. */
    public static List<String> columns(String table) {
        return load(table).columns();
    }

    /** The rows of the table, each a column name → value map ("" for an empty cell); empty when the table does not exist. */
    public static List<Map<String, String>> rows(String table) {
        return load(table).rows();
    }

    public static boolean exists(String table) {
        return load(table).exists();
    }

    private static Table load(String table) {
        return CACHE.computeIfAbsent(table, RefTables::read);
    }

    private static Table read(String table) {
        List<String> cols = new ArrayList<String>();
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        InputStream in = RefTables.class.getResourceAsStream("/tables/" + table + ".csv");
        if (in == null) {
            return new Table(cols, rows, false);
        }
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                List<String> cells = split(line);
                if (cols.isEmpty()) {
                    cols.addAll(cells);
                    continue;
                }
                Map<String, String> row = new LinkedHashMap<String, String>();
                for (int i = 0; i < cols.size(); i++) {
                    row.put(cols.get(i), i < cells.size() ? cells.get(i) : "");
                }
                rows.add(Collections.unmodifiableMap(row));
            }
        } catch (IOException e) {
            throw new IllegalStateException("reference table " + table, e);
        }
        return new Table(Collections.unmodifiableList(cols), Collections.unmodifiableList(rows), true);
    }

    /** Splits one CSV line; a cell in double quotes may hold commas, "" is a quote. */
    private static List<String> split(String line) {
        List<String> out = new ArrayList<String>();
        StringBuilder cell = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (quoted) {
                if (c == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                    cell.append('"');
                    i++;
                } else if (c == '"') {
                    quoted = false;
                } else {
                    cell.append(c);
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == ',') {
                out.add(cell.toString());
                cell.setLength(0);
            } else {
                cell.append(c);
            }
        }
        out.add(cell.toString());
        return out;
    }
}
