package un.broker.asysad.client.rules;

import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.StartOperationEvent;

/**
 * Loads the other administrations' item selectivity of this declaration (261, from the "Other
 * procedures" form): opens it (D_AdmItmSel, "View") with the declaration's office, year, declarant
 * and reference number as keys.
 */
public class R_Load_SadItmAdm extends Rule {

    public void apply(KernelEvent e) {
        Document doc = (Document) e.getSource();
        DataSet keys = new DataSet("keys");
        DataSet sad = keys.seg("SAD");
        sad.add("CUO").copyFrom(doc.ds("IDE").ds("CUO").de("COD"));
        sad.add("YEA").copyFrom(doc.ds("DEC").ds("REF").de("YER"));
        sad.add("DEC").copyFrom(doc.ds("DEC").de("COD"));
        sad.add("NBR").copyFrom(doc.ds("DEC").ds("REF").de("NBR"));
        doc.fire(new StartOperationEvent(doc, "un.broker.admitmsel.D_AdmItmSel", "View", keys));
    }
}
