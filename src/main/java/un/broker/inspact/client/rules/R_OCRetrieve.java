/*
 * Reloads the declaration behind an inspection act when the act is retrieved and refreshes the
 * act's copy of it. apply reads the declaration through middle event 2576 using the act's four
 * registration keys. When selectivity is switched on for the declaration's flow, it works out
 * TMP/FLG, which R_EndOfTransaction checks before closing the act. It then locks the act, computes
 * revenue or refund amounts for system and selectivity retrievals, and copies declaration fields
 * in. getSADFlow maps the declaration's type and procedure to a flow number.
 */
package un.broker.inspact.client.rules;

import java.util.Date;
import java.util.Iterator;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.HTVerifier;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.rules.DocumentRead_Item;
import so.swing.KOptionPane;

import un.broker.asysad.DS_Sections;
import un.broker.inspact.C_InspAct;
import un.broker.inspact.D_InspAct;
import un.globalConfig.util.GlobalConfigUtilities;

public class R_OCRetrieve extends Rule implements C_InspAct
{

	/**
	 * The inspection act whose keys are read and whose declaration fields are refreshed.
	 */
	private D_InspAct doc;
	
	/** Rule used to load the declaration data when an inspection act is retrieved. */
	public R_OCRetrieve(D_InspAct doc)
	{
		this.doc=doc;
	}

	public void apply(KernelEvent e)
	{		
		// Only the three retrieve operations are handled; New is checked by R_ChkKeys.
		if(!this.doc.getOperationClassName().equals("Retrieve") && 
            !this.doc.getOperationClassName().equals("System Retrieve") &&
		    !this.doc.getOperationClassName().equals("Selectivity Retrieve")) return;

		// The request holds only the four keys, in the same layout that R_ChkKeys sends.
		DataSet source = new DataSet();
		DataSet ide = source.seg("IDE");
		DataSet cuo = ide.seg("CUO");
		cuo.add("COD");
		DataSet sad = source.seg("SAD");
		DataSet reg = sad.seg("REG");
		reg.add("SER");
		reg.add("NBR");
		reg.add("DAT");


        // get the data
		source.ds("SAD").ds("REG").de("SER").tryToSetContent(doc.ds("SAD").ds("REG").de("SER").getContent());
		source.ds("SAD").ds("REG").de("NBR").tryToSetContent(doc.ds("SAD").ds("REG").de("NBR").getContent());
		source.ds("SAD").ds("REG").de("DAT").tryToSetContent(doc.ds("SAD").ds("REG").de("DAT").getContent());
		source.ds("IDE").ds("CUO").de("COD").tryToSetContent(doc.ds("IDE").ds("CUO").de("COD").getContent());

		TransactionEvent te = doc.applyMiddleEvent(2576, source);
		DataSet dest = te.getResult();

		// A missing result or a missing item ends the rule without a message.
		if (dest == null)
			return;    

        DocumentRead_Item item = (DocumentRead_Item)dest.getContent();
        if (item == null){
            return;
        }
	
        //check we have a declaration
        if(item.getDataSet() == null){
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
						lng("Declaration no longer exists. Inspection act will now be closed"));
            return;
        }

        DataSet result = item.getDataSet().ds("normal");

        // if selectivity is configured for the declaration's flow
        HTVerifier verifier = HTVerifier.HTVerifierFactory.getCurrentFactory().getVerifier(doc);
        // Flow 1 is governed by Client.IScd and flow 0 by Client.EScd; flow -1 matches neither, so
        // TMP/FLG is left untouched.
        if (
                ((getSADFlow(result,verifier) == 1) &&
                (GlobalConfigUtilities.getProperty(doc, "Client.IScd").equals("true"))) ||
                ((getSADFlow(result,verifier) == 0) &&
                (GlobalConfigUtilities.getProperty(doc, "Client.EScd").equals("true")))
                )
        {
            // The flag stays true only if there is no assessment number and there is either no SEC
            // part or at least one section, each with FLG true; for example, three sections with
            // one FLG false give false.
            boolean bSadToBeReRouted = true;
            // if an Assessment Note was issued
            if( !(result.ds("IDE").ds("AST").de("NBR").getString("").equals(""))){
                bSadToBeReRouted = false;
            }
            KNumberedSubDataSet sec_ = (KNumberedSubDataSet) result.ds("SEC");
            if(sec_ != null){
                //if there are no sections
                if(sec_.countDocuments() == 0)
                {
                    bSadToBeReRouted = false;
                }
                //check whether all sections are finished
                for(int i=1; i <= sec_.countDocuments(); i++)
                {
                    DS_Sections sec = (DS_Sections)sec_.at(i);
                    if(sec.de("FLG").getBoolean() == false){
                        bSadToBeReRouted = false;
                    }
                }
            }
            doc.ds("TMP").de("FLG").tryToSetContent(bSadToBeReRouted);
        }

