/* Stand-in for the host framework: a text pattern such as N3 (up to 3 digits), UX35 (35 characters in upper case), A5 (letters),
   AN17[-/] (letters, digits and the characters in brackets), X179*5*35 (a memo of at most 5 lines of 35). */
package un.kernel.core.client.format;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextPatternFormatter {
    private static final Pattern SYNTAX = Pattern.compile("(U?)(AN|AX|A|N|X)?(\\d+)(?:\\[([^\\]]*)\\])?(?:\\*(\\d+)\\*(\\d+))?");

    private final boolean upper;
    private final String kind;
    private final int maxLength;
    private final String extra;
    private final int lines;
    private final int lineLength;

    /** An unknown pattern accepts any text. */
    public TextPatternFormatter(String pattern) {
        Matcher m = SYNTAX.matcher(pattern == null ? "" : pattern);
        boolean ok = m.matches();
        upper = ok && !m.group(1).isEmpty();
        kind = !ok || upper || m.group(2) == null ? "X" : m.group(2);
        maxLength = ok ? Integer.parseInt(m.group(3)) : Integer.MAX_VALUE;
        extra = ok && m.group(4) != null ? m.group(4) : "";
        lines = ok && m.group(5) != null ? Integer.parseInt(m.group(5)) : 0;
        lineLength = ok && m.group(6) != null ? Integer.parseInt(m.group(6)) : 0;
    }

    /** True for a memo of several lines of a fixed length. */
    public boolean isMemo() {
        return lines > 0;
    }

    /** The text as it is stored (upper case for U patterns). */
    public String normalize(String s) {
        return upper && s != null ? s.toUpperCase() : s;
    }

    /** True when the whole text fits the pattern. */
    public boolean accepts(String s) {
        String[] parts = s.split("\n", -1);
        if (s.replace("\n", "").length() > maxLength || (lines > 0 && parts.length > lines)) {
            return false;
        }
        for (String line : parts) {
            if (lineLength > 0 && line.length() > lineLength) {
                return false;
            }
            for (char c : line.toCharArray()) {
                boolean ok = extra.indexOf(c) >= 0 || kind.startsWith("X") || kind.equals("AX")
                        || (kind.equals("N") && Character.isDigit(c)) || (kind.equals("A") && Character.isLetter(c))
                        || (kind.equals("AN") && Character.isLetterOrDigit(c));
                if (!ok) {
                    return false;
                }
            }
        }
        return true;
    }
}
