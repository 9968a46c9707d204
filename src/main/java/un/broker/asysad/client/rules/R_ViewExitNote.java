/*
 * Finds the exit note linked to the declaration and opens it for viewing. A key set is built from
 * the customs office code, the AST.RYR year, and the registration series and number, with PTY.PLC
 * as the note number. Three middle events are then tried in turn, 3097, 3047 and 3046, and the
 * first one whose item carries keys starts a View operation on its binder: B_Exit_Note_Detail,
 * B_Exit_Note or B_Item_Exit_Note.
 */
package un.broker.asysad.client.rules;

import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.events.StartOperationEvent;
import so.kernel.core.rules.DocumentRead_Item;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;

public class R_ViewExitNote extends Rule {

    private transient VD_asysad vd;
    private transient D_asysad doc = null;

    public R_ViewExitNote(D_asysad doc, VD_asysad vd) {
        this.doc = doc;
        this.vd = vd;
    }

    public void apply(KernelEvent e) {
        TransactionEvent te;
        DataSet dest;
        DocumentRead_Item item;

        DataSet source = new DataSet();
        // seg and add create the empty segments and elements first, so that each copyFrom below
        // has a target to write into.
        DataSet ide = source.seg("IDE");
        DataSet ast = source.seg("AST");
        ast.add("RYR");
        ide.seg("REG").add("SER");
        ide.ds("REG").add("NBR");
        ide.add("NBR");
        DataSet cuo = ide.seg("CUO");
        cuo.add("COD");

        source.ds("IDE").ds("CUO").de("COD").copyFrom(doc.ds("IDE").ds("CUO").de("COD"));
        source.ds("AST").de("RYR").copyFrom(doc.ds("AST").de("RYR"));
        source.ds("IDE").ds("REG").de("SER").copyFrom(doc.ds("IDE").ds("REG").de("SER"));
        source.ds("IDE").ds("REG").de("NBR").copyFrom(doc.ds("IDE").ds("REG").de("NBR"));
        // The IDE.NBR key is taken from PTY.PLC, not from an identification field of the
        // declaration.
        source.ds("IDE").de("NBR").copyFrom(doc.ds("PTY").de("PLC"));

        te = doc.applyMiddleEvent(3097, source);

        dest = te.getResult();
        // A null result or null content ends the search outright. Only an item whose data set is
        // null falls through to the next lookup.
        if (dest == null) {
            return;
        }
        item = (DocumentRead_Item) (dest.getContent());
        if (item == null) {
            return;
        }

        DataSet keys = item.getDataSet();
        if (keys != null) {
            KernelEvent evt = new StartOperationEvent("un.asybrk B_Exit_Note_Detail", doc, "View", keys);
            doc.fire(evt);
            return;
        }

        te = doc.applyMiddleEvent(3047, source);

        dest = te.getResult();
        if (dest == null) {
            return;
        }
        item = (DocumentRead_Item) (dest.getContent());
        if (item == null) {
            return;
        }

        keys = item.getDataSet();
        if (keys != null) {
            KernelEvent evt = new StartOperationEvent("un.asybrk B_Exit_Note", doc, "View", keys);
            doc.fire(evt);
            return;
        }


        te = doc.applyMiddleEvent(3046, source);

        dest = te.getResult();
        if (dest == null) {
            return;
        }
        item = (DocumentRead_Item) (dest.getContent());
        if (item == null) {
            return;
        }

        keys = item.getDataSet();
        if (keys != null) {
            KernelEvent evt = new StartOperationEvent("un.asybrk B_Item_Exit_Note", doc, "View", keys);
            doc.fire(evt);
            return;
        }

    }
}
