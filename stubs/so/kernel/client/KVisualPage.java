/* Stand-in for the host framework: a page showing one (sub)document, its attached data set. */
package so.kernel.client;

import so.kernel.core.DataSet;

public class KVisualPage extends VisualPage {
    public DataSet getAttachedDataSet() {
        return attached;
    }

    public void attachDataSet(DataSet ds) {
        attached = ds;
    }
}
