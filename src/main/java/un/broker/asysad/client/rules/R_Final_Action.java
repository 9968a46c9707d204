/*
 * Runs before a declaration is sent for an operation: it asks the user to confirm that operation,
 * runs checks that can stop the send, and can collect automatic payment details. apply reads the
 * operation ID from the PrepareDocumentToSendEvent and first fetches two flags from a middle-tier
 * call, storing them on the document. It then chooses a confirmation message, or blocks the send
 * outright, according to that ID. Every refusal or cancellation is signalled by consuming the
 * event, and a progress bar is shown only when the event is left unconsumed. After confirmation,
 * some operations build a payment dialog whose components are instance fields shared with the
 * inner PayAction listener, and CheckColor adds checks on the selection indicator for reroute
 * operations.
 */
package un.broker.asysad.client.rules;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;

import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import so.i18n.IntlObj;
import so.kernel.client.ClientHTVerifier;
import so.kernel.client.DesktopMain;
import so.kernel.client.KEndOfTransactionDialog;
import so.kernel.client.KOuterPage;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.HTVerifier;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Message;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.events.PrepareDocumentToSendEvent;
import so.swing.KOptionPane;

import un.adtcommons.visual.ClientProgressBarFactory;
import un.adtcommons.visual.ProgressBar;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;

/**
 * Rule whose apply is driven by a PrepareDocumentToSendEvent whose source is a D_asysad; both
 * casts in apply fail with ClassCastException for any other event or source.
 */
public class R_Final_Action extends Rule
{

  /**
   * Payment dialog components, recreated on each apply that offers automatic payment. PayAction
   * reads these fields rather than its own copies, so it always acts on the most recently built
   * dialog.
   */
  KEndOfTransactionDialog
    dlg;
  JCheckBox
    chkPaySAD;
  JComboBox
    payMopCombo,
    payBnkCombo;
  JTextField
    payText;

  /**
   * Progress display shown at the end of apply when the send goes ahead; it is supplied by the
   * caller and never created here.
   */
  ProgressBar progressPopup;

  public R_Final_Action(ProgressBar progressPopup)
  {
    this.progressPopup = progressPopup;
  }

