/* Stand-in for the host framework: the kind of document the declaration is. */
package so.kernel.core;

public class KDocument extends Document {
}
