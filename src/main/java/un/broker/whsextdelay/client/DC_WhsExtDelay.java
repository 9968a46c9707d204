/*
 * Registers the client rule of the warehouse extension delay. A single R_ComputeNewExpDate, built
 * with the document, is run at DATA_VERIFY on two of its fields.
 */
package un.broker.whsextdelay.client;

import so.kernel.client.ClientDocument;
import so.kernel.core.Document;
import so.kernel.core.KernelEventConstants;

import un.broker.whsextdelay.C_WhsExtDelay;
import un.broker.whsextdelay.D_WhsExtDelay;
import un.broker.whsextdelay.client.rules.R_ComputeNewExpDate;

public class DC_WhsExtDelay extends ClientDocument implements C_WhsExtDelay {

    protected void initRules(Document document) {
        D_WhsExtDelay doc = (D_WhsExtDelay) document;
        // The new expiry date follows the days and the expiry date.
        R_ComputeNewExpDate r_ComputeNewExpDate = new R_ComputeNewExpDate(doc);
        // The same instance is attached to both fields, so verifying either one runs the same
        // computation on the document given at construction.
        doc.ds("DLY").de("EXT").addRule(r_ComputeNewExpDate, KernelEventConstants.DATA_VERIFY);
        doc.ds("DEC").ds("EXP").de("DAT").addRule(r_ComputeNewExpDate, KernelEventConstants.DATA_VERIFY);
    }
}
