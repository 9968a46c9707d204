/*
 * Validates the container entered in the document's temporary TEM/CTN fields and, when it passes,
 * copies it into the numbered CTN list. It either appends a new row or overwrites the row being
 * edited. apply first settles IDT from the page's identifier combo or from IDT1, then calls check,
 * which tests mandatory fields, field error states, duplicates and the item range. On failure an
 * error dialog is shown and the event is consumed. On success addToTable writes the row, then the
 * temporary fields and the combo are cleared. Event id 6579 means add; any other id carries the
 * Integer rank of the row to update as its source.
 */
package un.broker.asysad.client.rules;

import java.util.Enumeration;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.Message;
import so.kernel.core.MessageDestination;
import so.kernel.core.Rule;
import so.kernel.core.SubDataSet;
import so.swing.KOptionPane;

import un.broker.asysad.DS_Ctn;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VP_Ctn;
import un.kernel.core.rules.KR_DataMandatory;

/**
 * Rule that adds a container to the container list, or updates an existing one.
 */
public class R_AddCtn extends Rule {
    D_asysad doc;
    VD_asysad vd;



    /**
     * Looks up the localized text for the given key in the "un.asybrk" message set; it is used for
     * the dialog title and the error texts.
     */
    public static String lng(String property) {
        return
                IntlObj.createMessage(
                "un.asybrk", property);
    }

    /**
     * Constructor that takes as parameters the document and the associated view.
     * @param doc the document
     * @param vd the view
     */
    public R_AddCtn(D_asysad doc,VD_asysad vd) {
        this.doc=doc;
        this.vd=vd;
    }


    /**
     * Copies the temporary container fields into a new row of the container list
     * (event id 6579) or into the row whose rank is the event source.
     * @param e the event attempting to launch this rule
     */
    public void addToTable(KernelEvent e){
        // Any id other than 6579 is treated as an update, so the event source must then be an
        // Integer rank or the cast below throws.
        boolean addMode=e.getID() == 6579;

        KNumberedSubDataSet ctn_sds=(KNumberedSubDataSet)doc.ds("CTN");
        // In add mode the rank is one past the current count, so three rows give rank 4 and at(4)
        // yields the sub-document for the new row; in update mode the rank comes from the event.
        int rnk_new=(addMode? ctn_sds.countDocuments()+1: ((Integer)e.getSource()).intValue());
        KNumberedSubDocument sub_ctn=ctn_sds.at(rnk_new);
        DataSet sub_doc=sub_ctn.ds("normal");

        // The selected page must be a VP_Ctn, otherwise the cast fails.
        VP_Ctn vp=(VP_Ctn)vd.getSelectedForm().getSelectedPage();

        // A combo selection takes priority over the identifier already held in TEM/CTN/IDT.
        if(vp.getFld_CtnIdt2().getSelectedItem()!=null)
            sub_doc.de("IDT").tryToSetContent(vp.getFld_CtnIdt2().getSelectedItem().toString());
        else sub_doc.de("IDT").tryToSetContent(doc.ds("TEM").ds("CTN").de("IDT").getContentString());

        // The temporary ITN is stored as the row's ITM/NBR, the same field check compares against
        // for duplicates.
        sub_doc.ds("ITM").de("NBR").tryToSetContent(doc.ds("TEM").ds("CTN").de("ITN").getContentInteger());
        sub_doc.de("FUL").tryToSetContent(doc.ds("TEM").ds("CTN").de("FUL").getContentString());
        sub_doc.de("TYP").tryToSetContent(doc.ds("TEM").ds("CTN").de("TYP").getContentString());
        // When WTC content is null the row's WTC is not written, so an update keeps the previous
        // value.
        if((doc.ds("TEM").ds("CTN").de("WTC").getContent()!=null)&&(doc.ds("TEM").ds("CTN").de("WTC").getContent()!="")) {sub_doc.de("WTC").tryToSetContent(doc.ds("TEM").ds("CTN").de("WTC").getContentString());}
        sub_doc.de("GDS").tryToSetContent(doc.ds("TEM").ds("CTN").de("GDS").getContentString());

        sub_doc.ds("PKG").de("TYP").tryToSetContent(doc.ds("TEM").ds("CTN").ds("PKG").de("TYP").getContentString());
        sub_doc.ds("PKG").de("NBR").tryToSetContent(doc.ds("TEM").ds("CTN").ds("PKG").de("NBR").getContentString());
        sub_doc.ds("PKG").de("WGT").tryToSetContent(doc.ds("TEM").ds("CTN").ds("PKG").de("WGT").getContentString());
    }

