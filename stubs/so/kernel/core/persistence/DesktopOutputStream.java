/* Stand-in for the host framework: writes the state of the desktop to be restored later. */
package so.kernel.core.persistence;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class DesktopOutputStream extends ObjectOutputStream {
    public DesktopOutputStream(OutputStream out) throws IOException {
        super(out);
    }
}
