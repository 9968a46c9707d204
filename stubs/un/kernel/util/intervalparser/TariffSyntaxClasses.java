/* Stand-in for the host framework: the values the tariff interval parser produces. */
package un.kernel.util.intervalparser;

public interface TariffSyntaxClasses {

    /** Tariff codes from lo (included) to hi (excluded), compared on prefixes of their lengths. */
    class Interval {
        public String lo;
        public String hi;

        public Interval(String lo, String hi) {
            this.lo = lo;
            this.hi = hi;
        }

        public String toString() {
            return lo + ".." + hi;
        }
    }

    /** Where and why the last parse failed. */
    class ParserError {
        public final int column;
        public final String message;

        public ParserError(int column, String message) {
            this.column = column;
            this.message = message;
        }

        public String toString() {
            return "Tariff interval error at column " + column + ": " + message;
        }
    }
}
