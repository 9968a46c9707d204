package un.broker.asysad.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

/**
 * The previous documents of the items under a temporary admission procedure (.asysad.ListATTOut),
 * entered on the same page as the "Previous document" form (VF_Int).
 */
public class VF_ATT extends VisualForm {

    public VF_ATT() {
        super(IntlObj.createMessage("un.asybrk", "Previous doc"));
        addPage(new VF_Int.Page());
    }
}
