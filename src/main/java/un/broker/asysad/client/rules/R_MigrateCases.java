/*
 * Fills in default item data on retrieved declarations whose registration date falls before the
 * configured migration date Client.AW.MIGRATE_DATE. Both dates are cut to the day by a dd/MM/yyyy
 * format before they are compared. For each earlier declaration the scanned-invoice form is hidden
 * and SUPL is disabled. Each item with a non-blank HS code NB1 then gets its description DS3,
 * marks MK1 and package count NBR set wherever they are empty.
 */
package un.broker.asysad.client.rules;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import so.i18n.IntlObj;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.util.DebugOutput;
import so.util.calendar.DateValue;

import un.broker.asysad.C_asysad;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.globalConfig.util.GlobalConfigUtilities;

public class R_MigrateCases extends Rule implements C_asysad{
	
	private transient D_asysad doc;
	private transient VD_asysad vd;

    public R_MigrateCases(VD_asysad vd, D_asysad doc) {
    	this.doc = doc;
    	this.vd = vd;
    }
    
    
    
    /**
     * Fills in missing item data of declarations registered before the migration date
     */
    public void apply(KernelEvent e) {
    	String migrateDateString = GlobalConfigUtilities.getProperty("Client.AW.MIGRATE_DATE");
		DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
		String regDateString = formatter.format(new DateValue((new Date()).getTime()));
    	Date regDate;
    	Date migrateDate;
		// The configured date is parsed here first, so a missing or malformed migration date ends
		// the rule before anything is touched; today's date, parsed alongside it, is replaced
		// below by the registration date.
		try{
			regDate = formatter.parse(regDateString);
			migrateDate = formatter.parse(migrateDateString);
		}
		catch(Exception ex){
			return;
		}
    	
		//for retrieved declarations registered before the migration date
    	if(doc.getOperationClassName().equals("Retrieve")){
    		KNumberedSubDataSet itm_sds = null;
    		KNumberedSubDocument itm = null;
    		doc.fire(new KernelEvent(new Boolean(false), 10030));
    		if(doc.ds("IDE").ds("REG")==null || doc.ds("IDE").ds("REG").de("DAT").getContent()==null)
    			return;
    		
    		// Formatting and parsing back drops the time of day, so a declaration registered at
    		// 14:20 on the migration day becomes midnight of that day, which is not before the
    		// migration date, and it is left unchanged.
    		regDateString = formatter.format(new DateValue(((Date) doc.ds("IDE").ds("REG").de("DAT").getContent()).getTime()));
    		try{
    			migrateDate = formatter.parse(migrateDateString);
    			regDate = formatter.parse(regDateString);
    		}
    		catch(Exception ex){
    			DebugOutput.print("Err parsing migrate date");
    		}
    		if(!regDate.before(migrateDate))
    			return;
    		
    		itm_sds = (KNumberedSubDataSet) doc.ds("ITM");
    		vd.setFormVisible(lng("Scanned Invoice(s) "), false);
    		doc.ds("SUPL").setEnabled(false);
    		for(int i=0;i<itm_sds.countDocuments();i++){
    			// Sub-documents are numbered from 1, so index i reads item i+1.
    			itm = itm_sds.at(i+1);
    			
    			if(itm.ds("TAR").ds("HSC").de("NB1").getContent()!=null 
    				&& !itm.ds("TAR").ds("HSC").de("NB1").getContentString().trim().equals("")){
    				
	    			// isEmpty does not trim, so a DS3 that holds only spaces is kept rather than
	    			// copied from DSC.
	    			if(isEmpty(itm.ds("normal").ds("GDS").de("DS3").getContentString())){
	    				itm.ds("normal").ds("GDS").de("DS3").tryToSetContent(itm.ds("normal").ds("GDS").de("DSC").getContentString());
	    			}
	    			
	    			if(isEmpty(itm.ds("normal").ds("PCK").ds("MRK").de("MK1").getContentString())){
	    				itm.ds("normal").ds("PCK").ds("MRK").de("MK1").tryToSetContent("Migrated without Marks");
	    			}
	    			
	    			if(isEmpty(itm.ds("normal").ds("PCK").de("NBR").getContentString())){
	    				itm.ds("normal").ds("PCK").de("NBR").tryToSetContent(0);
	    			}
    			
    			}
    		}
    		
    	}
	}
    public boolean isEmpty(String s){
    	return (s == null || s.length()==0);    	
    }
    
 
	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
    
}
