/* Stand-in for the host framework: a document field holding one value, converted as the getters ask. */
package so.kernel.core;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import so.kernel.client.VisualDocument;

public class DataField extends Data implements MessageDestination {
    public static final String DATE_FORMAT = "dd/MM/yyyy";

    private Object content;
    private String finderBinder;
    private String finderName;
    private String finderTitle;

    public DataField() {
    }

    /** A field named name whose parent is owner (the field is not added to owner's children). */
    public DataField(String name, DataSet owner) {
        this.name = name;
        this.parent = owner;
    }

    public Object getShadowSource() {
        return this;
    }

    public Object getContent() {
        return content;
    }

    /** Sets the value and, when it changed, tells the listeners and fires DATA_VERIFY on the field. */
    public void tryToSetContent(Object value) {
        if (value instanceof String && ((String) value).isEmpty()) {
            value = null;
        }
        if (Objects.equals(value, content)) {
            return;
        }
        content = value;
        notifyChanged();
        fire(new KernelEvent(this, KernelEventConstants.DATA_VERIFY));
    }

    public void tryToSetContentNull() {
        tryToSetContent(null);
    }

    /** Sets the value without running the field's rules. */
    public void setContentSilently(Object value) {
        if (!Objects.equals(value, content)) {
            content = value;
            notifyChanged();
        }
    }

    public void setString(String s) {
        setContentSilently(s == null || s.isEmpty() ? null : s);
    }

    public void setDouble(double d) {
        setContentSilently(Double.valueOf(d));
    }

    public void setInteger(int i) {
        setContentSilently(Integer.valueOf(i));
    }

    public void copyFrom(DataField other) {
        tryToSetContent(other == null ? null : other.getContent());
    }

    // ---------------------------------------------------------------- typed reads

    public static String asString(Object o) {
        if (o == null) {
            return null;
        }
        if (o instanceof Date) {
            return new SimpleDateFormat(DATE_FORMAT).format((Date) o);
        }
        if (o instanceof BigDecimal) {
            return ((BigDecimal) o).toPlainString();
        }
        if (o instanceof String[]) {
            return String.join(",", (String[]) o);
        }
        return o.toString();
    }

    public String getContentString() {
        return asString(content);
    }

    public String getString() {
        return getString("");
    }

    public String getString(String defaultValue) {
        String s = asString(content);
        return s == null || s.isEmpty() ? defaultValue : s;
    }

    private Double number() {
        if (content instanceof Number) {
            return Double.valueOf(((Number) content).doubleValue());
        }
        String s = asString(content);
        if (s == null) {
            return null;
        }
        try {
            return Double.valueOf(s.trim().replace(",", ""));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public Integer getContentInteger() {
        Double d = number();
        return d == null ? null : Integer.valueOf(d.intValue());
    }

    public Double getContentDouble() {
        return number();
    }

    public int getInt() {
        return getInt(0);
    }

    public int getInt(int defaultValue) {
        Double d = number();
        return d == null ? defaultValue : d.intValue();
    }

    public double getDouble(double defaultValue) {
        Double d = number();
        return d == null ? defaultValue : d.doubleValue();
    }

    public BigDecimal getBigDecimal(BigDecimal defaultValue) {
        if (content instanceof BigDecimal) {
            return (BigDecimal) content;
        }
        Double d = number();
        return d == null ? defaultValue : new BigDecimal(asString(content).trim().replace(",", ""));
    }

    public boolean getBoolean() {
        return getBoolean(false);
    }

    public boolean getBoolean(boolean defaultValue) {
        if (content instanceof Boolean) {
            return ((Boolean) content).booleanValue();
        }
        String s = asString(content);
        if (s == null || s.isEmpty()) {
            return defaultValue;
        }
        return s.equalsIgnoreCase("true") || s.equalsIgnoreCase("Y") || s.equals("1");
    }

    // ---------------------------------------------------------------- navigation and finder

    /** The (sub)document that owns this field: the nearest SubDocument, else the document. */
    public DataSet getSubDocument() {
        for (Data d = parent; d != null; d = d.parent) {
            if (d instanceof SubDocument || d instanceof Document) {
                return (DataSet) d;
            }
        }
        return null;
    }

    public VisualDocument getVisualDocument() {
        Document doc = getDocument();
        return doc == null ? null : doc.getVisualDocument();
    }

    /** No field is given a human name here: callers fall back on its name. */
    public Object getHumanName() {
        return null;
    }

    public void setAttachedFinder(String binder, String finder, String title) {
        this.finderBinder = binder;
        this.finderName = finder;
        this.finderTitle = title;
    }

    public Object getAttachedFinder() {
        return finderName == null ? null : finderBinder + " " + finderName + " " + finderTitle;
    }

    public boolean isLinkedField() {
        return finderName != null;
    }
}
