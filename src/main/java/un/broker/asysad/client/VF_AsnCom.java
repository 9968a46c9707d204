/*
 * Shows the assessment notice comments PTY.OAS in one memo field on a single page, disabled so
 * they can be read but not edited.
 */
package un.broker.asysad.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;
import so.kernel.client.elf.ElfField;

import un.adtcommons.client.visual.AWVisualTemplate;

/**
 * The comments given with the assessment notice (PTY.OAS), which the end-of-operation dialogs show.
 */
public class VF_AsnCom extends VisualForm {

    public VF_AsnCom() {
        super(lng("Assessment notice comments"));
        addPage(new AWVisualTemplate("asybrk.SAD", 925, 300) {
            // The field is declared before the initializer block, so it is taken from the pool
            // before initVisualControlsI18n runs.
            private transient ElfField fld_oas = elfFieldPool.getElfField();
            {
                initVisualControlsI18n();
            }

            public void initVisualControls() {
                addTitleStripeAndFlag(0, 0, 925, 25, lng("SAD") + " - " + lng("Assessment notice comments"));
                add(10, 40, 860, 240, fld_oas, lng("Comments"));
            }

            public void initFacets() {
                addFacetMemo(fld_oas, getDocument().ds("PTY").de("OAS"));
            }

            public void initRules() {
                // Disabled, so the bound text can be read here but not edited.
                fld_oas.setEnabled(false);
            }
        });
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
