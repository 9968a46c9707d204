/* Stand-in for the host framework: the named formats of fields (numbers, dates, codes) and of lookups. */
package un.kernel.client;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import so.kernel.client.KLookupModel;
import un.kernel.core.client.format.TextPatternFormatter;

public class FormatDictionary {
    private static final FormatDictionary INSTANCE = new FormatDictionary();
    private static final Pattern NAMED_LOOKUP = Pattern.compile("(\\w+?)_(\\w*?)(CODNAM|NAM)(\\d*)");

    private final Map<String, String> numeric = new HashMap<String, String>();
    private final Map<String, String> dates = new HashMap<String, String>();
    private final Map<String, String> texts = new HashMap<String, String>();

    private FormatDictionary() {
        for (String n : new String[] {"NMU", "Taxes", "OthCurVal", "SUP", "0.00", "WGT", "NETMASS"}) {
            numeric.put(n, "#,##0.00");
        }
        numeric.put("RAT", "#,##0.00####");
        numeric.put("ADJRAT", "#,##0.00####");
        for (String n : new String[] {"INT", "Itm_Nbr", "Pack_Nbr", "Forms_Nbr", "Ldl_Nbr", "Nbr_of_Items"}) {
            numeric.put(n, "#,##0");
        }
        dates.put("Date", "dd/MM/yyyy");
        dates.put("Time", "HH:mm");
        texts.put("OffCod", "UX5");
        texts.put("CmpCod", "UX17");
        texts.put("DecCod", "UX17");
        texts.put("AccHolCod", "UX17");
        texts.put("HS_Code", "N8");
    }

    public static FormatDictionary getInstance() {
        return INSTANCE;
    }

    /** The DecimalFormat pattern of a numeric format, or null. */
    public String getNumericFormatPattern(String name) {
        return numeric.get(name);
    }

    /** The numeric format, or null for a name that is not numeric. */
    public DecimalFormat getNumericFormat(String name) {
        String p = numeric.get(name);
        return p == null ? null : new DecimalFormat(p, DecimalFormatSymbols.getInstance(Locale.US));
    }

    /** The SimpleDateFormat pattern of a date format ("Date", "Time"), or null. */
    public String getDatePattern(String name) {
        return dates.get(name);
    }

    /** The text pattern of a format: a named code format or a pattern such as UX35. */
    public TextPatternFormatter getTextPattern(String name) {
        return new TextPatternFormatter(texts.containsKey(name) ? texts.get(name) : name);
    }

    /**
     * The columns of a lookup: an inline spec, or a named one: P_CODNAM[s] (code * and name), P_NAM[s] (code and name *),
     * P_QNAM (code of P, code of Q * and name of Q); s is the language suffix of the name column.
     */
    public KLookupModel getLookupFormat(String spec) {
        Matcher m = NAMED_LOOKUP.matcher(spec);
        if (spec.contains(" ") || spec.contains(";") || !m.matches()) {
            return new KLookupModel(spec.contains(" ") || spec.contains(";") ? spec : spec + " *");
        }
        String p = m.group(1);
        String q = m.group(2);
        String s = m.group(4);
        if (m.group(3).equals("CODNAM")) {
            return new KLookupModel(p + "_COD * 75; " + p + "_NAM" + s + " 320");
        }
        return new KLookupModel(q.isEmpty() ? p + "_COD 75; " + p + "_NAM" + s + " * 320"
                : p + "_COD 75; " + q + "_COD * 75; " + q + "_NAM" + s + " 320");
    }
}
