/*
 * Visual document of the exit note. Its title and its one form both take the localized text "Exit
 * note", and the form holds the single page VP_Gsg.
 */
package un.broker.detailexitnote.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualDocument;
import so.kernel.client.VisualForm;

import un.broker.detailexitnote.C_DetailExitNote;

public class VD_DetailExitNote extends VisualDocument implements C_DetailExitNote {

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }

    public VD_DetailExitNote() {
        setTitle(lng("Exit note"));
    }

    public void initializeForms() {
        VisualForm form = new VisualForm(lng("Exit note"));
        form.addPage(new VP_Gsg());
        addForm(form);
    }
}
