/*
 * Reacts to a finished server operation and reports the outcome of a direct
 * assessment/registration to the user. apply ignores every operation except ID 281. It reads the
 * "RES" segment of the server result and either shows a translated error or builds a multi-line
 * reference message and a coloured lane label for a KEndOfTransactionDialog. When the result
 * carries per-administration "OAS" lanes, updateComment rewrites the label as an HTML table. When
 * selectivity comes after assessment, the dialog also offers an assessment-notice print, which
 * uses the PDF returned by the server.
 */
package un.broker.asysad.client.rules;

import java.awt.Color;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.KEndOfTransactionDialog;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.OperationDoneEvent;
import so.swing.KOptionPane;

import un.kernel.client.KEndOfTransactionDialogDisplayer;
import un.kernel.util.AWError;
import un.kernel.util.JasperPrintingToolClient;

/**
 * Shows the result returned by the server after a direct assessment/registration of a SAD
 */
public class R_AssessRegisterDirect extends Rule implements AWError {

    private transient DataSet sad = null;

    /**
     * Expects the event to be an OperationDoneEvent, because the cast fails for any other event
     * type. Everything the method shows is read from the server event's DataSet, mostly from its
     * "RES" segment.
     */
    public void apply(KernelEvent e) {

        OperationDoneEvent ev = (OperationDoneEvent)e;

        // only the direct assess/register operation is handled by this rule
        int op = ev.getFinalAction().getID();

        if( op != 281 ){
            return;
        }

        DataSet result = ev.getServerEvent().getDataSet();
        // A non-zero "error" value means the server rejected the operation, so no references are
        // shown.
        int errNbr = result.ds("RES").de(("error")).getInt();

        if (errNbr != 0){
            // Server error codes start at 1000, so code 1000 reads index 0 of genErrorFromServer
            // and 1005 reads index 5. A code outside the array's range throws
            // ArrayIndexOutOfBoundsException.
            String errStr = AWError.genErrorFromServer[errNbr-1000];
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
                                          lng(errStr));
        }
        else {
            // Exactly 30 spaces, the widest padding any reference label can take.
            String spaces = "                              ";

            StringBuffer decRef = new StringBuffer(lng("Declarant ref.:") +" ");
            // Pads the translated label so that it plus its trailing space is 30 characters. For
            // example "Declarant ref.:" is 15 characters, plus one space is 16, so 14 spaces are
            // appended. A translation longer than 29 characters makes substring throw. The
            // returned buffer is decRef itself, because append returns the same object.
            StringBuffer decRefStr = decRef.append(spaces.substring(0,30-decRef.length()));

            StringBuffer cusRef = new StringBuffer(lng("Customs ref.:") +" ");
            // Pads to 29 characters instead of 30. For example "Customs ref.:" plus a space is 14
            // characters, 30 − 15 leaves 15 spaces, and the total is 29.
            StringBuffer cusRefStr = cusRef.append(spaces.substring(0,30-(cusRef.length()+1)));

            StringBuffer assRef = new StringBuffer(lng("Assessment ref.:") +" ");
            // Pads to 27 characters. For example "Assessment ref.:" plus a space is 17 characters,
            // 30 − 20 leaves 10 spaces, and the total is 27.
            StringBuffer assRefStr = assRef.append(spaces.substring(0,30-(assRef.length()+3)));

            // A missing registration or assessment date leaves its string empty, so the message
            // line ends with a blank instead of a date.
            Date regDat = (Date) result.ds("RES").de(("RDT")).getContent();
            String strRegDat = "";
            DateFormat   formatter = new SimpleDateFormat("dd/MM/yyyy");
            if (regDat!=null){
                strRegDat = formatter.format(regDat);
            }
            Date assDat = (Date) result.ds("RES").de(("ADT")).getContent();
            String strAssDat = "";

            if (assDat!=null){
                strAssDat = formatter.format(assDat);
            }

            System.out.println("New ");
            JLabel labelInfo = new JLabel();
            labelInfo.setOpaque(true);
            // This flag picks one of two branches. When it is false, the lane is known now and is
            // shown from "colour". When it is true, only an "ASSESSED" label is shown and a print
            // option is offered.
            boolean selectivityAfterAssessment = result.ds("RES").de("SelectivityAfterAssessment").getBoolean();
            String oasComment = "";
            if(!selectivityAfterAssessment){
                // Colour codes are compared as trimmed strings "0" to "3". Any other code in this
                // branch leaves msg null and the label blank.
                String colour = (result.ds("RES").de(("colour")).getString("")).trim();
                String msg = null;
                // An empty assessment serial "ASE" means the declaration was only selected, so the
                // message has no assessment line. Otherwise the message adds the assessment
                // reference and date.
                if ("".equals(result.ds("RES").de(("ASE")).getString(""))){
                    if (result.ds("COL_INF") != null) {
                        DataSet resPty = result.ds("COL_INF").ds("PTY");
                        if(resPty!=null&&resPty.ds("COL")!=null) {
                            // OAS holds the per-administration lane list that updateComment
                            // renders. It stays empty unless COL_INF, PTY and COL are all present.
                            oasComment = resPty.ds("COL").de("OAS").getString("");
                            if(resPty.ds("COL").de("OAS")!=null){
                            }
                        }
                    }
                    // Mapping without an assessment reference: 0 gives a green standby/green/blue
                    // label, 1 blue, 2 yellow and 3 red, each with a text colour chosen to stay
                    // readable on that background.
                    if ("0".equals(colour)){
                        msg = lng("Declaration is selected")   + "\n" +
                              decRefStr + result.ds("RES").de(("UYR")).getContent() + " " + result.ds("RES").de(("UDC")).getString("").trim() + " " +result.ds("RES").de(("UNB")).getString("").trim() + "\n" +
                              cusRefStr + result.ds("RES").de(("RSE")).getString("").trim() + " " + result.ds("RES").de(("RNB")).getString("").trim() + " " + strRegDat;
                        labelInfo.setText("  " + lng("STANDBY, GREEN OR BLUE LANE") + "  ");
                        labelInfo.setBackground(Color.green);
                        labelInfo.setForeground(Color.black);
                    }
                    else if ("1".equals(colour)){
                        msg = lng("Declaration is selected")   + "\n" +
                              decRefStr + result.ds("RES").de(("UYR")).getContent() + " " + result.ds("RES").de(("UDC")).getString("").trim() + " " +result.ds("RES").de(("UNB")).getString("").trim() + "\n" +
                              cusRefStr + result.ds("RES").de(("RSE")).getString("").trim() + " " + result.ds("RES").de(("RNB")).getString("").trim()+ " " + strRegDat ;
                        labelInfo.setText("  " + lng("BLUE LANE") + "  ");
                        labelInfo.setBackground(Color.blue);
                        labelInfo.setForeground(Color.white);
                    }
                    else if ("2".equals(colour)){
                        msg = lng("Declaration is selected")   + "\n" +
                              decRefStr + result.ds("RES").de(("UYR")).getContent() + " " + result.ds("RES").de(("UDC")).getString("").trim() + " " +result.ds("RES").de(("UNB")).getString("").trim() + "\n" +
                              cusRefStr + result.ds("RES").de(("RSE")).getString("").trim() + " " + result.ds("RES").de(("RNB")).getString("").trim()+ " " + strRegDat ;
                        labelInfo.setText("  " + lng("YELLOW LANE") + "  ");
                        labelInfo.setBackground(Color.yellow);
                        labelInfo.setForeground(Color.black);
                    }
                    else if ("3".equals(colour)){
                        msg = lng("Declaration is selected")   + "\n" +
                              decRefStr + result.ds("RES").de(("UYR")).getContent() + " " + result.ds("RES").de(("UDC")).getString("").trim() + " " +result.ds("RES").de(("UNB")).getString("").trim() + "\n" +
                              cusRefStr + result.ds("RES").de(("RSE")).getString("").trim() + " " + result.ds("RES").de(("RNB")).getString("").trim()+ " " + strRegDat ;
                        labelInfo.setText("  " + lng("RED LANE") + "  ");
                        labelInfo.setBackground(Color.red);
                        labelInfo.setForeground(Color.white);
                    }
                }
                else {
                    // With an assessment reference, 1 keeps the blue label with "Declaration is
                    // selected", 0 gives green with "Assessment is done.", and every other code
                    // falls to the grey "ASSESSED" label.
                    if ("1".equals(colour)){
                        msg = lng("Declaration is selected")   + "\n" +
                              decRefStr + result.ds("RES").de(("UYR")).getContent() + " " + result.ds("RES").de(("UDC")).getString("").trim() + " " +result.ds("RES").de(("UNB")).getString("").trim() + "\n" +
                              cusRefStr + result.ds("RES").de(("RSE")).getString("").trim() + " " + result.ds("RES").de(("RNB")).getString("").trim()+ " " + strRegDat + "\n" +
                              assRefStr + result.ds("RES").de(("ASE")).getString("").trim() + " " + result.ds("RES").de(("ANB")).getString("").trim()+ " " + strAssDat ;
                        labelInfo.setText("  " + lng("BLUE LANE") + "  ");
                        labelInfo.setBackground(Color.blue);
                        labelInfo.setForeground(Color.white);
                    }
                    else if ("0".equals(colour)){
                        msg = lng("Assessment is done.")   + "\n" +
                              decRefStr + result.ds("RES").de(("UYR")).getContent() + " " + result.ds("RES").de(("UDC")).getString("").trim() + " " +result.ds("RES").de(("UNB")).getString("").trim() + "\n" +
                              cusRefStr + result.ds("RES").de(("RSE")).getString("").trim() + " " + result.ds("RES").de(("RNB")).getString("").trim()+ " " + strRegDat + "\n" +
                              assRefStr + result.ds("RES").de(("ASE")).getString("").trim() + " " + result.ds("RES").de(("ANB")).getString("").trim()+ " " + strAssDat ;
                        labelInfo.setText("  " + lng("GREEN LANE") + "  ");
                        labelInfo.setBackground(Color.GREEN);
                        labelInfo.setForeground (Color.BLACK);

                    }
                    else {
                        msg = lng("Assessment is done.")   + "\n" +
                              decRefStr + result.ds("RES").de(("UYR")).getContent() + " " + result.ds("RES").de(("UDC")).getString("").trim() + " " +result.ds("RES").de(("UNB")).getString("").trim() + "\n" +
                              cusRefStr + result.ds("RES").de(("RSE")).getString("").trim() + " " + result.ds("RES").de(("RNB")).getString("").trim()+ " " + strRegDat + "\n" +
                              assRefStr + result.ds("RES").de(("ASE")).getString("").trim() + " " + result.ds("RES").de(("ANB")).getString("").trim()+ " " + strAssDat ;
                        labelInfo.setText("  " + lng("ASSESSED") + "  ");
                        labelInfo.setBackground(Color.LIGHT_GRAY);
                        labelInfo.setForeground (Color.WHITE);

                    }
                }

                // updateComment must run after the lane colours are set, because it reads the
                // label's foreground and text to build the HTML header.
                if(oasComment.length() != 0 )
                    updateComment(oasComment, labelInfo);
                // The label is passed as a component so its colours and HTML show inside the
                // dialog under the message.
                KEndOfTransactionDialog dlg= new KEndOfTransactionDialog(DesktopMain.sharedInstance(),
                                                                         msg,
                                                                         labelInfo);
                dlg.show();
            }
            else if (selectivityAfterAssessment){
                // This message is always the full three-line form with the assessment reference,
                // whatever the colour code.
                String msg = lng("Assessment is done.") + "\n" +
                        decRefStr + result.ds("RES").de(("UYR")).getContent() + " " + result.ds("RES").de(("UDC")).getString("").trim() + " " +result.ds("RES").de(("UNB")).getString("").trim() + "\n" +
                        cusRefStr + result.ds("RES").de(("RSE")).getString("").trim() + " " + result.ds("RES").de(("RNB")).getString("").trim()+ " " + strRegDat + "\n" +
                        assRefStr + result.ds("RES").de(("ASE")).getString("").trim() + " " + result.ds("RES").de(("ANB")).getString("").trim()+ " " + strAssDat ;
                labelInfo.setText("  " + lng("ASSESSED") + "  ");
                labelInfo.setBackground(Color.lightGray);
                labelInfo.setForeground(Color.white);
                KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance() , msg, labelInfo);
                JCheckBox printAssessment = new JCheckBox(lng("Print S.A.D Assessment notice"));
                // The checkbox is added before the dialog is shown, so its state can be read once
                // the dialog returns.
                dlg.addSelectionComponent(printAssessment);
                printAssessment.isSelected();
                KEndOfTransactionDialogDisplayer.showKEndOfTransaction(dlg);
                // The print path runs only if the user ticked the box while the dialog was open.
                if(printAssessment.isSelected()) {
                    // The print dialog opened here is closed through endPrintDialog whether a PDF
                    // is shown or not.
                    int dlgId = JasperPrintingToolClient.startPrintDialog();

                    try{
                        // An "ERR" value of "EMPTY" at the top level of the result shows an error
                        // instead of a notice. In that case the print dialog is closed without
                        // showing a PDF.
                        if ("EMPTY".equals(result.de("ERR").getContentString()))
                            KOptionPane.showMessageDialog(DesktopMain.sharedInstance() , lng("ERROR: Declaration was not assessed"), "ERROR printing Assessment  Notice" ,JOptionPane.ERROR_MESSAGE);
                        JasperPrintingToolClient.endPrintDialog(dlgId);
                    }catch(NullPointerException ex){
                        // Reached when reading "ERR" throws a NullPointerException. The top-level
                        // "PDF" element then decides between showing the zipped notice and
                        // reporting a print-creation problem.
                        if (result != null && result.de("PDF") != null && result.de("PDF").getContent() != null){
                            byte[] resultPDF = (byte[])result.de("PDF").getContent() ;
                            JasperPrintingToolClient.showZippedPDFPrint(resultPDF);
                            JasperPrintingToolClient.endPrintDialog(dlgId);
                        }
                        else{
                            // problem happens during the print creation
                            KOptionPane.showMessageDialog(DesktopMain.sharedInstance() , lng("ERROR: Problem occured during the Assessment Notice print creation, please contact your administrator."), "ERROR printing Assessment  Notice" ,JOptionPane.ERROR_MESSAGE);
                            JasperPrintingToolClient.endPrintDialog(dlgId);
                        }
                    }
                }

            }
        }

    }

    /**
     * Rebuilds the label as HTML. The existing lane text becomes a bold header, followed by one
     * coloured table row per administration taken from a semicolon-separated list such as
     * "ADM1;Red;ADM2;Blue".
     */
    public static void updateComment(String oasComment, JLabel labelInfo)
    {
        // Compares by reference with Color.white, which is the same constant as Color.WHITE. So
        // the header is white on the blue, red and grey labels and black otherwise.
        String col = (labelInfo.getForeground() == Color.white) ? "white" : "black";
        String msg2 = "<html>\n <font size=+1 color="+ col + "> <b>"+labelInfo.getText() +"</b></font> <BR> <BR> \n";
        StringTokenizer st = new StringTokenizer(oasComment, ";");
        msg2 += " <table WIDTH=\"100%\" >\n";
        while (st.hasMoreTokens()) {
            String adm = st.nextToken().toUpperCase();
            // Tokens are consumed in administration/colour pairs. An odd token count makes this
            // nextToken throw NoSuchElementException.
            String color = (st.nextToken()).toUpperCase();
            // Only Red, Yellow and Blue, in any letter case, produce a row. Any other colour adds
            // nothing for that administration.
            if(color.equalsIgnoreCase("Red")){
                msg2 +=  "<tr bgcolor=\"#ff0000\"><td><font color=white><b>" + lng(adm) +"&nbsp;&nbsp;"  + lng("RED LANE") + "</font> </b></td></tr>";
            }
            if(color.equalsIgnoreCase("Yellow")){
                msg2 += "<tr bgcolor=\"#FFFF00\"><td><font color=black><b>" +lng(adm) +"&nbsp;&nbsp;"  + lng("YELLOW LANE") + "</font> </b></td></tr>";
            }
            if(color.equalsIgnoreCase("Blue")){
                msg2 +=  "<tr bgcolor=\"rgb(0, 0, 255)\"><td><font color=white><b>" + lng(adm) + "&nbsp;&nbsp;" + lng("BLUE LANE") + "</font> </b></td></tr>";
            }
        }

        msg2 += "</table>\n</html>\n";
        // Setting HTML text makes the JLabel render the table in place of the plain lane text set
        // earlier.
        labelInfo.setText(msg2);

    }

    /**
     * All user-visible strings, including administration codes from OAS, are looked up in the
     * un.asybrk message resource.
     */
    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk",property);
    }

}
