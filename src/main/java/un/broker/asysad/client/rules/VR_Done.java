package un.broker.asysad.client.rules;

import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.OperationDoneEvent;

import un.broker.asysad.C_asysad;
import un.broker.asysad.D_asysad;

/**
 * Once an operation is done without a server error, the declaration shown is the one the server
 * holds: its content becomes the original content, with no change left to send.
 */
public class VR_Done extends Rule implements C_asysad {

    private transient D_asysad doc;

    public VR_Done(D_asysad doc) {
        this.doc = doc;
    }

    public void apply(KernelEvent e) {
        DataSet res = ((OperationDoneEvent) e).getServerEvent().getDataSet();
        if (res != null && res.de("ERR") == null)
            doc.changeOriginalContent();
    }
}
