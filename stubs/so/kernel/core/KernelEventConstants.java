/* Stand-in for the host framework: the kernel's event ids. DATA_VERIFY (19) and DOCUMENT_VERIFY (49) are the numbers the project relies on. */
package so.kernel.core;

public interface KernelEventConstants {
    int ANY_EVENT = -1;
    int IMPOSSIBLE_EVENT = -2;
    int DOCUMENT_INIT = 11;
    int GUI_DOCUMENT_INIT = 12;
    int FINAL_ACTION_REQUESTED = 13;
    int OPERATION_DONE = 14;
    int DOCUMENT_CLOSED = 15;
    int GUI_FORM_GAIN_FOCUS = 16;
    int GUI_PAGE_GAIN_FOCUS = 17;
    int DATA_VERIFY = 19;
    int START_OPERATION = 20;
    int DO_CLOSE = 21;
    int SEND_MAIL = 22;
    int PREPARE_ATTACHED_FINDER = 24;
    int DOCUMENT_ALWAYS_VERIFY = 48;
    int DOCUMENT_VERIFY = 49;
}
