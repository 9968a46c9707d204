/* Stand-in for the host framework: debug traces on the console. */
package so.util;

public class DebugOutput {
    public static void print(String s) {
        System.out.println(s);
    }

    public static void error(String s) {
        System.err.println(s);
    }
}
