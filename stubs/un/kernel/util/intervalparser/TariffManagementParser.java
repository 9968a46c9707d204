/* Stand-in for the host framework: parser of tariff interval lists, e.g. "0101..0106; 0201" (items apart by ';' or blanks;
   "lo..hi" has hi excluded; a single code c stands for c..c+1). Static, one parse at a time, in the manner of generated parsers. */
package un.kernel.util.intervalparser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Vector;

public class TariffManagementParser implements TariffSyntaxClasses {
    public static TariffManagementParser tariffManagementParser;

    private static Reader input;
    private static String text;
    private static int pos;
    private static Vector<Interval> intervals = new Vector<Interval>();
    private static ParserError error;

    public TariffManagementParser(Reader reader) {
        ReInit(reader);
    }

    public static void ReInit(InputStream in) {
        ReInit(new InputStreamReader(in));
    }

    public static void ReInit(Reader reader) {
        input = reader;
        intervals = new Vector<Interval>();
        error = null;
    }

    /** Parses the whole input into the interval list. */
    public static void Start() throws ParseException {
        StringBuilder b = new StringBuilder();
        try {
            for (int c; (c = input.read()) != -1;) {
                b.append((char) c);
            }
        } catch (IOException e) {
            throw fail(e.getMessage());
        }
        text = b.toString();
        pos = 0;
        intervals = new Vector<Interval>();
        skipSeparators();
        while (pos < text.length()) {
            String lo = code();
            String hi;
            if (text.startsWith("..", pos)) {
                pos += 2;
                hi = code();
            } else {
                hi = next(lo);
            }
            intervals.add(new Interval(lo, hi));
            if (pos < text.length() && !isSeparator(text.charAt(pos))) {
                throw fail("';' expected");
            }
            skipSeparators();
        }
    }

    public static Vector getIntervalList() {
        return intervals;
    }

    public static ParserError getError() {
        return error;
    }

    private static String code() throws ParseException {
        int start = pos;
        while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
            pos++;
        }
        if (pos == start) {
            throw fail("tariff code expected");
        }
        return text.substring(start, pos);
    }

    /** The code after c, of the same length ("0199" → "0200"). */
    private static String next(String c) {
        String n = new java.math.BigInteger(c).add(java.math.BigInteger.ONE).toString();
        while (n.length() < c.length()) {
            n = "0" + n;
        }
        return n;
    }

    private static boolean isSeparator(char c) {
        return c == ';' || Character.isWhitespace(c);
    }

    private static void skipSeparators() {
        while (pos < text.length() && isSeparator(text.charAt(pos))) {
            pos++;
        }
    }

    private static ParseException fail(String msg) {
        error = new ParserError(pos + 1, msg);
        return new ParseException(error.toString());
    }
}
