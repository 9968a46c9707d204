/* Stand-in for the host framework: the columns a lookup shows, parsed from a spec like "WHS_COD [UN17] * 75; WHS_NAM 200"
   (column name, optional format in brackets, * on the column whose value goes into the field, width in pixels). */
package so.kernel.client;

import java.util.ArrayList;
import java.util.List;

public class KLookupModel {
    private final List<String> names = new ArrayList<String>();
    private final List<Integer> widths = new ArrayList<Integer>();
    private int valueColumn = -1;

    public KLookupModel(String spec) {
        for (String part : spec.split(";")) {
            String[] t = part.trim().split("\\s+");
            if (t[0].isEmpty()) {
                continue;
            }
            int width = 100;
            for (int i = 1; i < t.length; i++) {
                if (t[i].equals("*")) {
                    valueColumn = valueColumn < 0 ? names.size() : valueColumn;
                } else if (!t[i].startsWith("[")) { // a format in brackets is not used here
                    width = Integer.parseInt(t[i]);
                }
            }
            names.add(t[0]);
            widths.add(Integer.valueOf(width));
        }
    }

    /** The number of columns. */
    public int size() {
        return names.size();
    }

    public int getWidth() {
        int w = 0;
        for (Integer i : widths) {
            w += i.intValue();
        }
        return w;
    }

    public int getColWidth(int col) {
        return widths.get(col).intValue();
    }

    public String getColumnName(int col) {
        return names.get(col);
    }

    /** The column marked with *, or -1. */
    public int getValueColumn() {
        return valueColumn;
    }
}
