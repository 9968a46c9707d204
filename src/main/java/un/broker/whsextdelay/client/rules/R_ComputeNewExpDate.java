/*
 * Adds an extension delay, in days, to a declaration's expiry date and stores the result as the
 * new expiry date. The delay comes from DLY/EXT and the date from DEC/EXP/DAT, which is read and
 * written as dd/MM/yyyy in UTC. The result goes to DEC/EXP/NDA. A delay of "0" or empty, or a date
 * that cannot be parsed, leaves NDA unchanged.
 */
package un.broker.whsextdelay.client.rules;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.whsextdelay.C_WhsExtDelay;
import un.broker.whsextdelay.D_WhsExtDelay;

public class R_ComputeNewExpDate extends Rule implements C_WhsExtDelay{

	D_WhsExtDelay doc;
	public R_ComputeNewExpDate(D_WhsExtDelay doc) {
		this.doc = doc;
	}
	
	public void apply(KernelEvent e) {
		String newDelay_ = doc.ds("DLY").de("EXT").getString("0");
		if ("0".equals(newDelay_) || "".equals(newDelay_)){
			return;
		}
		
		// extension delay in days, converted to milliseconds
		int newDelay = new Integer(newDelay_).intValue();
		// The cast makes the multiplication use long arithmetic: 30 days gives 2,592,000,000 ms,
		// which is beyond the int range.
		long nbOfMs = (long)newDelay*24L*3600L*1000L;
		
		String expDate_ = doc.ds("DEC").ds("EXP").de("DAT").getString("");
		
		DateFormat formatter; 
		Date expDate = null;
		formatter = new SimpleDateFormat("dd/MM/yyyy");
		// Days are added as 24-hour blocks, which are whole days only in a zone without daylight saving.
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		try{
			expDate = formatter.parse(expDate_);
		}catch (Exception exc){
			
		}
		// An empty or malformed DAT makes the parse throw, so expDate stays null and nothing is
		// written.
		if (expDate == null) {
			return;
		}
		Date newExpDate = new Date(expDate.getTime() + nbOfMs);
		doc.ds("DEC").ds("EXP").de("NDA").tryToSetContent(formatter.format(newExpDate));
	}
}
