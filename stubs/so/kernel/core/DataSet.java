/* Stand-in for the host framework: a named set of fields and sub data sets, the tree every document is made of. */
package so.kernel.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import so.kernel.core.events.special.DataListener;

public class DataSet extends Data {

    /** Walks a data tree: applyBeforeTree on the way down, applyAfterTree on the way up; check false stops the walk. */
    public interface RunnableOnData {
        void applyBeforeTree(Data data);

        void applyAfterTree(Data data);

        boolean check(Data data);
    }

    final LinkedHashMap<String, Data> children = new LinkedHashMap<String, Data>();
    private Object content;

    public DataSet() {
    }

    public DataSet(String name) {
        this.name = name;
    }

    // ---------------------------------------------------------------- children

    /** The set where seg/add create new children: "normal" for documents and sub-documents. */
    DataSet home() {
        return this;
    }

    Data child(String n) {
        Data d = children.get(n);
        if (d == null && !"normal".equals(n) && !"keys".equals(n)) {
            Data normal = children.get("normal");
            if (normal instanceof DataSet) {
                d = ((DataSet) normal).children.get(n);
            }
            if (d == null) {
                Data keys = children.get("keys");
                if (keys instanceof DataSet) {
                    d = ((DataSet) keys).children.get(n);
                }
            }
        }
        return d;
    }

    public DataSet ds(String n) {
        Data d = child(n);
        return d instanceof DataSet ? (DataSet) d : null;
    }

    public DataField de(String n) {
        Data d = child(n);
        return d instanceof DataField ? (DataField) d : null;
    }

    /** Adds d as a child named n (replacing a child of that name). */
    public <T extends Data> T put(String n, T d) {
        d.name = n;
        d.parent = this;
        children.put(n, d);
        return d;
    }

    /** The child data set n, created when missing. */
    public DataSet seg(String n) {
        DataSet d = ds(n);
        return d != null ? d : home().put(n, new DataSet());
    }

    /** The field n, created when missing. */
    public DataField add(String n) {
        DataField d = de(n);
        return d != null ? d : home().put(n, new DataField());
    }

    /** Creates the numbered sub data set n whose rows are of the prototype's class. */
    public void numberedItm(String n, KNumberedSubDocument prototype) {
        home().put(n, new KNumberedSubDataSet(prototype.getClass()));
    }

    public Data getData(Object nameOrPath) {
        String path = String.valueOf(nameOrPath);
        Data d = this;
        for (String part : path.split("\\.")) {
            if (!(d instanceof DataSet)) {
                return null;
            }
            d = ((DataSet) d).child(part);
        }
        return d;
    }

    public DataSet getDataSet(String n) {
        Data d = getData(n);
        return d instanceof DataSet ? (DataSet) d : null;
    }

    /** The index-th child data set (0-based). */
    public DataSet getDataSetAt(int index) {
        int i = 0;
        for (Data d : children.values()) {
            if (d instanceof DataSet) {
                if (i == index) {
                    return (DataSet) d;
                }
                i++;
            }
        }
        return null;
    }

    public Enumeration nameElements() {
        return Collections.enumeration(new ArrayList<String>(children.keySet()));
    }

    public Enumeration elements() {
        return Collections.enumeration(new ArrayList<Data>(children.values()));
    }

    public List<Data> childList() {
        return new ArrayList<Data>(children.values());
    }

    public void removeData(Data d) {
        if (children.values().remove(d)) {
            d.parent = null;
            notifyChanged();
        }
    }

    /** True when no field below holds a value (a row's keys left out). */
    public boolean isEmpty() {
        for (Data d : children.values()) {
            if ("keys".equals(d.name) && this instanceof SubDocument) {
                continue;
            }
            if (d instanceof DataField ? ((DataField) d).getContent() != null : !((DataSet) d).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public Object getAncestor(Class c) {
        for (Data d = this; d != null; d = d.parent) {
            if (c.isInstance(d)) {
                return d;
            }
        }
        return null;
    }

    public Object getContent() {
        return content;
    }

    public void tryToSetContent(Object value) {
        content = value;
    }

    public Iterator<DataListener> dataListeners() {
        return new ArrayList<DataListener>(listeners).iterator();
    }

    public void doDownwards(RunnableOnData r) {
        walk(this, r);
    }

    private static boolean walk(Data d, RunnableOnData r) {
        r.applyBeforeTree(d);
        if (!r.check(d)) {
            return false;
        }
        if (d instanceof DataSet) {
            for (Data c : ((DataSet) d).childList()) {
                if (!walk(c, r)) {
                    return false;
                }
            }
        }
        r.applyAfterTree(d);
        return r.check(d);
    }

    // ---------------------------------------------------------------- copies

    /** A deep copy of this tree, of the same classes. */
    public Object clone() {
        DataSet copy = newEmptyLike();
        copy.name = name;
        copy.content = content;
        copy.copyTree(this);
        return copy;
    }

    DataSet newEmptyLike() {
        try {
            return instance(getClass());
        } catch (ReflectiveOperationException e) {
            return new DataSet();
        }
    }

    /** A new instance of c made with its no-arg constructor, whatever its visibility. */
    static <T> T instance(Class<T> c) throws ReflectiveOperationException {
        java.lang.reflect.Constructor<T> k = c.getDeclaredConstructor();
        k.setAccessible(true);
        return k.newInstance();
    }

    /** Merges another tree into this one, creating what is missing; no rule runs. */
    public void copyFrom(DataSet source) {
        if (source != null) {
            copyTree(source);
            notifyChanged();
        }
    }

    void copyTree(DataSet source) {
        for (Map.Entry<String, Data> en : source.children.entrySet()) {
            String n = en.getKey();
            Data s = en.getValue();
            Data mine = children.get(n);
            if (s instanceof DataField) {
                DataField f = mine instanceof DataField ? (DataField) mine : put(n, new DataField());
                f.setContentSilently(((DataField) s).getContent());
                f.setEnabled(s.enabled);
            } else if (s instanceof SubDataSet) {
                SubDataSet src = (SubDataSet) s;
                SubDataSet dst = mine instanceof SubDataSet ? (SubDataSet) mine : put(n, src.emptyCopy());
                dst.copyRowsFrom(src);
            } else {
                DataSet dst = mine instanceof DataSet && !(mine instanceof SubDataSet) ? (DataSet) mine
                        : put(n, ((DataSet) s).newEmptyLike());
                dst.content = ((DataSet) s).content;
                dst.copyTree((DataSet) s);
            }
        }
    }
}
