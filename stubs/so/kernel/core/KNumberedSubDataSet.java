/* Stand-in for the host framework: a numbered list of rows, ranks 1..n kept in each row's keys.RNK. */
package so.kernel.core;

import java.util.List;

public class KNumberedSubDataSet extends SubDataSet {

    public KNumberedSubDataSet() {
        this(KNumberedSubDocument.class);
    }

    public KNumberedSubDataSet(Class<? extends SubDocument> rowClass) {
        super(rowClass);
    }

    public int countDocuments() {
        return countAll();
    }

    /** The row of this rank; rows up to it are created when missing. */
    public KNumberedSubDocument at(int rank) {
        if (rank < 1) {
            throw new IndexOutOfBoundsException("rank " + rank);
        }
        while (countDocuments() < rank) {
            addDocument();
        }
        return (KNumberedSubDocument) rows().get(rank - 1);
    }

    public KNumberedSubDocument at(Integer rank) {
        return at(rank.intValue());
    }

    /** The row of this rank, or null. */
    public KNumberedSubDocument getDocument(int rank) {
        List<SubDocument> r = rows();
        return rank >= 1 && rank <= r.size() ? (KNumberedSubDocument) r.get(rank - 1) : null;
    }

    public void addDocument() {
        add(newRow());
    }

    /** Removes the row of this rank; the rows after it move up one rank. */
    public void deleteDocument(int rank) {
        KNumberedSubDocument row = getDocument(rank);
        if (row != null) {
            delete(row);
        }
    }

    /** Names the rows 1..n and gives each its rank in keys.RNK. */
    void renumber() {
        super.renumber();
        for (SubDocument r : rows()) {
            DataField rnk = r.ds("keys").de("RNK");
            if (rnk != null) {
                rnk.setContentSilently(Integer.valueOf(r.name));
            }
        }
    }
}