  /**
   * Flow: fetch the selectivity flags, build the confirmation message or refuse by operation ID,
   * ask for confirmation, possibly collect payment, run the colour checks, then show progress if
   * nothing consumed the event.
   */
  @Override
  public void apply(KernelEvent e)
  {
    D_asysad sad = (D_asysad)e.getSource();
    String message = null;
    PrepareDocumentToSendEvent ev = (PrepareDocumentToSendEvent)e;
    int op = ev.getOperation().getID();
    boolean confirmationRequired = false;
    boolean confirmationColorRequired = false;
    String baggageCode = Document.getClientProperty(".config.NonCommercial.BAGGAGE");
    String sadTypeCode = Document.getClientProperty(".config.NonCommercial.typSAD");
    String typ_sad = sad.ds("IDE").ds("TYP").de("SAD").getContentString();
    boolean isNonCommercial = false;
    // typ_sad is read before this check, but the non-commercial test only runs when the type field
    // has content; otherwise isNonCommercial stays false and the full legal text is used.
    if (sad.ds("IDE").ds("TYP").de("SAD").getContent() != null)
    {
      isNonCommercial = typ_sad.equals(sadTypeCode) || typ_sad.equals(baggageCode);
    }

    String legalsubmit = "The act of assessing a declaration signifies the legal transmission and delivery\n of a perfect entry to Customs in accordance with Sections 23(import), 31(export), ";
    legalsubmit += "\n60 and 108 of Cap 422 [Customs Control and Management Act] Revised Laws of ";
    legalsubmit += "\nSt. Vincent and the Grenadines 2009. By clicking YES you are assessing this ";
    legalsubmit += "\ndeclaration and accepting full responsibility for the accuracy and completeness\n";
    legalsubmit += "of the particulars given on it, and the authenticity of any document(s) submitted in support. ";
    legalsubmit += "\n\nDo you really want to assess this declaration";

    // Builds a small request set under a "normal" segment holding only the procedure, declaration
    // type and office code, copied from the declaration, to send with the middle event.
    DataSet source = new DataSet();
    source.seg("normal").seg("IDE").seg("TYP").add("PRC").copyFrom(sad.ds("IDE").ds("TYP").de("PRC"));
    source.ds("normal").ds("IDE").ds("TYP").add("SAD").copyFrom(sad.ds("IDE").ds("TYP").de("SAD"));
    source.ds("normal").ds("IDE").seg("CUO").add("COD").copyFrom(sad.ds("IDE").ds("CUO").de("COD"));

    // Ask the server for the selectivity settings of this declaration
    TransactionEvent te = sad.applyMiddleEvent(330, source);
    boolean flgSelectivityAfterAssessment = false;
    // If the call throws or returns nothing, both document flags keep their previous values and
    // flgSelectivityAfterAssessment stays false, which changes which operations count as reroutes
    // below.
    if ((te.getException() == null) && (te.getResult() != null))
    {
      flgSelectivityAfterAssessment = te.getResult().de("FLGSELAFTASS").getBoolean();
      sad.de("FLGSELAFTASS").tryToSetContent(flgSelectivityAfterAssessment);
      sad.de("FLGGSEL").tryToSetContent(te.getResult().de("FLGGSEL").getBoolean());
    }

    if (op == 324)
    {
      message = lng("Do you really want to modify this assessed declaration?");
      confirmationRequired = true;
    } else if ((op == 276) || (op == 273))
    {
      // Validation path: the four code fields are re-verified and, if any is in error, the send is
      // refused before any confirmation is asked for.
      boolean error = false;

      DataSet cmp = sad.ds("CMP");
      DataSet dec = sad.ds("DEC");

      // Each field is fired on its own line, so all four verifications run even after an earlier
      // one fails; the || only skips reading the status, letting every failing field add its
      // message.
      cmp.ds("EXP").de("COD").fire(new KernelEvent(cmp.ds("EXP").de("COD"), KernelEventConstants.DATA_VERIFY));
      error = error || (cmp.ds("EXP").de("COD").getErrorStatus() == DataField.ERROR);
      cmp.ds("CON").de("COD").fire(new KernelEvent(cmp.ds("CON").de("COD"), KernelEventConstants.DATA_VERIFY));
      error = error || (cmp.ds("CON").de("COD").getErrorStatus() == DataField.ERROR);
      cmp.ds("FIS").de("COD").fire(new KernelEvent(cmp.ds("FIS").de("COD"), KernelEventConstants.DATA_VERIFY));
      error = error || (cmp.ds("FIS").de("COD").getErrorStatus() == DataField.ERROR);
      dec.de("COD").fire(new KernelEvent(dec.de("COD"), KernelEventConstants.DATA_VERIFY));
      error = error || (dec.de("COD").getErrorStatus() == DataField.ERROR);

      if (error)
      {
        // Collects every message in the document's container as one "- text" line each, so the
        // dialog may also list messages not raised by these four fields.
        Enumeration msgs = sad.getMessageContainer().getMessages();
        String error_msg = "";
        while (msgs.hasMoreElements())
        {
          error_msg += "- " + (String)((Message)msgs.nextElement()).getMessage() + "\n";
        }
        KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
                                      lng("This declaration cannot be validated") + "\n\n" +
                                      lng(error_msg));
        e.consume();
        return;
      }

      // The reference year is taken from the date in PTY.WDE, not from the clock; for example a
      // WDE in December of one year gives that year even if the send happens in January. The cast
      // assumes the field holds a Date.
      Calendar cal = Calendar.getInstance();
      cal.setTime((java.util.Date)sad.ds("PTY").de("WDE").getContent());
      int curYear = cal.get(Calendar.YEAR);
      sad.ds("DEC").ds("REF").de("YER").tryToSetContent(curYear);
      // Marks the new year as the field's original content, so the value set just above is treated
      // as unchanged from here on.
      sad.ds("DEC").ds("REF").de("YER").changeOriginalContent();

      message = lng("Do you really want to validate this declaration?");
      confirmationRequired = true;
    } else if ((op == 259) || (op == 278) || (op == 280) || (op == 281))
    {
      // Only an indicator of "1", "0" or blank lets the send continue; any other value, such as
      // "2", shows a warning and consumes the event without asking for confirmation.
      if (!"1".equals(sad.ds("PTY").ds("COL").de("IND").getString("").trim()) && !"0".equals(sad.ds("PTY").ds("COL").de("IND").getString("").trim()) && !"".equals(sad.ds("PTY").ds("COL").de("IND").getString("").trim()))
      {
        message = lng("Declaration already selected,");
        message += "\n" + lng("Please re-route the declaration first");
        KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), message, lng("Error"), KOptionPane.DEFAULT_OPTION, KOptionPane.WARNING_MESSAGE);
        e.consume();
        return;
      } else
      {
        // Non-commercial types get the short question; all other types get the legal text, both
        // followed by the registration series and number.
        if (isNonCommercial)
        {
          message = lng("Do you really want to assess this declaration") + " " + sad.ds("IDE").ds("REG").de("SER").getString("") + " " + sad.ds("IDE").ds("REG").de("NBR").getString("") + " ?";
        }
        else
        {
          message = legalsubmit + " " + sad.ds("IDE").ds("REG").de("SER").getString("") + " " + sad.ds("IDE").ds("REG").de("NBR").getString("") + "?";
        }
      }

      confirmationRequired = true;
    } else if ((op == 266) || (op == 267))
    {
      message = lng("Do you really want to delete this declaration") + " " + sad.ds("IDE").ds("REG").de("SER").getString("") + " " + sad.ds("IDE").ds("REG").de("NBR").getString("") + " ?";
      confirmationRequired = true;
    } else if (op == 261)
    {
      message = lng("Do you really want to cancel this declaration") + " " + sad.ds("IDE").ds("REG").de("SER").getString("") + " " + sad.ds("IDE").ds("REG").de("NBR").getString("") + " ?";
      confirmationRequired = true;
    }
    else if (op == 375)
    {
      message = lng("Do you really want to Exit this declaration") + " " + sad.ds("IDE").ds("REG").de("SER").getString("") + " " + sad.ds("IDE").ds("REG").de("NBR").getString("") + " ?";
      confirmationRequired = true;
    }
    else if (op == 298)
    {
      message = lng("Do you really want to clear this declaration") + " " + sad.ds("IDE").ds("REG").de("SER").getString("") + " " + sad.ds("IDE").ds("REG").de("NBR").getString("") + " ?";
      confirmationRequired = true;
    }

    else
    {
      // Which IDs count as a reroute depends on the fetched flag: with it true only 288 qualifies,
      // with it false any of 286 to 290 does. For example, op 289 asks for confirmation only when
      // the flag is false. Reroutes also trigger CheckColor.
      if ((flgSelectivityAfterAssessment && (op == 288)) || (!flgSelectivityAfterAssessment && ((op == 286) || (op == 287) || (op == 288) || (op == 289) || (op == 290))))
      {
        message = lng("Do you really want to reroute this declaration") + " " + sad.ds("IDE").ds("REG").de("SER").getString("") + " " + sad.ds("IDE").ds("REG").de("NBR").getString("") + " ?";
        confirmationRequired = true;
        confirmationColorRequired = true;
      }
    }

    // When no branch above set a message, no dialog is shown and the send proceeds unless later
    // checks consume the event.
    if (confirmationRequired)
    {
      int answer = KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(),
                                                 message,
                                                 lng("Confirmation"),
                                                 KOptionPane.OK_CANCEL_OPTION,
                                                 KOptionPane.QUESTION_MESSAGE, null);
      // Any answer other than 0 cancels the send, and no payment is asked for.
      if (answer != KOptionPane.OK_OPTION)
      {
        e.consume();
      }
      // assessment and payment
      else if (op == 259 ||
          op == 278 ||
          op == 280 ||
          op == 281)
      {
        boolean autoPay = false;
        Date wde = (Date)sad.ds("PTY").de("WDE").getContent();
        String typ = sad.ds("IDE").ds("TYP").de("SAD").getString("");
        String prc = sad.ds("IDE").ds("TYP").de("PRC").getString("");

        HTVerifier verifier = ClientHTVerifier.getHTVerifier(sad);
        // Payment is offered only when the code table, looked up at the WDE date, has a row
        // matching this declaration type, procedure code and "YES" in the three given columns.
        if (verifier.contains("UN_MOD_TAB", wde,
                              new String[]
                              {
                              "MOD_COD", "CP1_COD", "MOD_DSC2"}, new String[]
                              {
                              typ, prc, "YES"}))
        {
          // One listener instance serves both the checkbox and the payment method list, so any
          // change to either re-runs the same visibility logic.
          ActionListener listener = new PayAction();
          VD_asysad vd = (VD_asysad)sad.ds("IDE").ds("TYP").de("SAD").getVisualDocument();

          JLabel labelInfo = new JLabel();

          labelInfo.setOpaque(true);
          String msg = lng("Do you want to generate payment automatically \nfor this declaration?");

          // The label shows the duty amount from FIN.AMT.DTY, trimmed, with blank padding on each
          // side.
          labelInfo.setText("   " + lng("AMOUNT") + "   " + "\n" + sad.ds("FIN").ds("AMT").de("DTY").getString("").trim() + "   ");
          labelInfo.setBackground(Color.white);
          labelInfo.setForeground(Color.black);

          dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(), msg, labelInfo);
          KOuterPage payPanel = new KOuterPage(vd);

          chkPaySAD   = new JCheckBox(lng("Automatic Payment S.A.D"));

          // PayAction compares these exact strings, so renaming an item changes when the reference
          // and bank fields appear. The empty first item means no method chosen.
          payMopCombo = new JComboBox<String>(new String[] { "", "In cash", "Cheque", "Credit Card", "Debit Card"});
          payBnkCombo = new JComboBox<String>(new String[] {
                                      "",
                                      "BANK OF ST. VINCENT & THE GREN.LTD",
                                      "EAST CARIBBEAN CENTRAL BANK",
                                      "FIRST CARIBBEAN INTERNATIONAL BANK",
                                      "FIRST  ST VINCENT BANK LTD",
                                      "NATIONAL COMMERCIAL BANK SVG LTD",
                                      "RBBT BANK CARIBBEAN LTD",
                                      "ST VINCENT CO-OPERATIVE BANK",
                                      "THE BANK OF NOVA SCOTIA"
          });

          chkPaySAD.addActionListener(listener);
          payMopCombo.addActionListener(listener);

          new JLabel(lng("M.O.P"));
          payText = new JTextField();
          // The method, reference and bank fields start hidden and are revealed only by PayAction
          // once the checkbox is ticked.
          payText.setVisible(false);
          payMopCombo.setVisible(false);
          payBnkCombo.setVisible(false);

          GroupLayout payLayout = new GroupLayout(payPanel);
          payPanel.setLayout(payLayout);
          // Horizontally the four components sit in one row in the order checkbox, method,
          // reference, bank; vertically they share a single baseline-aligned row.
          payLayout.setHorizontalGroup(
            payLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(payLayout.createSequentialGroup().
                                                    addComponent(chkPaySAD).
                                                    addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(payMopCombo,
              GroupLayout.DEFAULT_SIZE, 10, GroupLayout.DEFAULT_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(payText,
              GroupLayout.DEFAULT_SIZE, 30, GroupLayout.DEFAULT_SIZE)
                  .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(payBnkCombo, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.DEFAULT_SIZE)));

          payLayout.setVerticalGroup(payLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(payLayout.createSequentialGroup().
                                                    addContainerGap().
                                                    addGroup(payLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).
                                                             addComponent(chkPaySAD).addComponent(payMopCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE).addComponent(payText, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE).addComponent(payBnkCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)).
                                                                                                        addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

          dlg.addSelectionComponent(payPanel);

          dlg.show();
          dlg.getOption();
          // Whether payment data is written depends only on the checkbox state once show returns,
          // not on which dialog option was chosen.
          if (chkPaySAD.isSelected())
          {
            String typPay = (String)payMopCombo.getSelectedItem();
            String bnkPay = (String)payBnkCombo.getSelectedItem();
            String refPay = payText.getText();

            // Each value is written both to the document and to the event's outgoing result under
            // "normal", so the local copy and the data being sent agree.
            sad.de("BZE").tryToSetContent(true);
            ev.getResult().ds("normal").de("BZE").tryToSetContent(true);

            sad.de("BZE_TYP").tryToSetContent(typPay);
            ev.getResult().ds("normal").de("BZE_TYP").tryToSetContent(typPay);

            // With an empty reference, neither reference nor bank is stored, even when a bank was
            // selected.
            if (!refPay.equals(""))
            {
              sad.de("BZE_REF").tryToSetContent(refPay);
              ev.getResult().ds("normal").de("BZE_REF").tryToSetContent(refPay);

              // Only the first two characters of the bank name are kept, e.g. "THE BANK OF NOVA
              // SCOTIA" gives "TH". No bank chosen (the empty first item) stores none.
              if (!bnkPay.equals(""))
              {
                sad.de("BZE_BNK").tryToSetContent(bnkPay.substring(0, 2));
                ev.getResult().ds("normal").de("BZE_BNK").tryToSetContent(bnkPay.substring(0, 2));
              }
            }

            // Writes the payment choice to standard output; this does not affect what is sent.
            System.out.println("R_Final_Action Automatic Payment: " +
                               sad.de("BZE").getContent() + " " +
                               typPay + " " + refPay
            );
          } //endif chkPaySAD
        } //endif presents in UN_MOD_TAB
      } //endif assessment
    } // end confirmation requires
    //Color Check
    if (confirmationColorRequired)
    {
      // Runs only for the reroute operations matched above, and can consume the event with its own
      // error dialog.
      CheckColor(e, op, sad, flgSelectivityAfterAssessment);
    } // end confirmationColorRequired

    // Progress is shown only when no earlier step consumed the event, so a cancelled or refused
    // send shows no progress bar.
    if (!e.isConsumed())
    {
      ClientProgressBarFactory.displayProgressBar(progressPopup, lng("Processing..."));
    }
  }

  /**
   * Keeps the payment fields consistent with the checkbox: unticking hides all three, and ticking
   * shows the method list and shows the reference and bank only for card or cheque methods.
   */
  private class PayAction implements ActionListener
  {
    public void actionPerformed(ActionEvent event)
    {
      if (chkPaySAD.isSelected())
      {
        payMopCombo.setVisible(true);
        String payMop = (String)payMopCombo.getSelectedItem();

        // A blank or "In cash" method hides the reference and bank fields; their entered values
        // are kept and still read when the dialog closes.
        if (payMop.equals("Cheque") || payMop.equals("Debit Card") ||
            payMop.equals("Credit Card")
        )
        {
          payText.setVisible(true);
          payBnkCombo.setVisible(true);
        }
        else
        {
          payText.setVisible(false);
          payBnkCombo.setVisible(false);
        }
      }
      else
      {
        payMopCombo.setVisible(false);
        payText.setVisible(false);
        payBnkCombo.setVisible(false);
      } // endif chkPaySAD
      // Repaints the dialog so the visibility changes appear immediately.
      dlg.repaint();
    }
  }

  /**
   * Refuses a reroute by consuming the event when the selection indicator does not allow it. A
   * blank indicator is always refused. With the flag true, op 288 is refused on "0" and op 289 on
   * "1" or "0". For example, a flag of true, op 289 and an indicator of "0" shows the
   * green-to-blue error.
   */
  public void CheckColor(KernelEvent e, int op, D_asysad sad, boolean flgSelectivityAfterAssessment)
  {
    if ((sad.ds("PTY").ds("COL").de("IND").getString("").trim()).equals(""))
    { //Declaration is selected or not
      KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(),
                                    lng("Declaration has not been selected") + " (" + sad.ds("IDE").ds("REG").de("SER").getString("") + " " + sad.ds("IDE").ds("REG").de("NBR").getString("") + ")",
                                    lng("Error"),
                                    KOptionPane.YES_NO_OPTION,
                                    KOptionPane.ERROR_MESSAGE,
                                    null);
      e.consume();
    }
    else if (!flgSelectivityAfterAssessment)
    {
      if ((sad.ds("PTY").ds("COL").de("IND").getString("").trim()).equals(""))
      { //Declaration is selected or not
        KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(),
                                      lng("Declaration has not been selected") + " (" + sad.ds("IDE").ds("REG").de("SER").getString("") + " " + sad.ds("IDE").ds("REG").de("NBR").getString("") + ")",
                                      lng("Error"),
                                      KOptionPane.YES_NO_OPTION,
                                      KOptionPane.ERROR_MESSAGE,
                                      null);
        e.consume();
      }
    }
    else if (flgSelectivityAfterAssessment)
    {
      if (op == 288)
      {
        if ((sad.ds("PTY").ds("COL").de("IND").getString("").trim()).equals("0"))
        {
          KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(),
                                        lng("Declaration is already selected green") + " (" + sad.ds("IDE").ds("REG").de("SER").getString("") + " " + sad.ds("IDE").ds("REG").de("NBR").getString("") + ")",
                                        lng("Error"),
                                        KOptionPane.YES_NO_OPTION,
                                        KOptionPane.ERROR_MESSAGE,
                                        null);

          e.consume();
        }
      }
      else if (op == 289)
      {
        if ((sad.ds("PTY").ds("COL").de("IND").getString("").trim()).equals("1"))
        {
          KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(),
                                        lng("Declaration is already selected blue") + " (" + sad.ds("IDE").ds("REG").de("SER").getString("") + " " + sad.ds("IDE").ds("REG").de("NBR").getString("") + ")",
                                        lng("Error"),
                                        KOptionPane.YES_NO_OPTION,
                                        KOptionPane.ERROR_MESSAGE,
                                        null);
          e.consume();
        }
        else if ((sad.ds("PTY").ds("COL").de("IND").getString("").trim()).equals("0"))
        {
          KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(),
                                        lng("Declaration cannot be re-routed from green to blue") + " (" + sad.ds("IDE").ds("REG").de("SER").getString("") + " " + sad.ds("IDE").ds("REG").de("NBR").getString("") + ")",
                                        lng("Error"),
                                        KOptionPane.YES_NO_OPTION,
                                        KOptionPane.ERROR_MESSAGE,
                                        null);
          e.consume();
        }
      }
    }
  }

  /**
   * Translates the given string.
   *
   * @param property the property to be translated.
   */
  private static String lng(String property)
  {
    // Looks up the display text for the given key in the "un.asybrk" message set; every
    // user-facing string above passes through here.
    return IntlObj.createMessage("un.asybrk", property);
  }
}
