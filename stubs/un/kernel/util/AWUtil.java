/* Stand-in for the host framework: small helpers of the client. */
package un.kernel.util;

import java.text.DecimalFormat;

import so.kernel.core.DataSet;

public class AWUtil {

    public static String removeCommas(String s) {
        return s == null ? null : s.replace(",", "");
    }

    public static String formatDoubleToString(double d, DecimalFormat format) {
        return format == null ? String.valueOf(d) : format.format(d);
    }

    /**
     * Reads a manifest reference "YEAR NUMBER" (or "OFFICE YEAR NUMBER"; parts apart by blanks or '/') of the office.
     * Gives a data set IDE with CUO (office), YER and NBR, or null when the reference does not read so.
     */
    public static DataSet decodeManifest(String ref, String office) {
        String[] parts = ref == null ? new String[0] : ref.trim().split("[\\s/]+");
        if (parts.length == 3) {
            office = parts[0];
        } else if (parts.length != 2) {
            return null;
        }
        String year = parts[parts.length - 2];
        String number = parts[parts.length - 1];
        if (!year.matches("\\d{4}") || !number.matches("\\d+") || office == null || office.trim().isEmpty()) {
            return null;
        }
        DataSet criteria = new DataSet();
        DataSet ide = criteria.seg("IDE");
        ide.add("CUO").setString(office.trim());
        ide.add("YER").setString(year);
        ide.add("NBR").setString(number);
        return criteria;
    }
}
