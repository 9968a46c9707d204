/*
 * Checks package totals on the document. apply compares the declared PTY/NBR/PCK total with the
 * sum of each item's PCK/NBR count. On a mismatch it sets an error on the total field and consumes
 * the event; if the total is empty or matches, it moves on to checkLoadingList. That loading-list
 * check runs only when the flow is not -1 and isSADValid finds that the first item's extended
 * procedure maps to action code "08" in UN_CPR_TAB. A failed check shows an error dialog and
 * consumes the event.
 */
package un.broker.asysad.client.rules;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;

import so.i18n.IntlObj;
import so.kernel.client.ClientHTVerifier;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.HTVerifier;
import so.kernel.core.KDocument;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.SubDataSet;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;
import un.broker.asysad.sadUtil;

public class R_Total_Pack extends Rule{
    /**
     * Created on first use by getLoadingListManager and reused by later calls on this rule.
     */
    private LoadingListManager loadingListManager = null;
    
    public void apply(KernelEvent e){
        D_asysad sad = (D_asysad)e.getSource();
        int flow = sadUtil.getSADFlow(sad);
        String totPck = sad.ds("PTY").ds("NBR").de("PCK").getString("");
        
        if("".equals(totPck)){
            checkLoadingList(sad, flow, e);
            return;
        }
        
        // The total must parse as a number; non-numeric text makes the Double constructor throw
        // NumberFormatException.
        double totPkg = (new Double(totPck)).doubleValue();
        
        KNumberedSubDataSet itm_sds = (KNumberedSubDataSet)sad.ds("ITM");
        double tempTot = 0;
        
        // Items are numbered from 1 to countDocuments inclusive.
        for(int j = 1; j <= itm_sds.countDocuments(); j++){
            DataSet itm = itm_sds.getDocument(j);
            
            // A null or empty item count counts as "0".
            String itm_pck_nb = (itm.ds("PCK").de("NBR").getContent() != null && !itm.ds("PCK").de("NBR").getContent().equals("")) ? itm.ds("PCK").de("NBR").getContent().toString(): "0";
            // The sum is built with BigDecimal from decimal strings, which avoids binary rounding:
            // items of 0.1 and 0.2 sum to exactly 0.3, not 0.30000000000000004.
            tempTot = (new BigDecimal(((new Double(tempTot)).toString()))).add(new BigDecimal(itm_pck_nb)).doubleValue();
        }
        
        // Compared as doubles, so the values must be exactly equal. A total of 10 with item counts
        // 4 and 6 passes.
        if(totPkg != tempTot){
            setError(sad.ds("PTY").ds("NBR").de("PCK"),
                               lng("Total no. of packages should be equal to the sum of the item packages"), e);
            e.consume();
        }else{
            checkLoadingList(sad, flow, e); 
        }
    }
    
    private void checkLoadingList(D_asysad sad, int flow, KernelEvent e){
        String errorMsg = null;
        
        // A flow of -1 skips the loading-list cross-check entirely.
        if(flow != -1 && isSADValid(sad) ){
            KNumberedSubDataSet sds = (KNumberedSubDataSet)sad.ds("LDL");
            LoadingListManager.BusinessCheckResult result = getLoadingListManager().crossCheckLoadingListInfo(sds, sad);
            // Only NO_PACKAGE_OR_WEIGHT_MATCH blocks the event; any other result lets it proceed.
            if(result == LoadingListManager.BusinessCheckResult.NO_PACKAGE_OR_WEIGHT_MATCH){
                errorMsg = lng("Total packages and/or weight on the loading list does not match that of the SAD");
                KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), errorMsg, lng("Error"), KOptionPane.ERROR_MESSAGE);
                e.consume();
            }
            
        }
    }
    
    private boolean isSADValid(KDocument sad){
        String cprTab = "UN_CPR_TAB";
            String reqAct = "";
                                 
            SubDataSet items = (SubDataSet)sad.ds("ITM");
            DataSet allDataSet = items.ds("all");
	        // Takes the first element of the items' "all" set; nextElement throws
	        // NoSuchElementException if that enumeration is empty.
	        DataSet firstItem = (DataSet)allDataSet.elements().nextElement();
            DataField d = firstItem.ds("TAR").ds("PRC").de("EXT");
            String extPrc = d.getString("").trim();
            
            if("".equals(extPrc)){
                return false;
            }
	    	String cprCod = "";
            // Only a four-character code is looked up, keyed on its first two characters ("4000"
            // gives "40"); codes of any other length return false.
            if(extPrc.length() == 4) {		        
		  		cprCod = extPrc.substring(0,2);
		  		HTVerifier verifier = ClientHTVerifier.getHTVerifier(sad);
		  		// Searches UN_CPR_TAB, as of the PTY/WDE date, for ACT_COD values whose CPR_COD
		  		// equals the key; only the first match is used.
		  		Iterator<?> it = verifier.find( cprTab, (Date) sad.ds("PTY").de("WDE").getContent(), "ACT_COD", "CPR_COD",  cprCod);
		  		if(it.hasNext()) {
	                String actCod = (String)it.next();
	                	if (actCod != null) {
		                    reqAct = actCod;
	                    }
		  		}
                    // Closes the iterator through the verifier once the first value has been read.
                    if (it != null) {
                        verifier.closeIterator(it);
                    }

                    // Only action code "08" enables the loading-list check.
                    return "08".equals(reqAct);
		  		} else {
	         		return false;
		  		}
    
        }
    
    private LoadingListManager getLoadingListManager(){
        if(loadingListManager == null){
            loadingListManager = new LoadingListManager();
        }
        
        return loadingListManager;
    }
    
    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
