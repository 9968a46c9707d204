package un.broker.asysad.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

/**
 * The items' attached documents (VP_AttDoc), managed by R_ManageAttDoc.
 */
public class VF_AttDoc extends VisualForm {

    public VF_AttDoc() {
        super(IntlObj.createMessage("un.asybrk", "Attached documents"));
        addPage(new VP_AttDoc());
    }
}
