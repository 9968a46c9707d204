/*
 * Rule that takes the declaration from the event source and requests the user's rights through
 * middle event 3054 when the operation is New or Retrieve. For a new declaration, or a stored one
 * being retrieved, a "Declarant broker" value of 1 with a non-empty owner fills, flags and locks
 * DEC/COD; otherwise DEC/COD stays editable. On Retrieve it then warns when the declaration's
 * office is missing from a non-empty, comma-separated list of authorised offices.
 */
package un.broker.asysad.client.rules;

import java.util.StringTokenizer;

import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;

public class R_ChkUsrAccessRights extends Rule {

  public R_ChkUsrAccessRights() {
  }

  public void apply(KernelEvent e) {
    D_asysad doc = (D_asysad) e.getSource();
    DataSet result = null;
    if (doc.getOperationClassName().equals("New") ||
        doc.getOperationClassName().equals("Retrieve")) {

      TransactionEvent te = doc.applyMiddleEvent(3054,
          new DataSet());

      result = te.getResult();

      // A null result ends the rule before any field is changed.
      if (result == null) {
        return;
      }

    }

    // result is set here, because this condition and the later Retrieve check only hold for the
    // New or Retrieve operations that filled it.
    if (doc.getOperationClassName().equals("New") ||
        ( (  (doc.getDocumentStatus() != null) &&
              doc.getDocumentStatus().equals("Stored")) &&
          doc.getOperationClassName().equals("Retrieve"))) {

      String decBrk = (result.de("Declarant broker").getString("")).trim();

      if ("1".equals(decBrk)) {
        String owner = (result.de("Owner declarant").getString("")).trim();
        if (!owner.equals("") && owner != null) {
          doc.ds("DEC").de("COD").setString(owner);
          // Each filled value is also made the field's original content.
          doc.ds("DEC").de("COD").changeOriginalContent();
          doc.ds("DEC").de("FLG").setString("1");
          doc.ds("DEC").de("FLG").changeOriginalContent();
          doc.ds("DEC").de("COD").setEnabled(false);
        }
        else {
          doc.ds("DEC").de("COD").setEnabled(true);
        }
      }
      else {
        doc.ds("DEC").de("COD").setEnabled(true);
      }
    }

    if (doc.getOperationClassName().equals("Retrieve")) {
      boolean authorized = false;
      String usrAuthorizedCuos = (result.de(
          "User authorized customs offices").getString("")).trim();
      System.out.println("Offices " + usrAuthorizedCuos);
      // An empty list of authorised offices lets the declaration through without a warning.
      if (usrAuthorizedCuos != null && !usrAuthorizedCuos.equals("")) {

        StringTokenizer st = new StringTokenizer(usrAuthorizedCuos, ",");
        while (st.hasMoreTokens()) {
          String usrAuthorizedCuo = (st.nextToken()).trim();
          // Tokens are trimmed and compared ignoring case, so a list "AB01, cd02" matches an
          // office code "CD02".
          if (usrAuthorizedCuo.equalsIgnoreCase(doc.ds("IDE").ds("CUO").de(
              "COD").getString("").trim())) {
            authorized = true;
          }
        }

        if (!authorized) {

          // The warning only informs the user: the event is not consumed here.
          KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
                                        lng(
                                            "Warning - You are not authorized to process declarations in this office ")
                                        + doc.ds("IDE").ds("CUO").de("COD").
                                        getString("").trim());
          return;
        }
      }

    }
  }

  private static String lng(String property) {
    return so.i18n.IntlObj.
        createMessage("un.asybrk", property);
  }

}