    /**
     * Adds a container to the container list if the container is not duplicated
     * and display an error message if the container already exists.
     * @param e the event attempting to launch this rule
     */
    public void apply(KernelEvent e) {
        DataSet tmp_ctn=doc.ds("TEM").ds("CTN");
        SubDataSet sds_ctn=(SubDataSet)doc.ds("CTN");

        VP_Ctn vp=(VP_Ctn)vd.getSelectedForm().getSelectedPage();
        // IDT is resolved before validation so check sees the identifier that addToTable will
        // store; with no combo selection and a null IDT1, IDT keeps its current content.
        if(vp.getFld_CtnIdt2().getSelectedItem()!=null)
            tmp_ctn.de("IDT").tryToSetContent(vp.getFld_CtnIdt2().getSelectedItem().toString());
        else{
            if(tmp_ctn.de("IDT1").getContent()!=null)
                tmp_ctn.de("IDT").tryToSetContent(tmp_ctn.de("IDT1").getContent());
        }

        Object message=check(sds_ctn,tmp_ctn,e);
        if(message!=null){
            KOptionPane.showConfirmDialog(
                   DesktopMain.sharedInstance(),
                   message,
                   lng("Container incorrect"),
                   KOptionPane.DEFAULT_OPTION,
                   KOptionPane.ERROR_MESSAGE);
            // On error nothing is written and the temporary fields keep their values so the user
            // can correct them.
            e.consume();
        }
        else{
            // addToTable reads the temporary fields, so it must run before they are cleared below.
            addToTable(e);
            vp.getFld_CtnIdt2().removeAllItems();
            doc.ds("TEM").ds("CTN").de("IDT1").tryToSetContentNull();
            doc.ds("TEM").ds("CTN").de("ITN").tryToSetContentNull();
            doc.ds("TEM").ds("CTN").de("IDT").tryToSetContentNull();
            doc.ds("TEM").ds("CTN").de("TYP").tryToSetContentNull();
            doc.ds("TEM").ds("CTN").de("FUL").tryToSetContentNull();
            doc.ds("TEM").ds("CTN").de("WTC").tryToSetContentNull();
            doc.ds("TEM").ds("CTN").de("GDS").tryToSetContentNull();
            doc.ds("TEM").ds("CTN").ds("PKG").de("TYP").tryToSetContentNull();
            doc.ds("TEM").ds("CTN").ds("PKG").de("NBR").tryToSetContentNull();
            doc.ds("TEM").ds("CTN").ds("PKG").de("WGT").tryToSetContentNull();
            // After the fields are reset the page leaves update mode, ready for the next
            // container.
            vp.setUpdateMode(false);
        }
    }

