/*
 * Adjusts which operation events a D_asysad document allows as the user moves between forms and
 * pages, and keeps the selected tab in step with PTY PAG. Form focus and events 1025 or 1027
 * recompute the allowed events from the item count and a configured item limit. In
 * three-items-per-page mode they also use the kind of page shown. Page focus records the tab as
 * PAG, and later focus changes restore it.
 */
package un.broker.asysad.client.rules;

import so.kernel.client.DesktopMain;
import so.kernel.client.VisualForm;
import so.kernel.client.VisualPage;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;
import so.kernel.core.events.client.GUIFormGainFocusEvent;
import so.kernel.core.events.client.GUIPageGainFocusEvent;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VF_ValItm;
import un.broker.asysad.client.VF_asysad;
import un.broker.asysad.client.VP_Gsg;
import un.broker.asysad.client.VP_Itm;
import un.broker.asysad.client.VP_ValItm;
import un.globalConfig.util.GlobalConfigUtilities;

public class R_ManageItmVisualEvents extends Rule {
	private D_asysad doc;
	private VD_asysad vd;
	private boolean is3ItemsPage=false;

	public R_ManageItmVisualEvents() {
		is3ItemsPage = "Y".equalsIgnoreCase(GlobalConfigUtilities.getProperty(".AW.DecStd.3ItemsPerPage"));
    }

	public R_ManageItmVisualEvents(D_asysad doc, VD_asysad vd) {
		this.doc = doc;
		this.vd = vd;
		is3ItemsPage = "Y".equalsIgnoreCase(GlobalConfigUtilities.getProperty(".AW.DecStd.3ItemsPerPage"));
	}

	public void apply(KernelEvent e) {

		if (e instanceof GUIFormGainFocusEvent) {
			GUIFormGainFocusEvent ev = (GUIFormGainFocusEvent) e;
			Document doc = (Document) ev.getSource();
			VisualForm vf = ev.getForm();
			KNumberedSubDataSet lin_sds = (KNumberedSubDataSet) doc.ds("LIN");
			
			if (vf instanceof VF_asysad) {
				doc.setEnabledOperationEvent(2052, true);
			} else {
				doc.setEnabledOperationEvent(2052, false);
			}

			if (lin_sds.countDocuments() == 0 && (vf instanceof VF_asysad || vf instanceof VF_ValItm)) {
				KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");
				int itmCount = itm_sds.countDocuments();
				String nbrItm = GlobalConfigUtilities.getProperty("Client.AW.DecStd.NbrItm");
				int itmConfCount;
				
				// Without the key the limit is 99, and a value that is not an integer makes
				// parseInt throw NumberFormatException. With limit 99, 98 items leave 1025 enabled
				// and 99 items disable it.
				if(nbrItm!=null)
					itmConfCount = Integer.parseInt(nbrItm);
				else
					itmConfCount = 99;
				
				if (itmCount >= itmConfCount ) {
					doc.setEnabledOperationEvent(1025, false);
				} else { 
					doc.setEnabledOperationEvent(1025, true);
				} 
				
				// The stored page is restored first, so the page read below for 1027 is the
				// restored one.
				setSelectedPage(doc, vf);
				if(is3ItemsPage){
					VisualPage vp = vf.getVisualPageAt(vf.getSelectedIndexAtTabbedPane());
					// VP_Gsg disables 1027 and VP_Itm enables it. VP_ValItm enables it unless it
					// is the form's first page, and any other page disables it.
					boolean enabled= vp instanceof VP_Gsg ? false : vp instanceof VP_Itm ? true :  vp instanceof VP_ValItm ? !vf.getVisualPageAt(0).equals(vp) : false;
					doc.setEnabledOperationEvent(1027, enabled);  
					doc.setEnabledOperationEvent(11036, true);
				}
				
			} else {
				doc.setEnabledOperationEvent(1025, false);
				doc.setEnabledOperationEvent(1027, false);
				if(is3ItemsPage)
					doc.setEnabledOperationEvent(11036, false);
				setSelectedPage(doc, vf);
			}		
		}
		
		if(e instanceof GUIPageGainFocusEvent){
			GUIPageGainFocusEvent ev = (GUIPageGainFocusEvent) e;
			Document doc = (Document) ev.getSource();
			VisualPage vp = ev.getPage();
			VisualForm vf = vp.getVisualForm();
			
			if(is3ItemsPage){
				if(vp instanceof VP_Itm)
					((VP_Itm)vp).crosscheckCompanyInfo();

				boolean enabled= vp instanceof VP_Gsg ? false : vp instanceof VP_Itm ? true :  vp instanceof VP_ValItm ? !vf.getVisualPageAt(0).equals(vp) : false;
				doc.setEnabledOperationEvent(1027, enabled);
			}
			// The stored value is the tab index plus one, so tab 0 is saved as 1 and 0 stays free
			// to mean no saved page.
			doc.ds("PTY").de("PAG").setInteger(vf.getSelectedIndexAtTabbedPane()+1);
			doc.ds("PTY").de("PAG").changeOriginalContent();
		}
			
		// This branch uses the doc and vd fields set by the two-argument constructor, not the
		// event source; the no-argument constructor leaves both null here.
		if(e.getID() == 1025 || e.getID() == 1027){
			VisualForm vf = vd.getSelectedForm();
			doc.ds("VGS").ds("INV").ds("AMT").de("FCX").fire(new KernelEvent(doc.ds("VGS").ds("INV").ds("AMT").de("FCX"), KernelEventConstants.DATA_VERIFY));
			KNumberedSubDataSet lin_sds = (KNumberedSubDataSet) doc.ds("LIN");
			
			if (lin_sds.countDocuments() == 0 && (vf instanceof VF_asysad || vf instanceof VF_ValItm)) {
				KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");
				int itmCount = itm_sds.countDocuments();
				// As on form focus, the limit is 99 without the key.
				String nbrItm = DesktopMain.getString(".AW.DecStd.NbrItm");
				int itmConfCount = nbrItm != null ? Integer.parseInt(nbrItm) : 99;
				// The limit shifts with the event: 1025 lowers it by one and 1027 raises it by
				// one. With limit 99, event 1025 and 98 items give 98, which disables 1025. With
				// 99 items the count exceeds 98, so the event is also consumed.
				itmConfCount = e.getID() == 1025 ? itmConfCount - 1 : itmConfCount + 1;
				
				if (itmCount >= itmConfCount) {
					doc.setEnabledOperationEvent(1025, false);
				} else { 
					doc.setEnabledOperationEvent(1025, true);
				} 
				// In this branch 1027 is enabled whatever the count.
				doc.setEnabledOperationEvent(1027, true);
				setSelectedPage(doc, vf);
				if(itmCount>itmConfCount){
					e.consume();
				}
			} else {
				doc.setEnabledOperationEvent(1025, false);
				doc.setEnabledOperationEvent(1027, false);
				setSelectedPage(doc, vf);
			}		
		}
	}
	
	private void setSelectedPage(Document doc, VisualForm vf){
		// A PAG of 0 leaves the current tab unchanged; any other value selects tab PAG minus one.
		if(doc.ds("PTY").de("PAG").getInt(0)!=0){
			vf.setSelectedIndexAtTabbedPane(doc.ds("PTY").de("PAG").getInt(0)-1);
		}
	}
}
