package un.broker.asysad.client.rules;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;

import so.kernel.client.DesktopMain;
import so.kernel.client.VisualDocument;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Message;
import so.kernel.core.Rule;
import so.kernel.core.events.StartOperationEvent;
import so.kernel.server.Server;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;

/** Opens the declaration as DesktopMain does and reads what it showed. */
abstract class SadRulesTestBase {

    VisualDocument vd;
    D_asysad doc;
    /** The documents the declaration asked to open (kept from the desktop). */
    final List<StartOperationEvent> started = new ArrayList<StartOperationEvent>();

    @BeforeEach
    void freshServerAndDialogs() {
        Server.reset();
        KOptionPane.ANSWERS.clear();
        KOptionPane.SHOWN.clear();
    }

    /** A new import declaration (IM 4) of the consignee CMP001 with one item, its keys typed in. */
    D_asysad openNew() {
        vd = DesktopMain.open(D_asysad.class.getName(), "New", null);
        doc = (D_asysad) vd.getDocument();
        doc.ds("IDE").ds("CUO").de("COD").tryToSetContent("POR02");
        doc.ds("IDE").ds("TYP").de("PRC").tryToSetContent("4");
        doc.ds("IDE").ds("TYP").de("SAD").tryToSetContent("IM");
        doc.ds("DEC").ds("REF").de("NBR").tryToSetContent("R1");
        doc.ds("CMP").ds("CON").de("COD").tryToSetContent("CMP001");
        item(1);
        doc.addRule(new Rule() {
            protected void apply(KernelEvent e) {
                started.add((StartOperationEvent) e);
                e.consume();
            }
        }, KernelEventConstants.START_OPERATION);
        return doc;
    }

    DataSet item(int rank) {
        return ((KNumberedSubDataSet) doc.ds("ITM")).at(rank);
    }

    /** True when a dialog showed a text containing part. */
    static boolean shown(String part) {
        synchronized (KOptionPane.SHOWN) {
            for (Object o : KOptionPane.SHOWN)
                if (String.valueOf(o).contains(part))
                    return true;
        }
        return false;
    }

    /** The messages the declaration holds. */
    List<String> messages() {
        List<String> l = new ArrayList<String>();
        for (Enumeration en = doc.getMessageContainer().getMessages(); en.hasMoreElements();)
            l.add(String.valueOf(((Message) en.nextElement()).getMessage()));
        return l;
    }
}
