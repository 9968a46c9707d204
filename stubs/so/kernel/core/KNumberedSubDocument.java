/* Stand-in for the host framework: a row of a numbered sub data set, with its rank in keys.RNK. */
package so.kernel.core;

public class KNumberedSubDocument extends SubDocument {

    public KNumberedSubDocument() {
        ((DataSet) children.get("keys")).put("RNK", new DataField());
    }

    public int getRankOfDocument() {
        return de("RNK").getInt(0);
    }
}
