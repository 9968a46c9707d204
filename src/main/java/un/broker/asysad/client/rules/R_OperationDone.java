/*
 * Reacts to a finished operation on a D_asysad declaration document by showing an
 * end-of-transaction dialog and sometimes starting a follow-up operation. The one rule instance
 * casts the event's source to the document and the event to OperationDoneEvent. It then branches
 * first on the document's FLGSELAFTASS flag and then on the numeric ID of the event's final
 * action. Lane outcomes show a reference summary with a coloured label, and other IDs show a fixed
 * localised message. Depending on the ID and the server's returned data set, the user may be asked
 * to print the release order or to assess now, and the answer fires a StartOperationEvent through
 * the document.
 */
package un.broker.asysad.client.rules;

import java.awt.Color;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JLabel;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.KEndOfTransactionDialog;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.OperationDoneEvent;
import so.kernel.core.events.StartOperationEvent;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;

public class R_OperationDone extends Rule {
  /**
   * Holds the single instance, created lazily by sharedInstance(); the constructor is private, so
   * callers cannot make another.
   */
  private static R_OperationDone sharedInstance = null;

  private R_OperationDone() {}

  /**
   * Creates the instance on the first call and returns that same object on every later call.
   */
  public final static R_OperationDone sharedInstance() {
    if (null == sharedInstance)
      sharedInstance = new R_OperationDone();
    return sharedInstance;
  }

