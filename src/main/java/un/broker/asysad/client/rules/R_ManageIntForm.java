/*
 * Decides whether the "Previous document" and "Previous doc" forms are shown, then disables a
 * fixed set of TEM fields. The decision uses the items' procedure codes, the declarant code and
 * four comma-separated configuration lists. A form is shown when some item's procedure matches its
 * list, unless the declarant is excluded or, for declarants in the STP list, the item's transport
 * link is STP.
 */
package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VF_ATT;
import un.broker.asysad.client.VF_Int;
import un.globalConfig.util.GlobalConfigUtilities;

public class R_ManageIntForm extends Rule{
	private transient D_asysad doc;
	private transient VD_asysad vd;
			
	public R_ManageIntForm(D_asysad doc, VD_asysad vd){
		this.doc = doc;
		this.vd = vd;
	}
	
	public void apply(KernelEvent e) {
		
		boolean visibleATT = false;
		
		boolean visiblePrvDocs = false;
		
		String procPrvDocOut_ = GlobalConfigUtilities.getProperty(".asysad.ListPrvDocOut");
		String procATTOut_ = GlobalConfigUtilities.getProperty(".asysad.ListATTOut");
		String exclDeclarants_ = GlobalConfigUtilities.getProperty(".asysad.ListDeclarantNoPrvDoc");
		String declarantsUsedSTP_ = GlobalConfigUtilities.getProperty(".asysad.ListDeclarantUsedSTP");
		
		String[] procPrvDocOut = null;
		String[] procATTOut = null;
		String[] exclDeclarants = null;
		String[] declarantsUsedSTP = null;
		
		// Each list is comma-separated. A missing value or one shorter than 4 characters becomes
		// the single entry "xxxx", which keeps substring(2, 4) valid below. Spaces around the
		// commas of the procedure lists are dropped, and a shorter entry matches no procedure.
		if (procPrvDocOut_ != null && !"".equals(procPrvDocOut_) && procPrvDocOut_.length() >= 4) {
			procPrvDocOut = procPrvDocOut_.trim().split("\\s*,\\s*");
		} else {
			procPrvDocOut = new String[] {"xxxx"};   
		}
		
		if (procATTOut_ != null && !"".equals(procATTOut_) && procATTOut_.length() >= 4) {
			procATTOut = procATTOut_.trim().split("\\s*,\\s*");
		} else {
			procATTOut = new String[] {"xxxx"};   
		}
		
		if (exclDeclarants_ != null && !"".equals(exclDeclarants_) && exclDeclarants_.length() >= 4) {
			exclDeclarants = exclDeclarants_.split(",");
		} else {
			exclDeclarants = new String[] {"xxxx"};   
		}
		
		if (declarantsUsedSTP_ != null && !"".equals(declarantsUsedSTP_) && declarantsUsedSTP_.length() >= 4) {
			declarantsUsedSTP = declarantsUsedSTP_.split(",");
		} else {
			declarantsUsedSTP = new String[] {"xxxx"};   
		}
		
		KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");
		KNumberedSubDocument itm  = null;
		
		   for (int i=0; i< itm_sds.countDocuments(); i++) {
			   itm = itm_sds.at(i+1);
			   // A four-character procedure is cut to its last two characters, which are compared
			   // with the last two characters of each list entry. For example, "4071" becomes "71"
			   // and matches the entry "4071" but not "4000". A procedure of another length
			   // matches only if it is itself two characters.
			   String proc = itm.ds("normal").ds("TAR").ds("PRC").de("EXT").getString("");
			   if(proc.length()==4)
				   proc = proc.substring(2, 4);
			   for(int p=0; p<procPrvDocOut.length; p++){ 
				   if( procPrvDocOut[p].length() >= 4 && proc.equals(procPrvDocOut[p].substring(2, 4)))
					   visiblePrvDocs=true;
			   }
			   
			   for(int p=0; p<procATTOut.length; p++){ 
				   if( procATTOut[p].length() >= 4 && proc.equals(procATTOut[p].substring(2, 4)))
					   visibleATT=true;
			   }
			   
			   // The declarant lists are split on bare commas, so an entry must equal DEC COD
			   // exactly, spaces included. An excluded declarant resets both flags after each
			   // item's matching, so with at least one item both forms end hidden.
			   for(int p=0; p<exclDeclarants.length; p++){
				   if(doc.ds("DEC").de("COD").getString("").equals(exclDeclarants[p])){
					   visiblePrvDocs=false;
					   visibleATT=false;
				   }
			   }
			   
			   String tpt = itm.ds("normal").ds("LNK").de("TPT").getString("");
			   
			   // The STP reset applies per item. A later item whose procedure matches can set the
			   // flags true again, so the result depends on item order.
			   for(int p=0; p<declarantsUsedSTP.length; p++){
				   if(doc.ds("DEC").de("COD").getString("").equals(declarantsUsedSTP[p]) && ("STP".equals(tpt))){
					   visiblePrvDocs=false;
					   visibleATT=false;
				   }
			   }
		   }
		   
		   // Forms are looked up by their translated title, and their visibility is set only when
		   // they exist. With no items both flags stay false and both forms are hidden.
		   VF_Int vf_Int= (VF_Int)vd.getForm(lng("Previous document"));
		   if(vf_Int!=null){			  
			   vd.setFormVisible(lng("Previous document"), visiblePrvDocs);
		   }
		   
		   VF_ATT vf_ATT= (VF_ATT)vd.getForm(lng("Previous doc"));
		   if(vf_ATT!=null){			  
			   vd.setFormVisible(lng("Previous doc"), visibleATT);
		   }
		   
		   // The fields are disabled on every call, whatever the visibility result.
		   disablefields();			
		
	}

	public static String lng( String property ){
		return so.i18n.IntlObj.createMessage( "un.asybrk", property );
	}
	
	/**
	 * Dezactiveaza campurile de suta si suta reprezentare
	 */
	private void disablefields(){
		 doc.ds("TEM").de("NB1").setEnabled(false);
		 doc.ds("TEM").de("NB2").setEnabled(false);
		 doc.ds("TEM").de("NETI").setEnabled(false);
		 doc.ds("TEM").de("NETR").setEnabled(false);
		 doc.ds("TEM").de("NBRR").setEnabled(false);
		 doc.ds("TEM").de("NBRI").setEnabled(false);
		 doc.ds("TEM").de("QTYR").setEnabled(false);
		 doc.ds("TEM").de("QTYI").setEnabled(false);
		 doc.ds("TEM").de("CTY").setEnabled(false);
	}
}
