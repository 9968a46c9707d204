package un.broker.asysad.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

/**
 * The assessment notice of the declaration (VP_Asn), filled by R_ManageAsnEvent when the form is chosen.
 */
public class VF_Asn extends VisualForm {

    public VF_Asn() {
        super(IntlObj.createMessage("un.asybrk", "Assessment notice"));
        addPage(new VP_Asn());
    }
}
