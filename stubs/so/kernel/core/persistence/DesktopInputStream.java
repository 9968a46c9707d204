/* Stand-in for the host framework: reads back the state of a saved desktop. */
package so.kernel.core.persistence;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

public class DesktopInputStream extends ObjectInputStream {
    public DesktopInputStream(InputStream in) throws IOException {
        super(in);
    }
}
