package un.broker.asysad.client;

import so.i18n.IntlObj;
import so.swing.filelist.KFileList;

import un.adtcommons.client.visual.AWVisualTemplate;

/**
 * The scanned documents of the declaration: a list of (document code, document, item) rows that
 * R_ScanDocList fills (7065) and R_ScanDocListChk checks (7066); "Add file" fires 7064 (R_AddFile).
 */
public class VP_ScanDoc extends AWVisualTemplate {
    private transient KFileList scanDocMedia = new KFileList(lng("Code"), lng("Document"), lng("Item"));

    public VP_ScanDoc() {
        super("asybrk.SAD", 925, 450);
        initVisualControlsI18n();
    }

    public KFileList getScanDocMedia() {
        return scanDocMedia;
    }

    public void initVisualControls() {
        addTitleStripeAndFlag(0, 0, 925, 25, lng("SAD") + " - " + lng("Other Scan. Doc."));
        add(10, 40, 860, 320, scanDocMedia);
        add(10, 370, 120, 22, VF_Int.button(this, lng("Add file"), 7064), lng("Add file"));
        add(140, 370, 120, 22, VF_Int.button(this, lng("List"), 7065), lng("List"));
        add(270, 370, 120, 22, VF_Int.button(this, lng("Check"), 7066), lng("Check"));
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
