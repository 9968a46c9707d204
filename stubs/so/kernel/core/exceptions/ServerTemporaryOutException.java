/* Stand-in for the host framework: the server is out for a while. */
package so.kernel.core.exceptions;

public class ServerTemporaryOutException extends Exception {
}
