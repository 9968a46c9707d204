/*
 * Keeps the attached documents of each item in step with a set of editing fields under TEM ATD.
 * Loading a row copies its values, its item rank and its own rank into those fields. Adding or
 * updating validates the fields, writes them into the item's ATD DOC rows and clears them;
 * deleting removes the row and clears them. Document verification rejects an attachment with a
 * blank reference, and after each step the VP_AttDoc page of the VF_AttDoc form is told which
 * buttons to show.
 */
package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;
import so.swing.KOptionPane;

import un.broker.asysad.C_asysad;
import un.broker.asysad.DS_Att;
import un.broker.asysad.DS_Itm;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VF_AttDoc;
import un.broker.asysad.client.VP_AttDoc;

public class R_ManageAttDoc extends Rule implements C_asysad {
    private VD_asysad vd;

    public static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }

    public R_ManageAttDoc(VD_asysad vd) {

        this.vd = vd;
    }

    @Override
    public void apply(KernelEvent e) {
        DataSet field = (DataSet) e.getSource();
        // The event source is either the whole document or a dataset inside it; in the second case
        // its owning document is used.
        D_asysad doc = D_asysad.class.isInstance(field) ? (D_asysad) field : (D_asysad) field.getDocument();
        DataSet tmp = doc.ds("TEM").ds("ATD");
        DataSet itm=null;
        switch (e.getID()) {
            case KernelEventConstants.DOCUMENT_VERIFY:
                // every attached document must have a reference
                KNumberedSubDataSet itmSds = (KNumberedSubDataSet) doc.ds("ITM");
                // Items and attachments are numbered from 1. Verification stops at the first
                // attachment whose trimmed REF is empty. That attachment is loaded into the
                // editing fields and the error is set on the editing REF field, so only that one
                // attachment is reported.
                for (int i = 1; i <= itmSds.countDocuments(); i++) {
                    KNumberedSubDataSet attSds = (KNumberedSubDataSet) itmSds.getDocument(i).ds("ATD").ds("DOC");
                    for (int j = 1; j <= attSds.countDocuments(); j++) {
                        DataSet att = attSds.getDocument(j);
                        if ("".equals(att.de("REF").getString("").trim())) {
                            updTempFields(att, tmp);
                            // The second flag given to the page is false only when RUL holds the
                            // string "1".
                            getVP().updVisibleButton(false, !"1".equals(att.de("RUL").getContent()));
                            setError(tmp.de("REF"), lng("Attached Document Reference is Mandatory"), KernelEventConstants.DATA_VERIFY);
                            return;
                        }
                    }
                }
                break;

            case 3124:
                // append the temporary fields as a new attached document of the item
            	KNumberedSubDocument att;
            	KNumberedSubDataSet sds;
                // When checkFields fails it has already shown its dialog, and the editing fields
                // keep their values for correction.
                if (checkFields(tmp, doc)) {
                    itm = ((KNumberedSubDataSet) doc.ds("ITM")).getDocument(tmp.de("ITM").getInt(0));
                    sds = (KNumberedSubDataSet) itm.ds("ATD").ds("DOC");
                     // The new row takes the position after the last one, for example position 4
                     // when the item has 3 attachments.
                     att = sds.at(sds.countDocuments() + 1);
                    upd(tmp, att);
                    clearFields(tmp);
                }
                break;

            case 3125:
                // delete the selected attached document
                sds = (KNumberedSubDataSet) ((DataSet)field.getAncestor(DS_Itm.class)).ds("ATD").ds("DOC");
                sds.deleteDocument((DS_Att)field);
                clearFields(tmp);
                break;

            case 3126:
                // load the selected attached document into the temporary fields
                updTempFields(field, tmp);
                getVP().updVisibleButton(false, !"1".equals(field.de("RUL").getContent()));
                break;

            case 3127:
                // write the temporary fields back to the existing attached document
                if (checkFields(tmp, doc)) {
                    // RNK holds a positive rank only after a row was loaded, and clearing removes
                    // it, so the write is skipped while the fields are still cleared. For example,
                    // a loaded row with ITM 3 and RNK 2 is written back into attachment 2 of item
                    // 3.
                    if (tmp.de("RNK").getInt(-1) > 0) {
                        itm = ((KNumberedSubDataSet) doc.ds("ITM")).getDocument(tmp.de("ITM").getInt(0));
                        sds = (KNumberedSubDataSet) itm.ds("ATD").ds("DOC");
                        att = sds.getDocument(tmp.de("RNK").getInt());
                        upd(tmp, att);
                    }
                    clearFields(tmp);
                }
                break;
        }
    }

    /**
     * The checks run in order. The item number must lie between 1 and the item count, then COD and
     * then REF must not be the empty string. Each failure shows one error dialog and returns
     * false, and values are not trimmed here.
     */
    private boolean checkFields(DataSet tmp, DataSet doc) {
        int itemNumber = tmp.de("ITM").getInt(0);

        if (0 < itemNumber && itemNumber <= ((KNumberedSubDataSet) doc.ds("ITM")).countDocuments()) {
            if ("".equals(tmp.de("COD").getString(""))) {
                KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
                        lng("Attached Document Code is mandatory"),
                        lng("ERROR"),
                        KOptionPane.ERROR_MESSAGE);
                return false;
            }
            if ("".equals(tmp.de("REF").getString(""))) {
                KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
                        lng("Reference is mandatory"),
                        lng("ERROR"),
                        KOptionPane.ERROR_MESSAGE);
                return false;
            }

            return true;
        } else {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Invalid item number"), lng("ERROR"), KOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    private void clearFields(DataSet tmp) {
        // All nine editing fields are nulled, ITM and RNK included, so a later update without a
        // new load skips the write.
        tmp.de("ITM").tryToSetContentNull();
        tmp.de("COD").tryToSetContentNull();
        tmp.de("NAM").tryToSetContentNull();
        tmp.de("REF").tryToSetContentNull();
        tmp.de("AUT").tryToSetContentNull();
        tmp.de("DAT").tryToSetContentNull();
        tmp.de("RUL").tryToSetContentNull();
        tmp.de("IMG").tryToSetContentNull();
        tmp.de("RNK").tryToSetContentNull();

        tmp.de("REF").clearMessages(KernelEventConstants.IMPOSSIBLE_EVENT);
        getVP().updVisibleButton(true, true);
    }

    /**
     * Returns the first page of the first VF_AttDoc form, or null when the view has none; callers
     * use the result directly, so that form must exist.
     */
    private VP_AttDoc getVP() {
        for (int i = 0; i < vd.getVisualFormCount(); i++) {
            if (VF_AttDoc.class.isInstance(vd.getVisualFormAt(i))) {
                return (VP_AttDoc) vd.getVisualFormAt(i).getVisualPageAt(0);
            }
        }
        return null;
    }

    /**
     * Seven values are copied, but ITM and RNK are not, so the row keeps its position.
     */
    private void upd(DataSet tmp, DataSet att) {
        att.de("COD").copyFrom(tmp.de("COD"));
        att.de("NAM").copyFrom(tmp.de("NAM"));
        att.de("AUT").copyFrom(tmp.de("AUT"));
        att.de("REF").copyFrom(tmp.de("REF"));
        att.de("DAT").copyFrom(tmp.de("DAT"));
        att.de("RUL").copyFrom(tmp.de("RUL"));
        att.de("IMG").copyFrom(tmp.de("IMG"));
    }

    private void updTempFields(DataSet field, DataSet tmp) {
        tmp.de("COD").tryToSetContent(field.de("COD").getContent());
        tmp.de("NAM").tryToSetContent(field.de("NAM").getContent());
        tmp.de("AUT").tryToSetContent(field.de("AUT").getContent());
        tmp.de("REF").tryToSetContent(field.de("REF").getContent());
        tmp.de("DAT").tryToSetContent(field.de("DAT").getContent());
        tmp.de("RUL").tryToSetContent(field.de("RUL").getContent());
        tmp.de("IMG").tryToSetContent(field.de("IMG").getContent());
        // ITM takes the rank of the enclosing item and RNK the row's own rank; the update step
        // uses these to find the row again.
        tmp.de("ITM").tryToSetContent(((DataSet)field.getAncestor(DS_Itm.class)).de("RNK").getContent());
        tmp.de("RNK").tryToSetContent(field.de("RNK").getContent());
    }
}
