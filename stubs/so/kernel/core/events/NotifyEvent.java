/* Stand-in for the host framework: a notification pushed by the server, with its payload. */
package so.kernel.core.events;

import so.kernel.core.KernelEvent;

public class NotifyEvent extends KernelEvent {
    private final Object data;

    public NotifyEvent(Object source, int id, Object data) {
        super(source, id);
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