        // Lock the the document

        if(doc.ds("SAD").de("LCK").getString("").trim().equals("0")){
            boolean lockSuccessful = true;
      
            if(lockSuccessful){
                doc.ds("SAD").de("LCK").setString("1");
            }
            else{
                KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
						lng("Declaration could not be locked. Inspection act will now be closed"));
            }
        }

		//In system retrieve or selectivity retrieve
        if(this.doc.getOperationClassName().equals("System Retrieve") ||
            this.doc.getOperationClassName().equals("Selectivity Retrieve")){
            double totTax1 = 0d;
            double totTax2 = 0d;
            // Buffers for calculating refunds or amounts payable
            double curTotTax = result.ds("FIN").ds("AMT").de("DTY").getDouble(0d);
            if( curTotTax != 0d){
                totTax2 = curTotTax;
            }
            double prvTotTax = result.ds("PRV").de("DTY").getDouble(0d);
            if(prvTotTax != 0d){
                totTax1 = prvTotTax;
            }

            if(prvTotTax != 0d){
                if (  totTax2 > totTax1 ) {
                   this.doc.ds("SAD").ds("AMT").de("REV").tryToSetContent(  totTax2 - totTax1 );
                }
                if(  totTax1 >  totTax2){
                   this.doc.ds("SAD").ds("AMT").de("RFD").tryToSetContent(  totTax2 - totTax1 );
                }
            }
            else{
                this.doc.ds("SAD").ds("AMT").de("REV").tryToSetContent(0d);
            }
        }

        //Set SAD information
        doc.ds("SAD").ds("DEC").de("COD").tryToSetContent(result.ds("DEC").de("COD").getContent());
        doc.ds("SAD").ds("DEC").ds("REF").de("YEA").tryToSetContent(result.ds("DEC").ds("REF").de("YER").getContent());
        doc.ds("SAD").ds("DEC").ds("REF").de("NBR").tryToSetContent(result.ds("DEC").ds("REF").de("NBR").getContent());
        doc.ds("SAD").ds("AST").de("SER").tryToSetContent(result.ds("IDE").ds("AST").de("SER").getContent());
        doc.ds("SAD").ds("AST").de("NBR").tryToSetContent(result.ds("IDE").ds("AST").de("NBR").getContent());
        doc.ds("SAD").ds("AST").de("DAT").tryToSetContent(result.ds("IDE").ds("AST").de("DAT").getContent());

        // The model is the type followed by the procedure; only the procedure part is trimmed
        // here.
        String mod=result.ds("IDE").ds("TYP").de("SAD").getString("")+
            result.ds("IDE").ds("TYP").de("PRC").getString().trim();
        doc.ds("SAD").de("MOD").tryToSetContent(mod);
        doc.ds("SAD").de("ITM").tryToSetContent(result.ds("PTY").ds("NBR").de("ITM").getContent());
   }

    //get the declaration flow
  public int getSADFlow(DataSet sad, HTVerifier verifier) {

	  // Returns 0 when UN_MOD_TAB gives MOD_FLW "0" for the declaration's type and procedure, 1
	  // for "1", and -1 for any other value or when no row matches. Type and procedure come
	  // straight from IDE/TYP, so no model string needs splitting.
	  String modTab = "UN_MOD_TAB";
    String flow = "";
	String fld_cod = sad.ds("IDE").ds("TYP").de("SAD").getString("");
	String fld_gpc = sad.ds("IDE").ds("TYP").de("PRC").getString("");

    // A null verifier is replaced by one obtained for the declaration data set itself, which must
    // then be a Document or the cast fails.
    if(verifier == null){
        verifier =
    	    HTVerifier.HTVerifierFactory.getCurrentFactory().getVerifier((Document)sad);
    }

    // The lookup date is the declaration's own PTY/WDE, not the act's WDE.
    Date now = (Date)sad.ds("PTY").de("WDE").getContent();

	Iterator it = verifier.find(modTab, now,
				   "MOD_FLW", new String[] {
				   "MOD_COD", "CP1_COD"},
				   new Object[] {
				   fld_cod, fld_gpc});
       if (it.hasNext()) {
        String flw = (String) it.next();
       if (flw.equals("0")) {
         flow = "E";
		 if (it != null)
				verifier.closeIterator(it);

         return 0;
       }
       else if (flw.equals("1")) {
         flow = "I";
		  if (it != null)
				verifier.closeIterator(it);
         return 1;
       }
       else {
         flow = "";
		 if (it != null)
				verifier.closeIterator(it);

         return -1;
     }
    }
	if (it != null)
		verifier.closeIterator(it);
    return -1;
}
	private static String lng(String property)
	{
		// Passes the English phrase with the un.asybrk group to IntlObj.createMessage and returns
		// the text it produces.
		return IntlObj.createMessage("un.asybrk",property);
	}
}
