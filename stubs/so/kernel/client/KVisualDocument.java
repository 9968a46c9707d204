/* Stand-in for the host framework: the visual document of the K(ernel) documents, with the shared field formats. */
package so.kernel.client;

import un.kernel.core.client.format.TextPatternFormatter;

public abstract class KVisualDocument extends VisualDocument {
    /** Any 35 characters. */
    public static TextPatternFormatter fmt_ANY35() {
        return new TextPatternFormatter("X35");
    }
}
