package un.broker.asysad.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;

/**
 * Once an operation is done the server holds the declaration: it is marked to be cleaned, so that
 * closing its window releases its data (VD_asysad.internalFrameClosed, R_CleanDocumentIfClosing).
 */
public class R_CleanDocumentAfterOperation extends Rule {

    public void apply(KernelEvent e) {
        ((D_asysad) e.getSource()).setMarkedToBeCleaned(true);
    }
}
