/* Stand-in for the host framework: frees the data of a closed document. */
package un.adtcommons.client.visual;

import java.util.Iterator;

import so.kernel.core.Data;
import so.kernel.core.DataSet;
import so.kernel.core.events.special.DataListener;

public class AWGCUtil {
    /** Drops the listeners and the children of every data set of the tree. */
    public static void ripDataSet(DataSet ds) {
        for (Iterator<DataListener> it = ds.dataListeners(); it.hasNext();) {
            ds.removeDataListener(it.next());
        }
        for (Data d : ds.childList()) {
            if (d instanceof DataSet) {
                ripDataSet((DataSet) d);
            }
            ds.removeData(d);
        }
    }
}
