/*
 * Rule that walks every tab page of the scanned-document form and searches the first column of
 * each page's media file list for the string value "A010", printing row and column counts and each
 * value to standard output as it goes. The form is taken from vd, which the constructor stores
 * together with doc.
 */
package un.broker.asysad.client.rules;

import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.swing.filelist.KFileList;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VF_ScanDoc;
import un.broker.asysad.client.VP_ScanDoc;

public class R_ChkScanDoc
    extends Rule {
  private transient D_asysad doc = null;
  private transient VD_asysad vd = null;

  public R_ChkScanDoc(D_asysad doc, VD_asysad vd) {
    this.doc = doc;
    this.vd = vd;
  }

  /**
   * Rule implementation
   */
  public void apply(KernelEvent e) {
    // The form is looked up by its localised name from the "un.asybrk" messages, and the cast
    // assumes the form found there is a VF_ScanDoc.
    VF_ScanDoc vf = (VF_ScanDoc) vd.getForm(lng("Other Scan. Doc."));
    int count = vf.countPagesAtTabbedPane();
    // isOk is declared outside the page loop, so once any page holds "A010" it stays true for
    // every later page.
    boolean isOk = false;
    for (int ind = 0; ind < count; ind++) {
      VP_ScanDoc vp = (VP_ScanDoc) vf.getPageAtTabbedPane(ind);
      KFileList list = vp.getScanDocMedia();
      System.out.print("Row : " + list.getModel().getRowCount());
      System.out.print("Column : " + list.getModel().getColumnCount());
      for (int i = 0; i < list.getModel().getRowCount(); i++) {
	Object value = list.getModel().getValue(i, 0);
	System.out.print("Value " + list.getModel().getValue(i, 0));
	if (value instanceof String
	   && value.equals("A010")) {
	  isOk = true;
	  // break leaves only the row loop; the page loop carries on with the next page.
	  break;
	}
      }
      if (! isOk) {
	D_asysad doc = (D_asysad) e.getDataSet();
	KNumberedSubDataSet itmSds = (KNumberedSubDataSet) doc.ds("ITM");
      }
    }
  }

  /**
   * Internationalisation
   * @param property String, property
   * @return String
   */
  private static String lng(String property) {
    return so.i18n.IntlObj.
      createMessage("un.asybrk", property);
  }
}