    // Walks the data tree and keeps the message attached to the first field in error.
    private class CheckError implements DataSet.RunnableOnData {
        /**
         * Holds the first error message found; it stays null while none has been found.
         */
        private Object message;
        public void applyAfterTree(Data data) {}
        public void applyBeforeTree(Data data) {
            if (data instanceof DataField &&
                    data.getErrorStatus() == Data.ERROR) {

                int cpt=0;
                // Messages are enumerated in step with the index cpt, so the destination fetched
                // at cpt belongs to the message just read.
                Enumeration enume=vd.getDocument().getMessageContainer().getMessages();
                
                while(enume.hasMoreElements()){
                
                Message msg=(Message)enume.nextElement();
                MessageDestination msg_dest=vd.getDocument().getMessageContainer().getMessageDestinationAt(cpt);
                
                // A message belongs to this field when its destination's shadow source is the
                // field itself.
                if(msg_dest.getShadowSource()==data){
                    message=msg.getMessage();
                    return;
                }
                cpt++;
                }
            }
        }
	/**
	 * Reports true only while no message has been found.
	 */
	public boolean check(Data data) {
	    return message==null;
	}
    }

    
    /**
     * Checks mandatory fields, field errors, duplicates in the list and the item number.
     * @return the error message, or null when the container is valid
     */
    protected Object check(SubDataSet sds_ctn,DataSet tmp_ctn,KernelEvent e) {
        // Checks run in the order ITN, IDT, TYP, PKG/NBR, PKG/WGT; the first missing field sets
        // the message and the later checks are skipped.
        Object message=getMandatoryMessage(tmp_ctn.de("ITN"));
	if (message==null) message=getMandatoryMessage(tmp_ctn.de("IDT"));
	if (message==null) message=getMandatoryMessage(tmp_ctn.de("TYP"));
        if (message==null) message=getMandatoryMessage(tmp_ctn.ds("PKG").de("NBR"));
        if (message==null) message=getMandatoryMessage(tmp_ctn.ds("PKG").de("WGT"));

        if(message==null){
            CheckError chk_error=new CheckError();
        // The tree walk only runs once every mandatory field has content.
        tmp_ctn.doDownwards(chk_error);
        message=chk_error.message;
        }

        
        if(message==null){
            Object ctn_itn=tmp_ctn.de("ITN").getContent();
            
            boolean addMode=(e.getID() == 6579);
            // In add mode every row is compared; in update mode the row whose RNK equals the
            // edited rank is excluded, so saving an unchanged row is not reported as a duplicate.
            int rankBeingUpdated=addMode?-1:((Integer)e.getSource()).intValue();
            Enumeration enume=sds_ctn.getAllElements();
            while(enume.hasMoreElements()){
                DataSet bol_ctn=(DataSet)enume.nextElement();
                DataSet ctn=((DS_Ctn)bol_ctn).ds("normal");

                VP_Ctn vp=(VP_Ctn)vd.getSelectedForm().getSelectedPage();
                // The row being updated is skipped; without a combo selection IDT1 is compared.
                // A duplicate needs the same identifier and the same item number.
                if(vp.getFld_CtnIdt2().getSelectedItem()==null){
                if (
                ((addMode) || (rankBeingUpdated != bol_ctn.ds("keys").de("RNK").getInt()))
                && (tmp_ctn.de("IDT1").getContent().equals( ctn.de("IDT").getContent()))
                && (ctn_itn.equals(ctn.ds("ITM").de("NBR").getContentInteger())))
                {
                    message = lng("This container already exists in the list");
                    break;
                }
                }
                else{
                if(((addMode) || (rankBeingUpdated != bol_ctn.ds("keys").de("RNK").getInt()))&&(vp.getFld_CtnIdt2().getSelectedItem().toString().equals(ctn.de("IDT").getContent()))&&(ctn_itn.equals(ctn.ds("ITM").de("NBR").getContentInteger())))
                {
                    message = lng("This container already exists in the list");
                    break;
                }
                }
            }
        }

        if(message==null){
            // The upper bound is read from PTY/NBR/ITM through getInt, which is passed the number
            // of documents in the ITM list.
            int tot_itm=doc.ds("PTY").ds("NBR").de("ITM").getInt(((KNumberedSubDataSet)doc.ds("ITM")).countDocuments());
            Integer ctn_itn=tmp_ctn.de("ITN").getContentInteger();
            // ITN is non-null here because of the mandatory check, so unboxing is possible. With a
            // bound of 5, the values 0 and 6 are rejected while 1 to 5 pass.
            if((ctn_itn > tot_itm)||(ctn_itn <= 0))
                message=lng("Item does not exist");
        }
        return message;
    }


    /**
     * Returns the translated mandatory-field message for a null field, named by its human name or
     * else its technical name; it returns null when the field has content.
     */
    protected String getMandatoryMessage(DataField df) {
        String message=null;
        if (df.getContent()==null){
            Object name = df.getHumanName();
            if (name == null) name = df.getName();
            message = KR_DataMandatory.lng(name).getTranslation();
        }
        return message;
    }

}
