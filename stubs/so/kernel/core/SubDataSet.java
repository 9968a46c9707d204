/* Stand-in for the host framework: a list of sub-documents (rows); the rows are the children of its first child, "all". */
package so.kernel.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import so.kernel.core.interfaces.DocumentInterface;

public class SubDataSet extends DataSet {
    final Class<? extends SubDocument> rowClass;

    public SubDataSet(Class<? extends SubDocument> rowClass) {
        this.rowClass = rowClass;
        put("all", new DataSet());
    }

    public DataSet getAll() {
        return (DataSet) children.get("all");
    }

    List<SubDocument> rows() {
        List<SubDocument> out = new ArrayList<SubDocument>();
        for (Data d : getAll().children.values()) {
            out.add((SubDocument) d);
        }
        return out;
    }

    public Enumeration getAllElements() {
        return Collections.enumeration(rows());
    }

    public Object getAllAt(int index) {
        List<SubDocument> r = rows();
        return index >= 0 && index < r.size() ? r.get(index) : null;
    }

    public int countAll() {
        return getAll().children.size();
    }

    SubDocument newRow() {
        try {
            return instance(rowClass);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create a row of " + rowClass.getName(), e);
        }
    }

    /** A new row, not yet in the list. */
    public DataSet createSubDocument() {
        return newRow();
    }

    public SubDocument createDocument() {
        return newRow();
    }

    /** Adds the row at the end; a row already in the list stays where it is. */
    public void add(DataSet row) {
        if (row.parent == getAll()) {
            return;
        }
        getAll().put(String.valueOf(countAll() + 1), row);
        renumber();
        notifyChanged();
    }

    public void addDocument(SubDocument row) {
        add(row);
    }

    public void delete(DataSet row) {
        getAll().children.values().remove(row);
        row.parent = null;
        renumber();
        notifyChanged();
    }

    public void deleteDocument(DocumentInterface row) {
        delete((DataSet) row);
    }

    /** Names the rows 1..n in their order. */
    void renumber() {
        List<SubDocument> r = rows();
        getAll().children.clear();
        for (SubDocument row : r) {
            getAll().put(String.valueOf(countAll() + 1), row);
        }
    }

    SubDataSet emptyCopy() {
        try {
            return getClass().getDeclaredConstructor(Class.class).newInstance(rowClass);
        } catch (ReflectiveOperationException e) {
            return new SubDataSet(rowClass);
        }
    }

    /** Copies src's rows into this list's rows rank by rank, adding or removing only the difference: pages stay bound to the rows. */
    void copyRowsFrom(SubDataSet src) {
        List<SubDocument> mine = rows();
        List<SubDocument> theirs = src.rows();
        for (int i = theirs.size(); i < mine.size(); i++) {
            getAll().children.values().remove(mine.get(i));
            mine.get(i).parent = null;
        }
        for (int i = 0; i < theirs.size(); i++) {
            SubDocument row = i < mine.size() ? mine.get(i) : getAll().put(String.valueOf(countAll() + 1), newRow());
            row.copyTree(theirs.get(i));
        }
        renumber();
        notifyChanged();
    }
}
