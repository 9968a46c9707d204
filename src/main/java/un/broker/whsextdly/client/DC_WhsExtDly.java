/*
 * Registers the warehouse product search rule on the client document under event 2029, so firing
 * that event on the document runs the search.
 */
package un.broker.whsextdly.client;

import so.kernel.client.ClientDocument;
import so.kernel.core.Document;

import un.broker.whsextdly.C_WhsExtDly;
import un.broker.whsextdly.D_WhsExtDly;
import un.broker.whsextdly.client.rules.R_SearchWhsProducts;

public class DC_WhsExtDly extends ClientDocument implements C_WhsExtDly {

    protected void initRules(Document doc) {
        // "Search in Warehouse"
        doc.addRule(new R_SearchWhsProducts((D_WhsExtDly) doc), 2029);
    }
}
