/* Stand-in for the host framework: asks the host to close a document's window. */
package so.kernel.core.events;

import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;

public class DoCloseEvent extends KernelEvent {
    public DoCloseEvent(Document doc) {
        super(doc, KernelEventConstants.DO_CLOSE);
    }
}
