package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.StartOperationEvent;

/**
 * Opens the selectivity criteria of a declaration, in the view of its lane: of the declaration
 * itself on event 1039, or of the declaration picked in a finder when operation 1039 is prepared.
 * The keys are its office, declarant, declarant's reference (year, number) and registration date.
 */
public class R_ViewCriteria extends Rule {

    public R_ViewCriteria() {
        super();
    }

    public void apply(KernelEvent ev) {
        Document doc = (Document) ev.getSource();
        DataSet source = R_History.source(ev, 1039);
        if (source == null)
            return;

        final DataSet keys = new DataSet("keys");
        keys.add("YER").copyFrom(source.ds("DEC").ds("REF").de("YER"));
        keys.add("CUO").copyFrom(source.ds("IDE").ds("CUO").de("COD"));
        keys.add("DEC").copyFrom(source.ds("DEC").de("COD"));
        keys.add("NBR").copyFrom(source.ds("DEC").ds("REF").de("NBR"));
        keys.add("DAT").copyFrom(source.ds("IDE").ds("REG").de("DAT"));

        // The lane is compared with the localized colour words; anything else opens "View".
        String colour = source.ds("PTY").ds("COL").de("DSC").getString("").trim();
        String op = "View";
        if (colour.equals(lng("Red")))
            op = lng("View criteria (red)");
        else if (colour.equals(lng("Blue")))
            op = lng("View criteria (blue)");
        else if (colour.equals(lng("Yellow")))
            op = lng("View criteria (yellow)");
        else if (colour.equals(lng("Green")))
            op = lng("View criteria (green)");
        doc.fire(new StartOperationEvent("un.asybrk B_Criteria", doc, op, keys));
    }

    private static String lng(String key) {
        return IntlObj.createMessage("un.asybrk", key);
    }
}
