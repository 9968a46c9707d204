/* Stand-in for the host framework: marks (sub)documents. */
package so.kernel.core.interfaces;

public interface DocumentInterface {
}
