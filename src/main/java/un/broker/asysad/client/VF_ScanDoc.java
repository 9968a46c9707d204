package un.broker.asysad.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

/**
 * The other scanned documents of the declaration (VP_ScanDoc).
 */
public class VF_ScanDoc extends VisualForm {

    public VF_ScanDoc() {
        super(IntlObj.createMessage("un.asybrk", "Other Scan. Doc."));
        addPage(new VP_ScanDoc());
    }
}
