/*
 * Runs on the client once a declaration operation finishes. It builds a summary of the
 * declaration's references and a coloured status label, shows both in an end-of-transaction
 * dialog, and then acts on what the user ticked there. The branch taken depends on the finished
 * operation's numeric ID, the document's FLGSELAFTASS flag, and its PTY.COL.IND and IDE.AST.NBR
 * fields. After the dialog it copies server-returned values into the document and retitles the
 * window with a status word. It can also print notices or the whole declaration, send mails, start
 * follow-up operations on other documents and close the document, all from within apply.
 */
package un.broker.asysad.client.rules;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.KEndOfTransactionDialog;
import so.kernel.client.KVisualDocument;
import so.kernel.client.OSBrowser;
import so.kernel.core.BinderShortcut;
import so.kernel.core.ConnectionToServer;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Operation;
import so.kernel.core.Rule;
import so.kernel.core.events.CommitedServerEvent;
import so.kernel.core.events.DoCloseEvent;
import so.kernel.core.events.OperationDoneEvent;
import so.kernel.core.events.SendMailEvent;
import so.kernel.core.events.ServerEvent;
import so.kernel.core.events.StartOperationEvent;
import so.kernel.core.exceptions.ServerTemporaryOutException;
import so.kernel.core.rules.DocumentRead_Item;
import so.swing.KOptionPane;

import un.accounts.cashDeclIn.D_cashDeclIn;
import un.adtcommons.visual.ClientProgressBarFactory;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VP_Gsg;
import un.kernel.client.KEndOfTransactionDialogDisplayer;
import un.kernel.client.KOuterPage;
import un.kernel.util.JasperPrintingToolClient;

/**
 * Rule tied to one visual document; apply must receive an OperationDoneEvent, since it casts the
 * event without checking and would throw ClassCastException on any other kind.
 */
public class R_EndOfTransaction extends Rule
{
  /**
   * Data document of vd, cast once in the constructor; every field read, field write and event
   * fired in apply goes through it.
   */
  private D_asysad asysad;
  private VD_asysad vd;

  /**
   * Throws ClassCastException when the visual document's data document is not a D_asysad, so the
   * rule can only be built for that document type.
   */
  public R_EndOfTransaction(VD_asysad vd)
  {
    this.vd = vd;
    asysad=(D_asysad)(vd.getDocument());
  }

