package un.broker.detailexitnote.client;

import so.kernel.client.ClientDocument;
import so.kernel.core.Data;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.rules.KR_HTConnector;

import un.broker.detailexitnote.C_DetailExitNote;
import un.broker.detailexitnote.D_DetailExitNote;
import un.broker.detailexitnote.client.rule.R_SelectDeclarations;
import un.broker.detailexitnote.client.rule.R_delItem;

public class DC_DetailExitNote extends ClientDocument implements C_DetailExitNote {

    protected void initRules(Document doc) {
        // The declarations to take items from are offered when the declarant code is entered, and
        // again on 2031 ("Retrieve items of declaration", or a selection of mixed containers).
        R_SelectDeclarations r_SelectDeclarations = new R_SelectDeclarations();
        doc.addRule(r_SelectDeclarations, 2031);
        doc.ds("DEC").de("COD").addRule(r_SelectDeclarations, KernelEventConstants.DATA_VERIFY);
        // "Delete Item" of the item table
        doc.addRule(new R_delItem((D_DetailExitNote) doc), 2032);
        // Names of the office, the shed and the nationality of transport
        name(doc, doc.ds("IDE").ds("CUO"), "UN_CUO_TAB", "CUO_COD", "CUO_NAM");
        name(doc, doc.ds("SHD"), "UN_SHD_TAB", "SHD_COD", "SHD_NAM");
        name(doc, doc.ds("TPT").ds("NAT"), "UN_CTY_TAB", "CTY_COD", "CTY_NAM");
    }

    private static void name(Document doc, DataSet ds, String table, String cod, String nam) {
        ds.de("COD").addRule(new KR_HTConnector(doc, table, 0, cod, new Data[] {ds.de("NAM")}, new String[] {nam}),
                KernelEventConstants.DATA_VERIFY);
    }
}
