package un.broker.asysad.client;

import so.i18n.IntlObj;
import so.kernel.client.KVisualFormWithNumberedPages;

/**
 * The items' value details: one VP_ValItm page for each page of VF_asysad, showing the same items.
 */
public class VF_ValItm extends KVisualFormWithNumberedPages {

    public VF_ValItm() {
        super(lng("Value details"));
    }

    public void createPages() {
        for (int page = 0; page < getVisualDocument().getVisualFormAt(0).getVisualPageCount(); page++)
            VF_asysad.addItemPage(this, page);
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
