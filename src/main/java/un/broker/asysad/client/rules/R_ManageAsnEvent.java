/*
 * On focus of a VF_Asn form, refreshes display-only fields of the assessment part of a D_asysad
 * document. It sets the company code and name chosen by the trade flow, a not-yet-assessed banner,
 * and the wording for the payment or refund situation. It also fills the tax descriptions of the
 * AST ITX and GTX GLT rows from the UN_TAX_TAB table, read through the document's HTVerifier at
 * the WDE date and in the description column picked by PTY CLN.
 */
package un.broker.asysad.client.rules;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import so.i18n.IntlObj;
import so.kernel.client.ClientHTVerifier;
import so.kernel.client.VisualForm;
import so.kernel.core.HTVerifier;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.client.GUIFormGainFocusEvent;

import un.broker.asysad.DS_AstTax;
import un.broker.asysad.DS_Gtx;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VF_Asn;

public class R_ManageAsnEvent extends Rule {
	
	private transient String toBePaid;
	private transient D_asysad doc;
	private VD_asysad vd;
	/**
	 * Row holders reused by the two description loops; each pass overwrites them.
	 */
	private DS_AstTax ast;
	private DS_Gtx gtx;

	public R_ManageAsnEvent(){
		//do nothing
	}
	
	public R_ManageAsnEvent(D_asysad doc, VD_asysad vd){
		this.doc = doc;
		this.vd = vd;
	}
	
	/*******************************************************************************
	  * accepts one <code>GUIFormGainFocusEvent</code> event
	*************************************************************************** */                              
	public void apply(KernelEvent e) {

	String taxTab = "UN_TAX_TAB";
	
	// Only GUIFormGainFocusEvent is expected here, and any other event type makes this cast throw
	// ClassCastException. The document is then taken from the event, replacing the one given to
	// the constructor.
	GUIFormGainFocusEvent ev = (GUIFormGainFocusEvent)e;
	 doc = (D_asysad)ev.getSource();
	
		if ( doc==null)
			return;
	
		if(doc.getTransaction() == null)
			return;
		
		VisualForm vf = ev.getForm();
		
		if(vf instanceof VF_Asn){
			KNumberedSubDataSet ast_itx = (KNumberedSubDataSet) doc.ds("AST").ds("ITX");
			KNumberedSubDataSet glo_sds = (KNumberedSubDataSet)doc.ds("GTX").ds("GLT");
			
			// FLW is trimmed before comparing: "E" takes the company from CMP EXP, "I" takes it
			// from CMP CON, and any other value, empty included, blanks both fields.
			if ("E".equals( doc.ds("PTY").de("FLW").getString("").trim())){
				doc.ds("AST").de("CMP").copyFrom( doc.ds("CMP").ds("EXP").de("COD"));
				doc.ds("AST").de("NAM").copyFrom( doc.ds("CMP").ds("EXP").de("NAM"));
			}else if ("I".equals( doc.ds("PTY").de("FLW").getString("").trim())){
				doc.ds("AST").de("CMP").copyFrom( doc.ds("CMP").ds("CON").de("COD"));
				doc.ds("AST").de("NAM").copyFrom( doc.ds("CMP").ds("CON").de("NAM"));
			}else{
				doc.ds("AST").de("CMP").setString("");
				doc.ds("AST").de("NAM").setString("");
			}
			
			if( doc.ds("IDE").ds("AST").de("NBR").getString("").trim().equals("")){
				doc.ds("LBL").de("AST").setString(lng("**** DECLARATION NOT YET ASSESSED ****"));
				doc.ds("LBL").de("AST").changeOriginalContent();
			}
			
			
			// The situation label follows the amount TBP and the receipt number. An empty TBP
			// blanks it, a leading "-" gives the refund wording and anything else gives the
			// payment wording, each in the past form once RCP NBR is filled. For example, TBP
			// "-150.00" with no receipt number gives "to be refunded: ".
			if("".equals( doc.ds("FIN").ds("AMT").de("TBP").getString("").trim()) ){
				doc.ds("AST").de("SIT").setString("");
				doc.ds("AST").de("SIT").changeOriginalContent();
			}else if ( doc.ds("FIN").ds("AMT").de("TBP").getString("").trim().length()>=1 && "-".equals( doc.ds("FIN").ds("AMT").de("TBP").getString("").substring(0, 1))){
				if("".equals( doc.ds("IDE").ds("RCP").de("NBR").getString(""))){
					doc.ds("AST").de("SIT").setString(lng("to be refunded:") + " ");
					doc.ds("AST").de("SIT").changeOriginalContent();
				}else{
					doc.ds("AST").de("SIT").setString(lng("refunded:") + " ");
					doc.ds("AST").de("SIT").changeOriginalContent();
				}
			}else{
				if("".equals( doc.ds("IDE").ds("RCP").de("NBR").getString(""))){
					doc.ds("AST").de("SIT").setString(lng("to be paid:") + " ");
				}else{
					doc.ds("AST").de("SIT").setString(lng("paid:") + " ");	
				}
				doc.ds("AST").de("SIT").changeOriginalContent();
			}
			
			// CLN picks the description column: 0 reads TAX_DSC, 1 reads TAX_DSC2 and 2 reads
			// TAX_DSC3.
			int index = doc.ds("PTY").de("CLN").getInt(0);

			String index_ = index==0?"":(index+1)+"";
			
			Date wde = (Date) doc.ds("PTY").de("WDE").getContent();
			
			// Without a WDE date the lookup uses the current time.
			if(wde == null)
				wde = Calendar.getInstance().getTime();
			
			// Rows are numbered from 1. A row's DSC is overwritten only when the lookup on its
			// trimmed COD yields a value; otherwise the old description stays. The iterator is
			// closed after each row.
			for(int i=1;i<=ast_itx.countDocuments();i++){
				ast = (DS_AstTax) ast_itx.at(i);
				HTVerifier verifier = ClientHTVerifier.getHTVerifier(doc);
				Iterator it = verifier.find(taxTab, wde, "TAX_DSC"+index_, "TAX_COD", ast.de("COD").getString("").trim());
				String tax_dsc;
					if(it.hasNext()){
						tax_dsc = (String)it.next();
						ast.de("DSC").setString(tax_dsc);
					}
				if(it != null)
					verifier.closeIterator(it);
			}
			
			for(int i=1;i<=glo_sds.countDocuments();i++){
				gtx = (DS_Gtx) glo_sds.at(i);
				HTVerifier verifier = ClientHTVerifier.getHTVerifier(doc);
				Iterator it = verifier.find(taxTab, wde, "TAX_DSC"+index_, "TAX_COD", gtx.de("COD").getString("").trim());
				String dsc;
					if(it.hasNext()){
						dsc = (String)it.next();
						gtx.de("DSC").setString(dsc);
					}
				if(it != null)
					verifier.closeIterator(it);
			}
			
			}
	}

	private static String lng( String property ){
		return so.i18n.IntlObj.createMessage( "un.asybrk", property );
	}
}
