package un.broker.asysad.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

/**
 * The vehicles of the declaration (VP_Veh), shown by R_VehFormEnable and hidden by R_VehFormDisable.
 */
public class VF_Veh extends VisualForm {

    public VF_Veh() {
        super(IntlObj.createMessage("un.asybrk", "Vehicle"));
        addPage(new VP_Veh());
    }
}
