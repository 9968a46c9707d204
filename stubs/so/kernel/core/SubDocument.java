/* Stand-in for the host framework: a row of a sub data set; like a document it has a "keys" and a "normal" part. */
package so.kernel.core;

import so.kernel.core.interfaces.DocumentInterface;

public class SubDocument extends DataSet implements DocumentInterface {

    public SubDocument() {
        put("keys", new DataSet());
        put("normal", new DataSet());
    }

    DataSet home() {
        return (DataSet) children.get("normal");
    }
}
