/*
 * Rule that checks each declaration item whose extended procedure code has four characters. It
 * looks up an action code for each two-character half in reference tables valid at the PTY/WDE
 * date. When either action code is 20 or 50, it checks the item's TXT/RSV processing program: the
 * program must be present, valid for the declaration's office, tied to the company and carry a
 * matching action code. The first failure shows a localised message, consumes the event and
 * returns, so later items are not checked.
 */
package un.broker.asysad.client.rules;

import java.util.Date;
import java.util.Iterator;

import so.kernel.client.ClientHTVerifier;
import so.kernel.client.DesktopMain;
import so.kernel.core.HTVerifier;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.swing.KOptionPane;

import un.broker.asysad.DS_Itm;
import un.broker.asysad.D_asysad;
import un.broker.asysad.sadUtil;

public class R_ChkSuspProc
    extends Rule {

  private D_asysad doc;

  public R_ChkSuspProc(D_asysad doc) {
    this.doc = doc;
  }

  /**
   * Verify the processing program of items whose extended procedure
   * requires one (action code 20 or 50)
   */
  public void apply(KernelEvent e) {

    // Table names passed to the verifier: CPP and CPR give action codes for procedure halves, PCU
    // pairs programs with offices, and PCO pairs programs with company codes and action codes, as
    // the lookups below use them.
    String
        CPP = "UN_CPP_TAB",
        CPR = "UN_CPR_TAB",
        PCU = "UN_PRG_CUO",
        PCO = "UN_PRG_TAB";
    // Reset for each item, so an item whose lookup finds nothing has no action code.
    String
        actCod2 = "",
        actCod1 = "";

    // With no document given at construction the rule does nothing.
    if (doc == null) {
      return;
    }

    KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");

    // Verify the list entries
    for (int ii = 1; ii <= itm_sds.countDocuments(); ii++) {
      // Sub-documents are numbered from 1, hence the loop runs from 1 to countDocuments()
      // inclusive.
      DS_Itm itm = (DS_Itm) itm_sds.getDocument(ii);
      String extPrc = itm.ds("normal").ds("TAR").ds("PRC").de("EXT").getString("");
      // Items with no extended procedure are skipped, and any length other than four is passed
      // over by the check below.
      if ("".equals(extPrc)) {
        continue;
      }
      String code = "";
      if (extPrc.length() == 4) {
        actCod2 = "";
        actCod1 = "";
        // The last two characters go through CPP into actCod2, the first two through CPR into
        // actCod1; for example "4071" looks up "71" and "40".
        code = extPrc.substring(2, 4);
        HTVerifier verifier1 = ClientHTVerifier.getHTVerifier(doc);
        // Only the first ACT_COD value returned is used, and a null value leaves the action code
        // empty.
        Iterator it1 = verifier1.find(CPP, (Date) doc.ds("PTY").de("WDE").getContent(), "ACT_COD", "CPP_COD", code);
        if (it1.hasNext()) {
          String actCod = (String) it1.next();
          if (actCod != null) {
            actCod2 = actCod;
          }
        }
        // Each lookup's iterator is closed before the next lookup starts.
        if (it1 != null) {
          verifier1.closeIterator(it1);
        }
        code = extPrc.substring(0, 2);
        HTVerifier verifier2 = ClientHTVerifier.getHTVerifier(doc);
        Iterator it2 = verifier2.find(CPR, (Date) doc.ds("PTY").de("WDE").getContent(), "ACT_COD", "CPR_COD", code);
        if (it2.hasNext()) {
          String actCod = (String) it2.next();
          if (actCod != null) {
            actCod1 = actCod;
          }
        }
        if (it2 != null) {
          verifier2.closeIterator(it2);
        }
        // Example: actCod1 "10" and actCod2 "50" start the program checks, while an item where
        // neither half maps to 20 or 50 passes with no further checks.
        if (("20".equals(actCod1))
            || ("50".equals(actCod1))
            || ("20".equals(actCod2))
            || ("50".equals(actCod2))
            ) {
          // From here on code holds the processing program code, not a procedure code.
          code = itm.ds("TXT").de("RSV").getString("");
          if ((code == null) || ("".equals(code))) {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
                                          lng("Processing program is obligatory"));
            // Consuming the event and returning at once means only the first problem found is
            // reported.
            e.consume();
            return;
          }
          // Is the program code valid in the declaration code office?
          HTVerifier verifier = ClientHTVerifier.getHTVerifier(doc);
          Date wde = (Date) doc.ds("PTY").de("WDE").getContent();
          // Passes when PCU has a row, valid at date wde, pairing this program with the
          // declaration's IDE/CUO code.
          boolean found = verifier.contains(PCU, wde,
                                            new String[] {"PRG_COD", "CUO_COD"},
                                            new Object[] {code, doc.ds("IDE").ds("CUO").de("COD").getString("")});
          if (!found) {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
                                          lng("Office code of processing program " +
                                              "does not match office code of declaration")
                );
            e.consume();
            return;
          }
          // is the company code valid for the processing program code ?
          found = false;
          // The company match is tried only if the program appears in PCO at all; otherwise found
          // stays false and the company message is shown.
          boolean prgCodFound = verifier.contains(PCO, wde, "PRG_COD", code);
          if (prgCodFound) {
            // A flow value of 0 selects the CMP/EXP code and any other value selects the CMP/CON
            // code; both the program code and the company code are trimmed before matching.
            if (sadUtil.getSADFlow(doc) == 0) {
              if (verifier.contains(PCO, wde,
                                    new String[] {"PRG_COD", "CMP_COD"},
                                    new Object[] {code.trim(),
                                    doc.ds("CMP").ds("EXP").de("COD").getString("").trim()})) {
                found = true;
              }
            }
            else {
              if (verifier.contains(PCO, wde,
                                    new String[] {"PRG_COD", "CMP_COD"},
                                    new Object[] {code.trim(), doc.ds("CMP").ds("CON").de("COD").getString("").trim()})) {
                found = true;
              }
            }
          }
          if (!found) {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
                                          lng("Company of processing program " +
                                              "is not compatible with this declaration")
                );
            e.consume();
            return;
          }
          // Is the action code valid for the processing program code?
          found = false;
          // found is reset and the PCO presence lookup repeated, so the action check starts from
          // false.
          prgCodFound = verifier.contains(PCO, wde, "PRG_COD", code);
          if (prgCodFound) {
            boolean reqActEquals20 = verifier.contains(PCO, wde, new String[] {"PRG_COD", "ACT_COD"},
                                                       new Object[] {code, "20"});
            boolean reqActEquals50 = verifier.contains(PCO, wde, new String[] {"PRG_COD", "ACT_COD"},
                                                       new Object[] {code, "50"});
            // The program must carry action 20 or 50 in PCO, plus a row with actCod1 or, failing
            // that, actCod2; for example actCod1 "10", actCod2 "20" and a PCO row (program, "20")
            // pass on the second lookup.
            if (reqActEquals20 || reqActEquals50) {
              boolean reqActEqualsActCod = verifier.contains(PCO, wde, new String[] {"PRG_COD", "ACT_COD"},
                                                             new Object[] {code, actCod1});
              if (reqActEqualsActCod) {
                found = true;
              }
              else {
                boolean prvActEqualsActCod = verifier.contains(PCO, wde, new String[] {"PRG_COD", "ACT_COD"},
                    new Object[] {code, actCod2});
                if (prvActEqualsActCod) {
                  found = true;
                }
              }
            }
          }
          if (!found) {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
                                          lng("Action code of program does not match " +
                                              "that of the requested procedure")
                );
            e.consume();
            return;
          }
        } // end of verification if action code is 20 or 50
      } // end of verification if extPrc has 4 characters
    } // End of verification for the entries in the list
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
