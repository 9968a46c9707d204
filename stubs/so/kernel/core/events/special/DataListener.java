/* Stand-in for the host framework: told when a data, or data below it, changes. */
package so.kernel.core.events.special;

import so.kernel.core.Data;

public interface DataListener {
    void dataChanged(Data changed);
}
