package un.broker.asysad.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.PrepareDocumentToSendEvent;

import un.broker.asysad.D_asysad;

/**
 * The manual assignment of an examiner (operation 356) is done only by whom the management rule
 * Client.IRrt / Client.ERrt allows (R_RerouteOrClear.checkRights), otherwise it is refused.
 */
public class R_ManuelExaminerAssignment extends Rule {

    private D_asysad sad = null;

    public R_ManuelExaminerAssignment(D_asysad sad) {
        this.sad = sad;
    }

    public void apply(KernelEvent e) {
        if (((PrepareDocumentToSendEvent) e).getOperation().getID() == 356)
            new R_RerouteOrClear().checkRights(e, sad);
    }
}
