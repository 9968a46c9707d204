/*
 * Rebuilds the file list of the scanned-document page from the declaration's items. The list model
 * is emptied first. Then each attached document of each item whose IMG has content becomes one row
 * holding its code, its reference and the number of its item.
 */
package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.swing.filelist.KFileList;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VP_ScanDoc;

/**
 * Lists the scanned documents of the declaration (7065): each attached document that has its
 * scanned image, with its code, reference and item, in the list of the "Other Scan. Doc." form.
 */
public class R_ScanDocList extends Rule {
    private D_asysad doc;
    private VD_asysad vd;

    public R_ScanDocList(D_asysad doc, VD_asysad vd) {
        this.doc = doc;
        this.vd = vd;
    }

    public void apply(KernelEvent e) {
        // The form is looked up by its localized title, and the list sits on the form's first
        // visual page.
        KFileList.KFileListModel list = ((VP_ScanDoc) vd.getForm(lng("Other Scan. Doc.")).getVisualPageAt(0)).getScanDocMedia().getModel();
        // Rows are removed from the front until none is left, so running the rule again does not
        // add the same rows twice.
        while (list.getRowCount() > 0)
            list.removeRow(0);
        KNumberedSubDataSet items = (KNumberedSubDataSet) doc.ds("ITM");
        // Items and attached documents are numbered from 1. The item's rank i is the value shown
        // in the row's third column.
        for (int i = 1; i <= items.countDocuments(); i++) {
            KNumberedSubDataSet docs = (KNumberedSubDataSet) items.getDocument(i).ds("ATD").ds("DOC");
            for (int j = 1; j <= docs.countDocuments(); j++) {
                DataSet att = docs.getDocument(j);
                if (att.de("IMG").getContent() != null)
                    list.addRow(att.de("COD").getString(""), att.de("REF").getString(""), Integer.valueOf(i));
            }
        }
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