  /**
   * Does all the work in a fixed order: build the message and label, show the dialog, store server
   * results, retitle, then handle each ticked option and the follow-up operations, and finally
   * close on option 1 or 4.
   */
  public void apply(KernelEvent e)
  {
    // The progress bar from the running operation is hidden first so it does not stay visible
    // behind the result dialog.
    ClientProgressBarFactory.hideProgressBar(vd.getProgressBar());

    OperationDoneEvent ev=(OperationDoneEvent)e;
    JLabel labelInfo = new JLabel();
    // A JLabel paints its background colour only when opaque, so the lane colours set below would
    // not show without this.
    labelInfo.setOpaque(true);
    // Thirty spaces; each reference caption below is padded from this string so the values line up
    // in the dialog text.
    String spaces = "                              ";
    StringBuffer decRef = new StringBuffer(lng("Declarant ref.:")+" ");
    // Pads to a total of 30 characters: the untranslated "Declarant ref.: " is 16 long, so 14
    // spaces are added. A translated caption longer than 30 characters makes substring throw
    // StringIndexOutOfBoundsException.
    StringBuffer decRefStr = decRef.append(spaces.substring(0,30-(decRef.length())));
    StringBuffer cusRef = new StringBuffer(lng("Customs ref.:")  +" ");
    // Pads to 29 characters, one fewer than the declarant caption: "Customs ref.: " is 14 long, so
    // 30-(14+1) gives 15 spaces.
    StringBuffer cusRefStr = cusRef.append(spaces.substring(0,30-(cusRef.length()+1)));
    StringBuffer assRef = new StringBuffer(lng("Assessment ref.:")   +" ");
    // Pads to 27 characters: "Assessment ref.: " is 17 long, so 30-(17+3) gives 10 spaces.
    StringBuffer assRefStr = assRef.append(spaces.substring(0,30-(assRef.length()+3)));
    // Registration date shown after the customs reference as day/month/four-digit year; a null
    // date leaves the text empty instead of failing.
    Date regDat = (Date)asysad.ds("IDE").ds("REG").de("DAT").getContent();
    String strRegDat = "";
    DateFormat formatter = new SimpleDateFormat ("dd/MM/yyyy");
    if(regDat!=null)
      strRegDat=formatter.format(regDat);
    Date assDat = (Date)asysad.ds("IDE").ds("AST").de("DAT").getContent();
    String strAssDat = "";
    if(assDat!=null)
      strAssDat=formatter.format(assDat);
    // Stays null when the flag branch below matches none of its operation IDs, and is passed to
    // the dialog as it is.
    String msg= null;

    // A missing or empty flag counts as false, which selects the second, larger branch.
    boolean flgSelectivityAfterAssessment = asysad.de("FLGSELAFTASS").getBoolean(false);
    // Only these three flags choose the status word in the window title; when several are set,
    // assessed wins, then registeredOrSelected, then stored.
    boolean registeredOrSelected=false, assessed=false, stored=false;

    // determining message and label contents
    if (flgSelectivityAfterAssessment)
    {
       // In this branch, IDs 273, 276 and 271 show only the declarant and customs references, with
       // no label text.
       if ((ev.getFinalAction().getID() == 273) ||
           (ev.getFinalAction().getID() == 276) ||
           (ev.getFinalAction().getID() == 271))
       {
          // The year is appended through getContent without trimming, so a null year appears as
          // the text "null"; the other parts use getString("") and trim.
          msg=ev.getFinalAction().getHumanName()+" "+lng("is done.")+
              "\n"+decRefStr+asysad.ds("DEC").ds("REF").de("YER").getContent()+" "+
                   asysad.ds("DEC").de("COD").getString("").trim()+" "+
                   asysad.ds("DEC").ds("REF").de("NBR").getString("").trim()+
              "\n"+cusRefStr+asysad.ds("IDE").ds("REG").de("SER").getString("").trim()+" "+
                   asysad.ds("IDE").ds("REG").de("NBR").getString("").trim()+" "+strRegDat;
        }
        else
        {
           // IDs 259, 280 and 278 add the assessment reference line and always show a grey
           // ASSESSED label, whatever the lane indicator holds.
           if (ev.getFinalAction().getID() == 259 ||
               ev.getFinalAction().getID() == 280 ||
               ev.getFinalAction().getID() == 278)
           {
              msg=ev.getFinalAction().getHumanName()+" "+lng("is done.")+
              "\n"+decRefStr+asysad.ds("DEC").ds("REF").de("YER").getContent()+" "+
                   asysad.ds("DEC").de("COD").getString("").trim()+" "+
                   asysad.ds("DEC").ds("REF").de("NBR").getString("").trim()+
              "\n"+cusRefStr+asysad.ds("IDE").ds("REG").de("SER").getString("").trim()+" "+
                   asysad.ds("IDE").ds("REG").de("NBR").getString("").trim()+" "+strRegDat+
              "\n"+assRefStr+asysad.ds("IDE").ds("AST").de("SER").getString("").trim()+" "+
                   asysad.ds("IDE").ds("AST").de("NBR").getString("").trim()+" "+strAssDat;
              labelInfo.setText("  "+lng("ASSESSED")+"  ");
              labelInfo.setBackground(Color.lightGray);
              labelInfo.setForeground(Color.white);
            }
            else
            {
              // ID 324 shows the same three references but colours the label from PTY.COL.IND: "0"
              // green, "1" blue, "2" yellow, "3" red, and anything else the grey ASSESSED label.
              if (ev.getFinalAction().getID() == 324)
              {
                 msg=ev.getFinalAction().getHumanName()+" "+lng("is done.")+
                 "\n"+decRefStr+asysad.ds("DEC").ds("REF").de("YER").getContent()+" "+
                      asysad.ds("DEC").de("COD").getString("").trim()+" "+
                      asysad.ds("DEC").ds("REF").de("NBR").getString("").trim()+
                 "\n"+cusRefStr+asysad.ds("IDE").ds("REG").de("SER").getString("").trim()+" "+
                      asysad.ds("IDE").ds("REG").de("NBR").getString("").trim()+" "+strRegDat+
                 "\n"+assRefStr+asysad.ds("IDE").ds("AST").de("SER").getString("").trim()+" "+
                      asysad.ds("IDE").ds("AST").de("NBR").getString("").trim()+" "+strAssDat;

                 // label at the bottom of the dialog shows the selectivity lane

                 if("0".equals(asysad.ds("PTY").ds("COL").de("IND").getString("").trim()))
                 {
                   labelInfo.setText("  "+lng("GREEN LANE")+"  ");
                   labelInfo.setBackground(Color.green);
                   labelInfo.setForeground(Color.black);
                 }
                 else
                  if("1".equals(asysad.ds("PTY").ds("COL").de("IND").getString("").trim()))
                  {
                    labelInfo.setText("  "+lng("BLUE LANE")+"  ");
                    labelInfo.setBackground(Color.blue);
                    labelInfo.setForeground(Color.white);
                  }
                  else
                   if("2".equals(asysad.ds("PTY").ds("COL").de("IND").getString("").trim()))
                   {
                     labelInfo.setText("  "+lng("YELLOW LANE")+"  ");
                     labelInfo.setBackground(Color.yellow);
                     labelInfo.setForeground(Color.black);
                   }
                   else
                    if("3".equals(asysad.ds("PTY").ds("COL").de("IND").getString("").trim()))
                    {
                      labelInfo.setText("  "+lng("RED LANE")+"  ");
                      labelInfo.setBackground(Color.red);
                      labelInfo.setForeground(Color.white);
                    }
                    else
                    {
                      labelInfo.setText("  "+lng("ASSESSED")+"  ");
                      labelInfo.setBackground(Color.lightGray);
                      labelInfo.setForeground(Color.white);
                    }
              }
            }
          }
       // The whole flag branch leaves all three status flags false, so the title later ends in " -
       // " followed by an empty status.
       assessed=false;
    }
    else
      if (flgSelectivityAfterAssessment == false)
      {
         // Operation IDs 259, 280, 278 and 324 are handled here; which message and label they get
         // depends on whether an assessment number exists yet.
         if ((ev.getFinalAction().getID() == 259) ||
             (ev.getFinalAction().getID() == 280) ||
             (ev.getFinalAction().getID() == 278) ||
             (ev.getFinalAction().getID() == 324))
         {
           // With no assessment number, indicators "0" to "3" mean the declaration was only
           // selected, and "Declaration is selected" replaces the operation name.
           if ("".equals(asysad.ds("IDE").ds("AST").de("NBR").getString("").trim()))
           {
             if("0".equals(asysad.ds("PTY").ds("COL").de("IND").getString("").trim()))
             {
                 // There is no assessment line here because the assessment number is empty.
                 msg=lng("Declaration is selected")+
                 "\n"+decRefStr+asysad.ds("DEC").ds("REF").de("YER").getContent()+" "+
                      asysad.ds("DEC").de("COD").getString("").trim()+" "+
                      asysad.ds("DEC").ds("REF").de("NBR").getString("").trim()+
                 "\n"+cusRefStr+asysad.ds("IDE").ds("REG").de("SER").getString("").trim()+" "+
                      asysad.ds("IDE").ds("REG").de("NBR").getString("").trim()+" "+strRegDat;
                 labelInfo.setText("  "+lng("STANDBY, GREEN LANE")+"  ");
                 labelInfo.setBackground(Color.green);
                 labelInfo.setForeground(Color.black);
                 registeredOrSelected=true;
             }
             else
               if("1".equals(asysad.ds("PTY").ds("COL").de("IND").getString("").trim()))
               {
                   msg=lng("Declaration is selected")+
                   "\n"+decRefStr+asysad.ds("DEC").ds("REF").de("YER").getContent()+" "+
                        asysad.ds("DEC").de("COD").getString("").trim()+" "+
                        asysad.ds("DEC").ds("REF").de("NBR").getString("").trim()+
                   "\n"+cusRefStr+asysad.ds("IDE").ds("REG").de("SER").getString("").trim()+" "+
                        asysad.ds("IDE").ds("REG").de("NBR").getString("").trim()+" "+strRegDat;
                   labelInfo.setText("  "+lng("STANDBY, BLUE LANE")+"  ");
                   labelInfo.setBackground(Color.blue);
                   labelInfo.setForeground(Color.white);
                   registeredOrSelected=true;
               }
               else
                 if("2".equals(asysad.ds("PTY").ds("COL").de("IND").getString("").trim()))
                 {
                     msg=lng("Declaration is selected")+
                     "\n"+decRefStr+asysad.ds("DEC").ds("REF").de("YER").getContent()+" "+
                          asysad.ds("DEC").de("COD").getString("").trim()+" "+
                          asysad.ds("DEC").ds("REF").de("NBR").getString("").trim()+
                     "\n"+cusRefStr+asysad.ds("IDE").ds("REG").de("SER").getString("").trim()+" "+
                          asysad.ds("IDE").ds("REG").de("NBR").getString("").trim()+" "+strRegDat;
                     // Unlike the green and blue cases, the yellow label carries no STANDBY
                     // prefix, though it still counts as registered.
                     labelInfo.setText("  "+lng("YELLOW LANE")+"  ");
                     labelInfo.setBackground(Color.yellow);
                     labelInfo.setForeground(Color.black);
                     registeredOrSelected=true;
                 }
                 else
                   if("3".equals(asysad.ds("PTY").ds("COL").de("IND").getString("").trim()))
                   {
                       msg=lng("Declaration is selected")+
                       "\n"+decRefStr+asysad.ds("DEC").ds("REF").de("YER").getContent()+" "+
                            asysad.ds("DEC").de("COD").getString("").trim()+" "+
                            asysad.ds("DEC").ds("REF").de("NBR").getString("").trim()+
                       "\n"+cusRefStr+asysad.ds("IDE").ds("REG").de("SER").getString("").trim()+" "+
                            asysad.ds("IDE").ds("REG").de("NBR").getString("").trim()+" "+strRegDat;
                       labelInfo.setText("  "+lng("RED LANE")+"  ");
                       labelInfo.setBackground(Color.red);
                       labelInfo.setForeground(Color.white);
                       registeredOrSelected=true;
                   }
                   else
                   {
                       // Any indicator other than "0" to "3", including empty, is reported as
                       // done, shown as green lane and counted as assessed.
                       msg=ev.getFinalAction().getHumanName()+" "+lng("is done.")+
                       "\n"+decRefStr+asysad.ds("DEC").ds("REF").de("YER").getContent()+" "+
                            asysad.ds("DEC").de("COD").getString("").trim()+" "+
                            asysad.ds("DEC").ds("REF").de("NBR").getString("").trim()+
                       "\n"+cusRefStr+asysad.ds("IDE").ds("REG").de("SER").getString("").trim()+" "+
                            asysad.ds("IDE").ds("REG").de("NBR").getString("").trim()+" "+strRegDat;
                       labelInfo.setText("  "+lng("GREEN LANE")+"  ");
                       labelInfo.setBackground(Color.green);
                       labelInfo.setForeground(Color.black);
                       assessed=true;
                   }
               // A non-empty PTY.OAS text is handed with the label to
               // R_AssessRegisterDirect.updateComment, so it can change the label after its colour
               // and text are set above.
               if(asysad.ds("PTY").de("OAS").getString("").length()!=0)
                 R_AssessRegisterDirect.updateComment(asysad.ds("PTY").de("OAS").getString(""),labelInfo);
           }
           else
           {
             // With an assessment number present, only indicator "1" is treated as selected (blue
             // lane); every other value is reported as assessed on the green lane.
             if("1".equals(asysad.ds("PTY").ds("COL").de("IND").getString("").trim()))
             {
               msg=lng("Declaration is selected")+
               "\n"+decRefStr+asysad.ds("DEC").ds("REF").de("YER").getContent()+" "+
                    asysad.ds("DEC").de("COD").getString("").trim()+" "+
                    asysad.ds("DEC").ds("REF").de("NBR").getString("").trim()+
               "\n"+cusRefStr+asysad.ds("IDE").ds("REG").de("SER").getString("").trim()+" "+
                    asysad.ds("IDE").ds("REG").de("NBR").getString("").trim()+" "+strRegDat+
               "\n"+assRefStr+asysad.ds("IDE").ds("AST").de("SER").getString("").trim()+" "+
                    asysad.ds("IDE").ds("AST").de("NBR").getString("").trim()+" "+strAssDat;
               labelInfo.setText("  "+lng("BLUE LANE")+"  ");
               labelInfo.setBackground(Color.blue);
               labelInfo.setForeground(Color.white);
               registeredOrSelected=true;
             }
             else
             {
               msg=ev.getFinalAction().getHumanName()+" "+lng("is done.")+
               "\n"+decRefStr+asysad.ds("DEC").ds("REF").de("YER").getContent()+" "+
                    asysad.ds("DEC").de("COD").getString("").trim()+" "+
                    asysad.ds("DEC").ds("REF").de("NBR").getString("").trim()+
               "\n"+cusRefStr+asysad.ds("IDE").ds("REG").de("SER").getString("").trim()+" "+
                    asysad.ds("IDE").ds("REG").de("NBR").getString("").trim()+" "+strRegDat+
               "\n"+assRefStr+asysad.ds("IDE").ds("AST").de("SER").getString("").trim()+" "+
                    asysad.ds("IDE").ds("AST").de("NBR").getString("").trim()+" "+strAssDat;
               labelInfo.setText("  "+lng("GREEN LANE")+"  ");
               labelInfo.setBackground(Color.green);
               labelInfo.setForeground(Color.black);
               assessed=true;
             }
             if(ev.getFinalAction().getID() == 324)
             {
               // Padded to 30 characters like the declarant caption: "Post-entry nb.: " is 16
               // long, giving 14 spaces.
               StringBuffer pstRef = new StringBuffer(lng("Post-entry nb.:")+" ");
               StringBuffer pstRefStr = pstRef.append(spaces.substring(0,30-(pstRef.length())));
               msg += "\n"+pstRefStr+asysad.ds("IDE").ds("PST").de("NBR").getContent();
               // For ID 324 the status is always assessed, even after the blue-lane case set
               // registeredOrSelected, because assessed takes priority when the title is built.
               assessed=true;
             }
           }
         }
         else
           if ((ev.getFinalAction().getID() == 273) ||
               (ev.getFinalAction().getID() == 276) ||
               (ev.getFinalAction().getID() == 271))
           {
             // IDs 273, 276 and 271 report the declarant and customs references and count as
             // registered, with no label text.
             msg=ev.getFinalAction().getHumanName()+" "+lng("is done.")+
             "\n"+decRefStr+asysad.ds("DEC").ds("REF").de("YER").getContent()+" "+
                  asysad.ds("DEC").de("COD").getString("").trim()+" "+
                  asysad.ds("DEC").ds("REF").de("NBR").getString("").trim()+
             "\n"+cusRefStr+asysad.ds("IDE").ds("REG").de("SER").getString("").trim()+" "+
                  asysad.ds("IDE").ds("REG").de("NBR").getString("").trim()+" "+strRegDat;
             registeredOrSelected=true;
           }
           else
           {
             // Any other operation ID shows only the declarant reference and counts as stored.
             msg=ev.getFinalAction().getHumanName()+" "+lng("is done.")+
             "\n"+decRefStr+asysad.ds("DEC").ds("REF").de("YER").getContent()+" "+
                  asysad.ds("DEC").de("COD").getString("").trim()+" "+
                  asysad.ds("DEC").ds("REF").de("NBR").getString("").trim();
             stored=true;
           }
      }

    // The first page of the selected form is refreshed when it is a VP_Gsg, so it shows the values
    // changed by the finished operation.
    if (vd.getSelectedForm().getVisualPageAt(0) instanceof VP_Gsg)
    {
      ((VP_Gsg)(vd.getSelectedForm().getVisualPageAt(0))).refresh();
    }

    // The dialog gets the message and label built above; the selection components are added to it
    // before it is shown.
    KEndOfTransactionDialog dlg =
       KEndOfTransactionDialogDisplayer.createKEndOfTransactionDialog(
          DesktopMain.sharedInstance(), msg, labelInfo);

    JCheckBox printAssessment=new JCheckBox(lng("Print S.A.D Assessment notice"));
    // Printing the assessment notice is offered only for IDs 259, 278, 280 and 324, the same set
    // that can reach the assessed status.
    printAssessment.setEnabled(false);
    Operation opr=ev.getFinalAction();
    if (opr.getID()==259 || opr.getID()==278 || opr.getID()==280 || opr.getID() == 324)
    {
      printAssessment.setEnabled(true);
    }
    dlg.addSelectionComponent(printAssessment);
    JCheckBox printAttachedDocuments=new JCheckBox(lng("Print S.A.D attached documents"));
    dlg.addSelectionComponent(printAttachedDocuments);
    JCheckBox printWholeSAD = new JCheckBox(lng("Print S.A.D document"));
    dlg.addSelectionComponent(printWholeSAD);
    KOuterPage mailPanel=new KOuterPage(vd);
    mailPanel.setLayout(new BorderLayout(15,0));
    JCheckBox sendTo=new JCheckBox(lng("e-Mail to:"));
    mailPanel.add("West", sendTo);
    // The mail address combo is taken from the shared pool and bound through addFacet to the
    // temporary field fld_destinee, which is what the mail step reads later.
    JComboBox destinee=KOuterPage.getComboBoxPool().getKComboBox();
    mailPanel.add("Center", destinee);
    DataField fld_destinee=mailPanel.tmp("fld_destinee");
    mailPanel.addFacet(destinee, fld_destinee, KVisualDocument.fmt_ANY35(), "history_email_recievers");
    dlg.addSelectionComponent(mailPanel);
    KEndOfTransactionDialogDisplayer.showKEndOfTransaction(dlg);
    // The check boxes and this option are read only after showKEndOfTransaction returns; options 1
    // and 4 are acted on at the end of apply.
    int option=dlg.getOption();

    Operation op=ev.getFinalAction();
    if(op.getID()==276 || op.getID()==259 || op.getID()==273 || op.getID()==278)
    {
      // For IDs 276, 259, 273 and 278 the barcode returned by the server is copied into IDE.BAR; a
      // null result dataset leaves the field unchanged.
      DataSet result=ev.getServerEvent().getDataSet();
      if(result!=null)
      {
        asysad.ds("IDE").de("BAR").tryToSetContent (result.de("BAR").getContent());
        // Called after the copy so that the server's value becomes the field's original content.
        asysad.ds("IDE").de("BAR").changeOriginalContent();
      }
    }
    // Copies the instance id from the server result for these nine operation IDs. This runs before
    // the whole-SAD print, which sends IID as its instanceId key.
    if( op.getID()==275   || op.getID()==276   || op.getID()==259   ||
        op.getID()==273   || op.getID()==278   || op.getID()==283   ||
        op.getID()==271   || op.getID()==324 || op.getID()==280)
    {
      DataSet result=ev.getServerEvent().getDataSet();
      if(result!=null)
        asysad.de("IID").tryToSetContent(result.de("IID").getContent());
    }

    // An assessed declaration is called Paid once a receipt number is present, otherwise Assessed;
    // with no flag set the status stays empty.
    String stat="";
    if(assessed)
    {
      if(!"".equals(asysad.ds("IDE").ds("RCP").de("NBR").getString("").trim()))
        stat=lng("Paid");
      else
        stat=lng("Assessed");
    }
    else
    if(registeredOrSelected)
      stat=lng("Registered");
    else
    if(stored)
      stat=lng("Stored");

    vd.setTitle(asysad.getDescription() +" - "+stat);

    if(printAssessment.isSelected())
    {
        // Reads the server result again. A null result, or one without an ERR field, throws
        // NullPointerException inside the try and is handled by the catch below.
        DataSet result = ev.getServerEvent().getDataSet();
        int dlgId = JasperPrintingToolClient.startPrintDialog();
        try
        {
          // ERR holding "EMPTY" shows the not-assessed error. Any other ERR value just closes the
          // print dialog without printing.
          if ("EMPTY".equals(result.de("ERR").getContentString()))
          {
             KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
                lng("ERROR: Declaration was not assessed"), "ERROR printing Assessment  Notice", KOptionPane.ERROR_MESSAGE);
          }
          JasperPrintingToolClient.endPrintDialog(dlgId);
        }
        catch (NullPointerException ex)
        {
           // no error field: the assessment notice PDF is expected in the result
           if(result != null && result.de("PDF") != null && result.de("PDF").getContent() != null)
           {
             // The PDF field holds compressed bytes that showZippedPDFPrint displays; the print
             // dialog is closed afterwards on this path too.
             byte[] resultPDF = (byte[]) result.de("PDF").getContent();
             JasperPrintingToolClient.showZippedPDFPrint(resultPDF);
             JasperPrintingToolClient.endPrintDialog(dlgId);
           }
           else
           {
              // Reached when the result is null or has no PDF content; the print dialog is closed
              // after the error is shown.
              KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
                 lng("ERROR: Problem occured during the Assessment Notice print creation, please contact your administrator."),
                 "ERROR printing Assessment  Notice", KOptionPane.ERROR_MESSAGE);
              JasperPrintingToolClient.endPrintDialog(dlgId);
           }
        }
    }
    if(printAttachedDocuments.isSelected())
    {
      // Printing of the attached documents is left to whatever handles kernel event 1049 on this
      // document.
      asysad.fire(new KernelEvent(asysad,1049));
    }

    if(printWholeSAD.isSelected())
    {
      BinderShortcut sadBinderShortcut = DesktopMain.getBinderShortcut("un.asybrk B_asysad");
      sadBinderShortcut.getBinderName();
      // The keys are taken from the clone returned by clone, and instanceId is set to IID, which
      // the server result may have just updated above.
      DataSet keysForPrint = (DataSet)(asysad.getKeys().clone());
      keysForPrint.de("instanceId").tryToSetContent(asysad.de("IID").getContent());
    // The request carries the keys under segment KEY and the document language as LNG.
    DataSet keyToSend = new DataSet();
    keyToSend.seg("KEY").copyFrom(keysForPrint);
    keyToSend.add("LNG").tryToSetContent(asysad.de("LNG").getContent());

    byte[] result = null;
    byte[] result2 = null;
    int dlgId = -1;
    try
    {
      ServerEvent te = null;
      dlgId = JasperPrintingToolClient.startPrintDialog();
        // Server event 8682 is sent through the binder and shortcut of the document's parent
        // shortcut, and its answer carries the print data.
        te = ConnectionToServer.getConnection().applyEvent(
                                      asysad.getParentShortcut().getBinderName(),
                                      asysad.getParentShortcut().getShortcutId(),
                                      new ServerEvent(keyToSend, 8682));
      // A reply with no destination closes the print dialog and prints nothing.
      if(te.getDestination() != null)
      {
        DataSet print = null;
       DocumentRead_Item item = (DocumentRead_Item)((DataSet)te.getSource()).getContent();
        // An item of type 3 closes the print dialog without reading any print data.
        if (item.getType() != 3)
        {
          print = item.getDataSet();

          if(print != null)
          {
            // PDF2 is read only when PDF1 exists, and may be absent. A missing PDF1 closes the print
            // dialog and shows nothing.
            if(print.de("PDF1") == null)
            {
              JasperPrintingToolClient.endPrintDialog(dlgId);
            }
            else
            {
              result = (byte[]) print.de("PDF1").getContent();
              if(print.de("PDF2") != null)
                result2 = (byte[]) print.de("PDF2").getContent();
              JasperPrintingToolClient.endPrintDialog(dlgId);
              boolean onePdf=false, twoPdf=false;
              File temp = null, temp2 = null ;
              // A temporary file is written for each of PDF1 and PDF2 that the print holds. An
              // empty array writes no file.
              if(result != null)
              {
                onePdf=false;
                try
                {
                  // Only a non-empty array creates a temporary file; onePdf is set before the
                  // write, so it is already true if the write then fails.
                  if(result != null && result.length > 0)
                  {
                    temp = File.createTempFile("PDF", ".pdf");
                    onePdf = true;
                    try (OutputStream out = new FileOutputStream(temp))
                    {
                      out.write(result);
                    }
                  }
                }
                catch(IOException io_exp)
                {
                  // On a write failure the partly written file is deleted and temp is cleared.
                  if(temp != null)
                  {
                    temp.delete();
                    temp = null;
                  }
                }
              }
              if(result2 != null)
              {
                twoPdf=false;
                try
                {
                  if(result2 != null && result2.length > 0)
                  {
                    temp2 = File.createTempFile("PDF_2", ".pdf");
                    twoPdf = true;
                    try (OutputStream out = new FileOutputStream(temp2))
                    {
                      out.write(result2);
                    }
                  }
                }
                catch(IOException io_exp)
                {
                  if(temp2 != null)
                  {
                    temp2.delete();
                    temp2 = null;
                  }
                }
              }

              try
              {
                // Each written file is opened through OSBrowser with its file URL; any exception
                // thrown while opening is swallowed.
                if(onePdf)
                {
                  OSBrowser.displayURL(temp.toURI().toURL().toString());
                }
                if(twoPdf)
                {
                  OSBrowser.displayURL(temp2.toURI().toURL().toString());
                }
              }
              catch(Exception e1){};
            }
          }
        }
        else
        {
          JasperPrintingToolClient.endPrintDialog(dlgId);
        }
      }
      else
      {
        JasperPrintingToolClient.endPrintDialog(dlgId);
      }
    }
    catch(ServerTemporaryOutException e1)
    {
      // Server failures are printed to standard error and the print dialog is closed; the rest of
      // apply still runs.
      e1.printStackTrace();
      JasperPrintingToolClient.endPrintDialog(dlgId);
    }
      catch(RemoteException e1)
      {
        e1.printStackTrace();
        JasperPrintingToolClient.endPrintDialog(dlgId);
    }
  }
    if(sendTo.isSelected())
    {
       // Sends a mail to the address typed in the dialog combo, with localized "Subject" and
       // "Body" texts. When the server event is a CommitedServerEvent, it is passed along with the
       // attachment.
       SendMailEvent sme=new SendMailEvent(asysad);
       sme.addTo(fld_destinee.getString(""));
       sme.setSubject(lng("Subject"));
       sme.setContent(lng("Body"));
       if (ev.getServerEvent() instanceof CommitedServerEvent)
       {
          sme.addAttachment(asysad, (CommitedServerEvent)(ev.getServerEvent()));
       }
       else
       {
          sme.addAttachment(asysad);
       }
       asysad.fire(sme);
    }
    // Option 4 after operation 276 starts a "New" operation on a D_asysad, before the document may
    // be closed at the end.
    if ((option==4) &&
        (ev.getFinalAction().getID() == 276))
    {
       asysad.fire(new StartOperationEvent(asysad,D_asysad.class.getName(), "New"));
    }
        // When the server result holds a non-null BZE value, it is copied as INSTANCE_ID into a
        // key set used to start "Print" on a D_cashDeclIn.
        DataSet accResult = ev.getServerEvent().getDataSet();
        DataField accField = accResult != null ? accResult.de("BZE") : null;
        if(accField!=null && accField.getContent()!=null)
        {
          DataSet accKey = new DataSet("keys");
          accKey.add("INSTANCE_ID").copyFrom(accField);
          asysad.fire(new StartOperationEvent(asysad, D_cashDeclIn.class.getName(), "Print", accKey));
        }
        // After IDs 271, 280 and 324, a "keys" dataset in the server result starts "System
        // Retrieve" on the inspection document; a missing result or missing keys skip this.
        if ((ev.getFinalAction().getID() == 271) || (ev.getFinalAction().getID() == 280) || (ev.getFinalAction().getID() == 324))
        {
          DataSet result=ev.getServerEvent().getDataSet();
          DataSet doc_keys=result != null ? result.ds("keys") : null;
          if (doc_keys!=null)
              asysad.fire(new StartOperationEvent(asysad,"un.broker.inspact.D_InspAct", "System Retrieve", doc_keys));
        }
        if ((ev.getFinalAction().getID() == 276) ||
            (ev.getFinalAction().getID() == 259))
        {
          // For IDs 276 and 259 a mail always goes to the logged-in user. Its subject carries the
          // registration serial and number for 276, or the assessment serial and number for 259.
          SendMailEvent sme=new SendMailEvent(asysad);
          sme.addTo(DesktopMain.getUserName());
          String subject = null;
          if(ev.getFinalAction().getID() == 276)
          {
            subject=lng("Declaration registration:")+" "+asysad.ds("IDE").ds("REG").de("SER").getString("")+
                                                         " "+asysad.ds("IDE").ds("REG").de("NBR").getString("");
          }
          else
          {
            subject=lng("Declaration assessment:")+" "+asysad.ds("IDE").ds("AST").de("SER").getString("")+
                    " "+asysad.ds("IDE").ds("AST").de("NBR").getString("");
          }
          sme.setSubject(subject);
          String content = null;
          if(ev.getFinalAction().getID() == 276)
          {
            content = lng("Declaration registered - see attached.");
          }
          else
          {
            content = lng("Declaration assessment - see attached.");
          }
          sme.setContent(content);
          if (ev.getServerEvent() instanceof CommitedServerEvent)
          {
             sme.addAttachment(asysad, (CommitedServerEvent)(ev.getServerEvent()));
          }
          else
          {
             sme.addAttachment(asysad);
          }
          asysad.fire(sme);
        }
        // Options 1 and 4 close the document last, after every print, mail and follow-up operation
        // above has been fired.
        if (option == 1 || option == 4)
        {
          asysad.fire(new DoCloseEvent(ev.getDocument()));
        }
      }

  /**
   * Looks up the localized text for the given key in the un.asybrk message set; every user-visible
   * caption in apply passes through here.
   */
  private static String lng(String property)
  {
    return IntlObj.createMessage("un.asybrk", property);
  }

}
