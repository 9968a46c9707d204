/*
 * Builds a set of declaration item keys (year, office, declarant, reference number, item,
 * administration, date) and, when a document is about to be sent for operation 264, starts the
 * "un.asybrk B_Criteria_nonGCF" operation with those keys. The keys come from the document picked
 * in a finder on the prepare-to-send path, or from the rule's own D_AdmItmSel for any other event.
 * The operation name is chosen by matching the colour description against localized colour names.
 */
package un.broker.admitmsel.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.PrepareDocumentToSendEvent;
import so.kernel.core.events.StartOperationEvent;

import un.broker.admitmsel.C_AdmItmSel;
import un.broker.admitmsel.D_AdmItmSel;

public class R_ViewCriteria extends Rule implements C_AdmItmSel{

	public R_ViewCriteria() {
    	super();
    }
    
    /**
	 * @see so.kernel.core.Rule#apply(so.kernel.core.KernelEvent)
	 */
	public void apply(KernelEvent ev) {
		final String OP_VIEW_RED = lng("View criteria (red)");
        final String OP_VIEW_YELLOW = lng("View criteria (yellow)");
        final String OP_VIEW_BLUE = lng("View criteria (blue)");
        final String OP_VIEW_GREEN = lng("View criteria (green)");

        // This fallback name is not localized, unlike the four colour names above.
        final String OP_VIEW_CRITERIA = "View";
        
        System.out.println(" traitement du view criuteria cote selectite des autres administartion ");
        
        DataSet source = null;
        PrepareDocumentToSendEvent prepareDocumentEvent = null;

        //Event fired before sending the document: only the display operation is handled
        if(ev instanceof PrepareDocumentToSendEvent)
        {
            prepareDocumentEvent = (PrepareDocumentToSendEvent)ev;
            int operationID = prepareDocumentEvent.getOperation().getID();
            // Any other operation returns here, before any data is read.
            if(operationID != 264)
                return;
            
        	System.out.println(" cas 1 ");
            Object finderSelectedDocument = prepareDocumentEvent.getFinderSelectedDocument();
            // The finder selection is cast straight to DataSet, so a selection of another type
            // throws ClassCastException.
            source = ((DataSet) finderSelectedDocument);
        }
        //Event fired from the document itself
        else
        {
        	System.out.println(" cas 2 ");
        	// For every non-prepare event, the event source must be a D_AdmItmSel, or the cast
        	// fails.
        	D_AdmItmSel doc = (D_AdmItmSel)ev.getSource();
        	source = doc;
        }
        
        //get keys
        final DataSet keys = new DataSet("keys");
        keys.add("YER");
        // SAD/YEA is stored under the key name YER, not YEA.
        keys.de("YER").copyFrom(source.ds("SAD").de("YEA"));
        
        keys.add("CUO");
        keys.de("CUO").copyFrom(source.ds("SAD").de("CUO"));
        
        keys.add("DEC");
        keys.de("DEC").copyFrom(source.ds("SAD").de("DEC"));
        System.out.println(" sad dec "+ (source.ds("SAD").de("DEC").getString("")));
        
        keys.add("NBR");
        keys.de("NBR").copyFrom(source.ds("SAD").de("NBR"));
        System.out.println(" sad nbr "+ (source.ds("SAD").de("NBR").getString("")));
        
        keys.add("ITM");
        // ITM and ADM are read from the top level of the source, while the other keys come from
        // the SAD sub-dataset.
        keys.de("ITM").copyFrom(source.de("ITM"));
        
        keys.add("ADM");
        keys.de("ADM").copyFrom(source.de("ADM"));
        
        keys.add("DAT");
        keys.de("DAT").copyFrom(source.ds("SAD").de("DAT"));
        
        
        
        // Only the prepare-to-send path starts an operation, and prepareDocumentEvent is non-null
        // here because the first branch assigned it.
        if(ev instanceof PrepareDocumentToSendEvent){
            String op = "";
            // The trimmed PTY/COL/DSC is compared with translations, so the match depends on the
            // active locale. For example, "Red " trims to "Red", equals lng("Red") in English and
            // selects OP_VIEW_RED, while any unmatched description gives "View".
            if(source.ds("PTY").ds("COL").de("DSC").getString("").trim().equals(lng("Red")))
                op = OP_VIEW_RED;
            else if(source.ds("PTY").ds("COL").de("DSC").getString("").trim().equals(lng("Blue")))
                op = OP_VIEW_BLUE;
            else if(source.ds("PTY").ds("COL").de("DSC").getString("").trim().equals(lng("Yellow")))
                op = OP_VIEW_YELLOW;
            else if(source.ds("PTY").ds("COL").de("DSC").getString("").trim().equals(lng("Green")))
                op = OP_VIEW_GREEN;
            else
                op = OP_VIEW_CRITERIA;
            
            // The new operation is fired on the document carried by the event, with the chosen
            // name and the key set built above.
            prepareDocumentEvent.getDocument().fire(new StartOperationEvent("un.asybrk B_Criteria_nonGCF", prepareDocumentEvent.getDocument(), op, keys));
        }
 
	}
	
	 /**
     * Returns an internationalized message corresponding to the key
     *
     * @param key Key of the desired property
     */
    private static String lng(String key)
        {
            return IntlObj.createMessage( "un.asybrk", key);
        }

}
