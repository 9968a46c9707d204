/* Stand-in for the host framework: asks the host to open the finder attached to a linked field. */
package so.kernel.core.events;

import so.kernel.core.DataField;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;

public class PrepareAttachedFinderEvent extends KernelEvent {

    /** The host opens the finder of the field's document; the selection, document and options are not needed for that here. */
    public PrepareAttachedFinderEvent(DataField field, Object selection, Document document, Object options) {
        super(field, KernelEventConstants.PREPARE_ATTACHED_FINDER);
    }
}
