/* Stand-in for the host framework: opens the finders (binders) attached to linked fields. */
package so.kernel.client;

import so.kernel.core.DataField;
import so.kernel.core.LinkedFieldKeyInfo;
import so.kernel.core.events.PrepareAttachedFinderEvent;

public class VisualBinderManager {
    /** Asks the host to open the finder of the key's field for the visual document's document. */
    public static void startAttachedFinder(VisualDocument vd, LinkedFieldKeyInfo key) {
        DataField f = key.getField();
        f.fire(new PrepareAttachedFinderEvent(f, null, vd.getDocument(), null));
    }
}
