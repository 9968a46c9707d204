/*
 * Shows the lane description PTY.COL.DSC and the examiner values EXA.EXA and EXA.CEX in three
 * disabled fields on one page.
 */
package un.broker.asysad.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;
import so.kernel.client.elf.ElfField;

import un.adtcommons.client.visual.AWVisualTemplate;

/**
 * The selectivity control of a selected declaration: its lane and its examiners, shown by
 * R_ManageSelCtrlVisibilty once the declaration is selected.
 */
public class VF_SelCtl extends VisualForm {

    public VF_SelCtl() {
        super(lng("Selectivity control"));
        addPage(new AWVisualTemplate("asybrk.SAD", 925, 150) {
            // Index order matches the labels and the facets below: lane, examiner, chief examiner.
            private transient ElfField[] fields = {elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            {
                initVisualControlsI18n();
            }

            public void initVisualControls() {
                addTitleStripeAndFlag(0, 0, 925, 25, lng("SAD") + " - " + lng("Selectivity control"));
                String[] labels = {"Lane", "Examiner", "Chief examiner"};
                for (int i = 0; i < fields.length; i++) {
                    // Fields sit side by side at x 10, 220 and 430, each caption 20 pixels above
                    // its field.
                    add(10 + i * 210, 40, 200, 18, lng(labels[i]));
                    add(10 + i * 210, 60, 200, 18, fields[i], lng(labels[i]));
                }
            }

            public void initFacets() {
                addFacetText(fields[0], getDocument().ds("PTY").ds("COL").de("DSC"), "X35");
                addFacetText(fields[1], getDocument().ds("EXA").de("EXA"), "X35");
                addFacetText(fields[2], getDocument().ds("EXA").de("CEX"), "X35");
            }

            public void initRules() {
                // Every field is disabled, so the page only displays values set elsewhere.
                for (ElfField f : fields)
                    f.setEnabled(false);
            }
        });
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
