/* Stand-in for the host framework: an event sent to or answered by the server; its source is the data set it carries. */
package so.kernel.core.events;

import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;

public class ServerEvent extends KernelEvent {
    private Object destination;

    public ServerEvent(DataSet data, int id) {
        super(data, id);
    }

    public DataSet getDataSet() {
        return (DataSet) getSource();
    }

    public Object getDestination() {
        return destination;
    }

    public void setDestination(Object destination) {
        this.destination = destination;
    }
}
