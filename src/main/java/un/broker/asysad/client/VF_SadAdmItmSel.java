package un.broker.asysad.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

import un.adtcommons.client.visual.AWVisualTemplate;

/**
 * The other administrations' selectivity of the items ("Other procedures"), shown for a registered
 * declaration when Client.OtherAdmsSelectivity is "true" (VD_asysad); its button loads it (261,
 * R_Load_SadItmAdm).
 */
public class VF_SadAdmItmSel extends VisualForm {

    public VF_SadAdmItmSel() {
        super(lng("Other procedures"));
        addPage(new AWVisualTemplate("asybrk.SAD", 925, 100) {
            {
                initVisualControlsI18n();
            }

            public void initVisualControls() {
                addTitleStripeAndFlag(0, 0, 925, 25, lng("SAD") + " - " + lng("Other procedures"));
                add(10, 40, 300, 22, VF_Int.button(this, lng("Item selectivity of other administrations"), 261),
                        lng("Item selectivity of other administrations"));
            }
        });
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
