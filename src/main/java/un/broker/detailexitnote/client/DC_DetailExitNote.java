package un.broker.detailexitnote.client;

import so.kernel.client.ClientDocument;
import so.kernel.core.Document;
import so.kernel.core.KernelEventConstants;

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
    }
}
