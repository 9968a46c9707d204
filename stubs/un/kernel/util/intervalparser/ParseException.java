/* Stand-in for the host framework: a tariff interval list that does not parse. */
package un.kernel.util.intervalparser;

public class ParseException extends Exception {

    public ParseException(String message) {
        super(message);
    }
}