  /**
   * Expects the event's source to be a D_asysad and the event itself to be an OperationDoneEvent;
   * either cast throws ClassCastException otherwise.
   */
  protected void apply(KernelEvent e) {
    D_asysad doc = (D_asysad)e.getSource();
    boolean to_print = false;
    String spaces = "                              ";

    // Each label is padded with spaces so the values after it line up in the dialog. For example,
    // "Declarant ref.: " is 16 characters, so 14 spaces are added to reach 30. A translated label
    // longer than the target width makes substring throw StringIndexOutOfBoundsException.
    StringBuffer decRef = new StringBuffer(lng("Declarant ref.:") + " ");
    // StringBuffer.append returns the same buffer, so decRefStr and decRef are one object;
    // likewise for the other two pairs.
    StringBuffer decRefStr = decRef.append(spaces.substring(0, 30 - decRef.length()));
    StringBuffer cusRef = new StringBuffer(lng("Customs ref.:") + " ");
    // Customs labels are padded to 29 characters and assessment labels, two lines down, to 27, one
    // and three short of the declarant width.
    StringBuffer cusRefStr = cusRef.append(spaces.substring(0, 30 - (cusRef.length() + 1)));
    StringBuffer assRef = new StringBuffer(lng("Assessment ref.:") + " ");
    StringBuffer assRefStr = assRef.append(spaces.substring(0, 30 - (assRef.length() + 3)));

    // The registration date may be absent; it then prints as an empty string, and otherwise as
    // day/month/year.
    Date regDat = (Date) doc.ds("IDE").ds("REG").de("DAT").getContent();
    String strRegDat = "";
    DateFormat formatter ;

    formatter = new SimpleDateFormat("dd/MM/yyyy");
    if (regDat != null)
      strRegDat = formatter.format(regDat);

    // A single label is reused for whichever lane is shown. It is opaque so that setBackground
    // actually paints the lane colour.
    OperationDoneEvent event = (OperationDoneEvent)e;
    JLabel labelInfo = new JLabel();
    labelInfo.setOpaque(true);

    String clrMsg = lng("Clear is done.");

    String selMsg = lng("Declaration is selected");
    // The summary has one line for the declarant reference (year, code, number) and one for the
    // customs registration (series, number, date). Later branches reuse it for every lane dialog.
    selMsg += "\n" + decRefStr + doc.ds("DEC").ds("REF").de("YER").getContent() + " " + doc.ds("DEC").de("COD").getString("").trim() + " " + doc.ds("DEC").ds("REF").de("NBR").getString("").trim();
    selMsg += "\n" + cusRefStr + doc.ds("IDE").ds("REG").de("SER").getString("").trim() + " " + doc.ds("IDE").ds("REG").de("NBR").getString("").trim() + " " + strRegDat;


    // A missing flag counts as false. True takes the first branch; false takes the second, which
    // handles lane IDs differently and adds assessment and clear messages.
    boolean flgSelectivityAfterAssessment = doc.de("FLGSELAFTASS").getBoolean(false);

    if (flgSelectivityAfterAssessment) {
      // The assessment reference line is added only when the document already holds a non-blank
      // assessment number.
      if (!doc.ds("IDE").ds("AST").de("NBR").getString("").trim().equals("")) {

        Date assDat = (Date) doc.ds("IDE").ds("AST").de("DAT").getContent();
        String strAssDat = "";
        if (assDat != null)
          strAssDat = formatter.format(assDat);

        selMsg += "\n" + assRefStr + doc.ds("IDE").ds("AST").de("SER").getString("").trim() + " " + doc.ds("IDE").ds("AST").de("NBR").getString("").trim() + " " + strAssDat;
      }

      System.out.println(" operation id " + event.getFinalAction().getID());
      // IDs 288 and 351 both show the green lane. Printing is offered afterwards unless the
      // server's RES/PRV_IND is "1".
      if (event.getFinalAction().getID() == 288 || event.getFinalAction().getID() == 351) {
        //check to_print option , whether to print so or pop up a message.


        if (!event.getServerEvent().getDataSet().ds("RES").de("PRV_IND").getString("").trim().equals("1"))
          to_print = true;
        labelInfo.setText("  " + lng("GREEN LANE") + "  ");
        labelInfo.setBackground(Color.green);
        labelInfo.setForeground(Color.black);
        KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(), selMsg, labelInfo);
        dlg.show();
      } else if (event.getFinalAction().getID() == 289) {
        // The blue lane always leads to the print prompt further down.
        to_print = true;
        labelInfo.setText("  " + lng("BLUE LANE") + "  ");
        labelInfo.setBackground(Color.blue);
        labelInfo.setForeground(Color.white);
        KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(), selMsg, labelInfo);
        dlg.show();
      } else if (event.getFinalAction().getID() == 286) {
        // For IDs 286 and 290 in this branch, and 287 below, the dialog is followed by a System
        // Retrieve of the inspection document further down.
        labelInfo.setText("  " + lng("RED LANE") + "  ");
        labelInfo.setBackground(Color.red);
        labelInfo.setForeground(Color.white);
        KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(), selMsg, labelInfo);
        dlg.show();

      } else if (event.getFinalAction().getID() == 287) {
        labelInfo.setText("  " + lng("YELLOW LANE") + "  ");
        labelInfo.setBackground(Color.yellow);
        labelInfo.setForeground(Color.black);
        KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(), selMsg, labelInfo);
        dlg.show();

      } else if (event.getFinalAction().getID() == 290) {
        labelInfo.setText("  " + lng("QUERY LANE") + "  ");
        labelInfo.setBackground(Color.magenta);
        labelInfo.setForeground(Color.white);
        KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(), selMsg, labelInfo);
        dlg.show();

      }
           /* showing Lodgement Message*/
      else if (event.getFinalAction().getID() == 371) {
        KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(), lng("Lodgement is done."));
        dlg.show();
      } else if (event.getFinalAction().getID() == 373) {
        KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(), lng("Lodgement process Completed."));
        dlg.show();
      } else if (event.getFinalAction().getID() == 372) {
        KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(), lng("Lodged entry Delivered."));
        dlg.show();
      } else if (event.getFinalAction().getID() == 374) {
        KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(), lng("Entry has been Relodged."));
        dlg.show();
      }

      /*Cancellation*/
      else if (event.getFinalAction().getID() == 261) {
        KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(), lng("Cancellation is done."));
        dlg.show();
      }
      /*operation done for Create Manual Assign*/
      else if (event.getFinalAction().getID() == 356) {
        KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(), lng("Manual Assignment is done."));
        dlg.show();
      }
      //Colour selection is done on the client side
      else if (event.getFinalAction().getID() == 355) {
        // For ID 355 the server sends colour information under COL_INF. When COL_INF has no PTY,
        // the OAS comment stays empty.
        DataSet set = event.getServerEvent().getDataSet();
        DataSet result = set.ds("COL_INF");
        String prv_col = result.de("PRV_COL").getString("").trim();
        String oasComment = "";
        DataSet resPty = result.ds("PTY");
        if (resPty != null) {
          oasComment = resPty.ds("COL").de("OAS").getString("");
        }

        // With a previous colour and no OAS comment, no dialog is shown at all. Printing is
        // offered only when that colour is "0" or "1"; for example PRV_COL "3" with no comment
        // ends with no dialog and no prompt.
        if (!prv_col.equals("") && oasComment.length() == 0) {

          if (prv_col.equals("0") || prv_col.equals("1")) {
            to_print = true;
          }
        } else {
          // Otherwise the server's colour description and indicator, when it sends a PTY, are
          // copied into the document before choosing the lane.
          if (resPty != null) {
            // tryToSetContent is used to copy the server's description and indicator into the
            // document, so that the indicator read next reflects the server's choice. Without a
            // PTY, the document's existing indicator decides.
            doc.ds("PTY").ds("COL").de("DSC").tryToSetContent(result.ds("PTY").ds("COL").de("DSC").getContent());
            doc.ds("PTY").ds("COL").de("IND").tryToSetContent(result.ds("PTY").ds("COL").de("IND").getContent());
          }
          // The indicator selects the lane: "0" green, "1" blue, "2" yellow, "3" red. Any other
          // value shows nothing and offers no printing.
          if ("0".equals(doc.ds("PTY").ds("COL").de("IND").getString("").trim())) {
            labelInfo.setText("  " + lng("GREEN LANE") + "  ");
            labelInfo.setBackground(Color.green);
            labelInfo.setForeground(Color.black);
            if (oasComment.length() != 0) {
              // When an OAS comment exists, R_AssessRegisterDirect.updateComment is handed the
              // comment and the lane label before the dialog is built.
              R_AssessRegisterDirect.updateComment(oasComment, labelInfo);
            }
            // The dialog is built in both cases, but for green and blue it is shown only with a
            // comment; without one, the print prompt below replaces it.
            KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(), selMsg, labelInfo);
            // show the dialog only when there is an OAS comment, otherwise offer printing
            if (oasComment.length() != 0) {
              dlg.show();
            } else {
              to_print = true;
            }
          } else if ("1".equals(doc.ds("PTY").ds("COL").de("IND").getString("").trim())) {
            labelInfo.setText("  " + lng("BLUE LANE") + "  ");
            labelInfo.setBackground(Color.blue);
            labelInfo.setForeground(Color.white);
            if (oasComment.length() != 0) {
              R_AssessRegisterDirect.updateComment(oasComment, labelInfo);
            }
            KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(), selMsg, labelInfo);
            // show the dialog only when there is an OAS comment, otherwise offer printing
            if (oasComment.length() != 0) {
              dlg.show();
            } else {
              to_print = true;
            }

          } else if ("2".equals(doc.ds("PTY").ds("COL").de("IND").getString("").trim())) {
            labelInfo.setText("  " + lng("YELLOW LANE") + "  ");
            labelInfo.setBackground(Color.yellow);
            labelInfo.setForeground(Color.black);

            if (oasComment.length() != 0) {
              R_AssessRegisterDirect.updateComment(oasComment, labelInfo);
            }

            KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(), selMsg, labelInfo);
            dlg.show();
          } else if ("3".equals(doc.ds("PTY").ds("COL").de("IND").getString("").trim())) {
            labelInfo.setText("  " + lng("RED LANE") + "  ");
            labelInfo.setBackground(Color.red);
            labelInfo.setForeground(Color.white);
            //add comment
            if (oasComment.length() != 0) {
              R_AssessRegisterDirect.updateComment(oasComment, labelInfo);
            }
            KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(), selMsg, labelInfo);
            dlg.show();

          }
        }

      }

      // ID 352 starts a Selectivity Retrieve on the inspection document, keyed by the keys data
      // set the server returned.
      if (event.getFinalAction().getID() == 352) {
        DataSet result_ = event.getServerEvent().getDataSet();
        DataSet doc_keys_ = result_.ds("keys");
        doc.fire(new StartOperationEvent(doc, "un.broker.inspact.D_InspAct", "Selectivity Retrieve", doc_keys_));
      }

      if (event.getFinalAction().getID() == 286 || event.getFinalAction().getID() == 287 || event.getFinalAction().getID() == 290) {
        DataSet result_ = event.getServerEvent().getDataSet();
        DataSet doc_keys_ = result_.ds("keys");
        doc.fire(new StartOperationEvent(doc, "un.broker.inspact.D_InspAct", "System Retrieve", doc_keys_));
      }

      // && binds tighter than ||, so this means to_print together with one of IDs 355, 288, 351 or
      // 289.
      if (to_print && event.getFinalAction().getID() == 355 || to_print && event.getFinalAction().getID() == 288 || to_print && event.getFinalAction().getID() == 351 || to_print && event.getFinalAction().getID() == 289) {
        int answer = KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), lng("Would you like to print the release order now?"), lng("Declaration assessment"), KOptionPane.YES_NO_OPTION);
        if (answer == KOptionPane.YES_OPTION) {
          event.getServerEvent().getDataSet().ds("RES");
          // The print request uses the document's own keys, not the server's, and runs on this
          // same document type.
          DataSet doc_keys = doc.ds("keys");
          String ope = "Print Release Order";
          doc.fire(new StartOperationEvent(doc, "un.broker.asysad.D_asysad", ope, doc_keys));
        }
      }
    } else if (!flgSelectivityAfterAssessment) {


      if (event.getFinalAction().getID() == 286) {
        labelInfo.setText("  " + lng("RED LANE") + "  ");
        labelInfo.setBackground(Color.red);
        labelInfo.setForeground(Color.white);
        KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(), selMsg, labelInfo);
        dlg.show();

      } else if (event.getFinalAction().getID() == 356) {
        KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(), lng("Manual Assignment is done."));
        dlg.show();

      } else if (event.getFinalAction().getID() == 287) {
        labelInfo.setText("  " + lng("YELLOW LANE") + "  ");
        labelInfo.setBackground(Color.yellow);
        labelInfo.setForeground(Color.black);
        KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(), selMsg, labelInfo);
        dlg.show();

      } else if (event.getFinalAction().getID() == 288) {
        // Without the flag, IDs 288 and 289 are standby lanes. After the dialog the user may
        // assess at once, and the server's RES/keys identify the declaration.
        labelInfo.setText("  " + lng("GREEN STANDBY LANE") + "  ");
        labelInfo.setBackground(Color.green);
        labelInfo.setForeground(Color.black);
        KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(), selMsg, labelInfo);
        dlg.show();
        // The server's RES set is read before the question so its keys are ready when the user
        // answers yes.
        DataSet result = event.getServerEvent().getDataSet().ds("RES");
        int answer = KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), lng("Would you like to assess the declaration now?"), lng("Declaration assessment"), KOptionPane.YES_NO_OPTION);
        if (answer == KOptionPane.YES_OPTION) {
          DataSet doc_keys = result.ds("keys");
          doc.fire(new StartOperationEvent(doc, "un.broker.asysad.D_asysad", "Assess from selected standby", doc_keys));
        }

      } else if (event.getFinalAction().getID() == 289) {
        labelInfo.setText("  " + lng("BLUE STANDBY LANE") + "  ");
        labelInfo.setBackground(Color.blue);
        labelInfo.setForeground(Color.white);
        KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(), selMsg, labelInfo);
        dlg.show();
        DataSet result = event.getServerEvent().getDataSet().ds("RES");
        int answer = KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), lng("Would you like to assess the declaration now?"), lng("Declaration assessment"), KOptionPane.YES_NO_OPTION);
        if (answer == KOptionPane.YES_OPTION) {
          DataSet doc_keys = result.ds("keys");
          doc.fire(new StartOperationEvent(doc, "un.broker.asysad.D_asysad", "Assess from selected standby", doc_keys));
        }

      } else if (event.getFinalAction().getID() == 290) {
        labelInfo.setText("  " + lng("QUERY LANE") + "  ");
        labelInfo.setBackground(Color.magenta);
        labelInfo.setForeground(Color.white);
        KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(), selMsg, labelInfo);
        dlg.show();

      } else if (event.getFinalAction().getID() == 298) {
        KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(), clrMsg);
        dlg.show();

      } else if (event.getFinalAction().getID() == 297) {
        // ID 297 reports a finished assessment. The lane comes from the server's RES/PTY/COL/IND:
        // "0" gives green, and any other value, even blank, gives blue.
        DataSet result = event.getServerEvent().getDataSet().ds("RES");

        String colour = result.ds("PTY").ds("COL").de("IND").getString("").trim();
        if ("0".equals(colour)) {
          labelInfo.setText("  " + lng("GREEN LANE") + "  ");
          labelInfo.setBackground(Color.green);
          labelInfo.setForeground(Color.black);
        } else {
          labelInfo.setText("  " + lng("BLUE LANE") + "  ");
          labelInfo.setBackground(Color.blue);
          labelInfo.setForeground(Color.white);
        }

        // The assessment date and reference come from the server's result, since the document may
        // not hold them yet. The registration line still comes from the document.
        Date assDat = (Date) result.ds("IDE").ds("AST").de("DAT").getContent();
        String strAssDat = "";
        if (assDat != null)
          strAssDat = formatter.format(assDat);

        String assMsg = lng("Assessment is done.");
        assMsg += "\n" + decRefStr + doc.ds("DEC").ds("REF").de("YER").getContent() + " " + doc.ds("DEC").de("COD").getString("").trim() + " " + doc.ds("DEC").ds("REF").de("NBR").getString("").trim();
        assMsg += "\n" + cusRefStr + doc.ds("IDE").ds("REG").de("SER").getString("").trim() + " " + doc.ds("IDE").ds("REG").de("NBR").getString("").trim() + " " + strRegDat;
        assMsg += "\n" + assRefStr + result.ds("IDE").ds("AST").de("SER").getString("").trim() + " " + result.ds("IDE").ds("AST").de("NBR").getString("").trim() + " " + strAssDat;

        KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(), assMsg, labelInfo);
        dlg.show();

      } else if (event.getFinalAction().getID() == 261) {
        KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(), lng("Cancellation is done."));
        dlg.show();
      }

      // No path in this branch sets to_print, so here the prompt appears only for ID 355, which
      // otherwise shows no dialog.
      if (to_print || event.getFinalAction().getID() == 355) {
        int answer = KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), lng("Would you like to print the release order now?"), lng("Declaration assessment"), KOptionPane.YES_NO_OPTION);
        if (answer == KOptionPane.YES_OPTION) {
          event.getServerEvent().getDataSet().ds("RES");
          DataSet doc_keys = doc.ds("keys");
          String ope = "Print Release Order";
          doc.fire(new StartOperationEvent(doc, "un.broker.asysad.D_asysad", ope, doc_keys));
        }
      }
    }
  }

  /**
   * Looks up the localised text for a message key in the "un.asybrk" message bundle through
   * IntlObj.
   */
  private static String lng(String property) {
    return IntlObj.createMessage("un.asybrk", property);
  }
}
