/*
 * Wires the inspection act's client rules. The four declaration keys share one R_ChkKeys instance.
 * R_OCRetrieve runs at document initialisation, events 4037 and 4038 share one R_AddFrdItm, and
 * P_InspAct prints on 2525. Two KR_HTConnector rules fill the office name and the fraud
 * description from reference tables. A second initRules, which takes the visual document, adds
 * R_EndOfTransaction for when an operation is done.
 */
package un.broker.inspact.client;

import so.kernel.client.ClientDocument;
import so.kernel.core.Data;
import so.kernel.core.Document;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.rules.KR_HTConnector;

import un.broker.inspact.C_InspAct;
import un.broker.inspact.D_InspAct;
import un.broker.inspact.client.rules.R_AddFrdItm;
import un.broker.inspact.client.rules.R_ChkKeys;
import un.broker.inspact.client.rules.R_EndOfTransaction;
import un.broker.inspact.client.rules.R_FinalAction;
import un.broker.inspact.client.rules.R_OCRetrieve;

public class DC_InspAct extends ClientDocument implements C_InspAct {

    protected void initRules(Document document) {
        D_InspAct doc = (D_InspAct)document;

        // The four keys of the declaration the act is made for
        R_ChkKeys r_ChkKeys = new R_ChkKeys(doc);
        // One rule object is attached to all four key fields, so verifying any of them runs the
        // same rule.
        doc.ds("IDE").ds("CUO").de("COD").addRule(r_ChkKeys, KernelEventConstants.DATA_VERIFY);
        doc.ds("SAD").ds("REG").de("SER").addRule(r_ChkKeys, KernelEventConstants.DATA_VERIFY);
        doc.ds("SAD").ds("REG").de("NBR").addRule(r_ChkKeys, KernelEventConstants.DATA_VERIFY);
        doc.ds("SAD").ds("REG").de("DAT").addRule(r_ChkKeys, KernelEventConstants.DATA_VERIFY);

        // R_OCRetrieve acts only for Retrieve, System Retrieve and Selectivity Retrieve
        doc.addRule(new R_OCRetrieve(doc), KernelEventConstants.DOCUMENT_INIT);
        doc.addRule(new R_FinalAction(), KernelEventConstants.FINAL_ACTION_REQUESTED);

        // "Add Fraud Item" (4037) and its update mode (4038)
        R_AddFrdItm r_AddFrdItm = new R_AddFrdItm(doc);
        doc.addRule(r_AddFrdItm, 4037);
        doc.addRule(r_AddFrdItm, 4038);
        // "Print hardcopy"
        doc.addRule(new P_InspAct(doc), 2525);

        // Names of the office and of the fraud code
        doc.ds("IDE").ds("CUO").de("COD").addRule(new KR_HTConnector(doc, "UN_CUO_TAB", 0, "CUO_COD",
                new Data[] {doc.ds("IDE").ds("CUO").de("NAM")}, new String[] {"CUO_NAM"}), KernelEventConstants.DATA_VERIFY);
        // The fraud code entered in FRD.FR1 gets its description from UN_FRD_TAB. R_AddFrdItm
        // later copies both values into a fraud line.
        doc.ds("FRD").ds("FR1").de("COD").addRule(new KR_HTConnector(doc, "UN_FRD_TAB", 0, "FRD_COD",
                new Data[] {doc.ds("FRD").ds("FR1").de("NAM")}, new String[] {"FRD_NAM"}), KernelEventConstants.DATA_VERIFY);
    }

    /**
     * This overload needs the visual document because R_EndOfTransaction is built with it. It adds
     * only that one rule.
     */
    protected void initRules(Document doc, VD_InspAct vd) {
        doc.addRule(new R_EndOfTransaction(vd), KernelEventConstants.OPERATION_DONE);
    }

}
