package un.broker.asysad.client.rules;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;

/**
 * Operation 4124, offered on the S.A.D. form of non-commercial declarations
 * (R_NonCommercialConfig): fetches the bill of lading of the item shown from its manifest and
 * opens it, as R_ViewBol does for event 1034.
 */
public class R_GetBol extends R_ViewBol {

    public R_GetBol(D_asysad doc, VD_asysad vd) {
        super(doc, vd);
    }
}
