package un.broker.asysad.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

/**
 * The containers of the declaration (VP_Ctn), shown unless TPT.CTF is "false".
 */
public class VF_Ctn extends VisualForm {

    public VF_Ctn() {
        super(IntlObj.createMessage("un.asybrk", "Containers"));
        addPage(new VP_Ctn());
    }
}
