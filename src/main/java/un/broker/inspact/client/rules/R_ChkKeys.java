/*
 * Checks the registration keys typed into a new inspection act and fills the act from the
 * declaration those keys point to. apply first refreshes the flow field. Then, for the New
 * operation only, it clears the declaration fields whenever any of the four keys is blank. With
 * all keys present it sends them to two middle events in turn: 2574 must find no existing act, and
 * 2576 must find the declaration. On success the act is locked, its keys are disabled and the
 * declaration fields are copied in, with getSADFlow turning the resulting model into a flow
 * number.
 */
package un.broker.inspact.client.rules;

import java.util.Date;
import java.util.Iterator;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.HTVerifier;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.MessageDestination;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.rules.DocumentRead_Item;
import so.swing.KOptionPane;

import un.broker.inspact.C_InspAct;
import un.broker.inspact.D_InspAct;

public class R_ChkKeys extends Rule implements C_InspAct
{
	/**
	 * The inspection act that apply, resetSadData and getSADFlow all read from and write into.
	 */
	private transient D_InspAct doc;
	
	/** Rule used to check the keys of the declaration an inspection act is created for. */
	public R_ChkKeys(D_InspAct doc)
	{
		this.doc=doc;
	}

	public void apply(KernelEvent e)
	{
		

        // This runs before the operation check, so the flow is recomputed from the current model
        // on every event, not only for New.
        this.doc.ds("SAD").de("FLW").tryToSetContent(getSADFlow(doc));

      


		// The four key fields form the destination passed to setError below, so both error
		// messages are reported against these keys.
		MessageDestination md = getList(new MessageDestination[] {
			doc.ds("IDE").ds("CUO").de("COD"),doc.ds("SAD").ds("REG").de("SER"),
			doc.ds("SAD").ds("REG").de("NBR"),doc.ds("SAD").ds("REG").de("DAT")
			});

		// Only a new act is checked here; the retrieve operations are handled by R_OCRetrieve.
		if (!this.doc.getOperationClassName().equals("New")) return;

		// A blank key means the act points at no declaration, so data copied by an earlier lookup
		// is cleared and no server call is made. The other three keys are checked the same way.
		if (doc.ds("IDE").ds("CUO").de("COD").getString("").trim().equals("")) {
			this.resetSadData();
			return;
		}
		if (doc.ds("SAD").ds("REG").de("SER").getString("").trim().equals("")) {
            this.resetSadData();
			return;
		}
		if (doc.ds("SAD").ds("REG").de("NBR").getString("").trim().equals("")) {
            this.resetSadData();
			return;
		}
		if (doc.ds("SAD").ds("REG").de("DAT").getString("").trim().equals("")) {
            this.resetSadData();
			return;
		}

		// The request holds only the four keys, laid out as IDE/CUO/COD and SAD/REG/SER, NBR, DAT,
		// and receives their current values from the act.
		DataSet source = new DataSet();
		DataSet ide = source.seg("IDE");
		DataSet cuo = ide.seg("CUO");
		cuo.add("COD");
		DataSet sad = source.seg("SAD");
		DataSet reg = sad.seg("REG");
		reg.add("SER");
		reg.add("NBR");
		reg.add("DAT");

		source.ds("SAD").ds("REG").de("SER").tryToSetContent(doc.ds("SAD").ds("REG").de("SER").getContent());
		source.ds("SAD").ds("REG").de("NBR").tryToSetContent(doc.ds("SAD").ds("REG").de("NBR").getContent());
		source.ds("SAD").ds("REG").de("DAT").tryToSetContent(doc.ds("SAD").ds("REG").de("DAT").getContent());
		source.ds("IDE").ds("CUO").de("COD").tryToSetContent(doc.ds("IDE").ds("CUO").de("COD").getContent());

		// A null result or a null item from event 2574 ends the rule silently and leaves the act's
		// fields as they are.
		TransactionEvent te = doc.applyMiddleEvent(2574, source);
		DataSet dest = te.getResult();

		if (dest == null)
			return;

		DocumentRead_Item item = (DocumentRead_Item)dest.getContent();
		if (item == null)
			return;

		// Check if inspection act already exists
		DataSet keys = item.getDataSet();
		// A non-null data set means an act already exists for these keys, so this one is rejected
		// and its declaration fields are cleared.
		if (keys != null)
		{			
			this.setError(md,this.lng("Inspection act already created for this declaration"),KernelEventConstants.DATA_VERIFY);
            this.resetSadData();
			return;
		}

		// The same keys go to event 2576, whose item carries the declaration itself; R_OCRetrieve
		// reads declarations the same way.
		te = doc.applyMiddleEvent(2576, source);
		dest = te.getResult();

		if (dest == null){
			return;
		}

		item = (DocumentRead_Item)dest.getContent();
		if (item == null)
			return;

		// No data set means no declaration matches the keys.
		if (item.getDataSet() == null)
		{
            // we will not create an inspection act for a Declaration that does not exist
            if(this.doc.getOperationClassName().equals("New")){
                this.setError(md,this.lng("Declaration does not exist"),KernelEventConstants.DATA_VERIFY);
                this.resetSadData();
            }
		}
		else
		{
            // Every declaration value below is read from its normal part.
            DataSet result = item.getDataSet().ds("normal");

            // Lock the the document
            if(doc.ds("SAD").de("LCK").getString("").trim().equals("0")){
                boolean lockSuccessful = true;
      
                if(lockSuccessful){
                    doc.ds("SAD").de("LCK").setString("1");

                    doc.ds("SAD").ds("REG").de("SER").setEnabled(false);
                    doc.ds("SAD").ds("REG").de("NBR").setEnabled(false);
                    doc.ds("SAD").ds("REG").de("DAT").setEnabled(false);
                    doc.ds("IDE").ds("CUO").de("COD").setEnabled(false);
                }
                else{
                    KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
						lng("Declaration could not be locked. Inspection act will now be closed"));
                }
            }
		    
            // Copies the declaration code and reference and the assessment serial, number and
            // date; the declaration's YER field feeds the act's YEA.
            doc.ds("SAD").ds("DEC").de("COD").tryToSetContent(result.ds("DEC").de("COD").getContent());
		    doc.ds("SAD").ds("DEC").ds("REF").de("YEA").tryToSetContent(result.ds("DEC").ds("REF").de("YER").getContent());
		    doc.ds("SAD").ds("DEC").ds("REF").de("NBR").tryToSetContent(result.ds("DEC").ds("REF").de("NBR").getContent());
		    doc.ds("SAD").ds("AST").de("SER").tryToSetContent(result.ds("IDE").ds("AST").de("SER").getContent());
		    doc.ds("SAD").ds("AST").de("NBR").tryToSetContent(result.ds("IDE").ds("AST").de("NBR").getContent());
		    doc.ds("SAD").ds("AST").de("DAT").tryToSetContent(result.ds("IDE").ds("AST").de("DAT").getContent());

		    // The model is the trimmed type with the trimmed procedure appended, e.g. type "AB"
		    // and procedure "4" give "AB4"; getSADFlow later splits it again at its last
		    // character.
		    String mod=result.ds("IDE").ds("TYP").de("SAD").getString().trim()+
		    	result.ds("IDE").ds("TYP").de("PRC").getString().trim();
		    doc.ds("SAD").de("MOD").tryToSetContent(mod);
		    // The flow set on entry was read from the previous model; it follows this one.
		    this.doc.ds("SAD").de("FLW").tryToSetContent(getSADFlow(doc));
		    doc.ds("SAD").de("ITM").tryToSetContent(result.ds("PTY").ds("NBR").de("ITM").getContent());
        }
	}

    /**
     * Clears every field filled from a declaration, plus the revenue and refund amounts. Dates,
     * item count and amounts get null; text fields get "". The flow follows the cleared model (-1).
     */
    private void resetSadData(){
        doc.ds("SAD").ds("DEC").de("COD").tryToSetContent("");
        doc.ds("SAD").ds("DEC").ds("REF").de("YEA").tryToSetContent(null);
        doc.ds("SAD").ds("DEC").ds("REF").de("NBR").tryToSetContent("");
        doc.ds("SAD").ds("AST").de("SER").tryToSetContent("");
        doc.ds("SAD").ds("AST").de("NBR").tryToSetContent("");
        doc.ds("SAD").ds("AST").de("DAT").tryToSetContent(null);
        doc.ds("SAD").de("MOD").tryToSetContent("");
        doc.ds("SAD").de("FLW").tryToSetContent(getSADFlow(doc));
		doc.ds("SAD").de("ITM").tryToSetContent(null);
        doc.ds("SAD").ds("AMT").de("REV").tryToSetContent(null);
		doc.ds("SAD").ds("AMT").de("RFD").tryToSetContent(null);
    }

    //get the declaration flow
  public int getSADFlow(D_InspAct doc) {

	  // Maps the act's model to a flow: 0 when the model table's MOD_FLW is "0", 1 when it is "1",
	  // and -1 for an empty model, no matching row or any other value.
	  String modTab = "UN_MOD_TAB";
    String flow = "";
	String model = doc.ds("SAD").de("MOD").getString().trim();
	if (model.length() == 0)
		return -1;
    // The last character is the procedure code and the rest is the model code, so "AB4" yields
    // "AB" and "4"; a one-character model gives an empty model code.
    String fld_cod = model.substring(0, model.length() - 1).trim();
	String fld_gpc = model.substring(model.length() - 1).trim();

    HTVerifier verifier =
       HTVerifier.HTVerifierFactory.getCurrentFactory().getVerifier(doc);

    // The table lookup is made as of the document's WDE date.
    Date now = (Date)doc.de("WDE").getContent();

	// Reads MOD_FLW from UN_MOD_TAB for rows matching both codes; only the first row returned is
	// used.
	Iterator it = verifier.find(modTab, now,
				   "MOD_FLW", new String[] {
				   "MOD_COD", "CP1_COD"},
				   new Object[] {
				   fld_cod, fld_gpc});
       // Each return path closes the iterator before returning.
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
