/* Stand-in for the host framework: the rows of a reference table as the items of a lookup combo box. Each item is the value
   of the lookup's value column (the one marked *, else the table column of the historize model); the popup describes it
   with the lookup's columns. */
package so.kernel.client.swing.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

import so.kernel.client.KLookupModel;
import so.kernel.core.ht.DefaultHistorizeModel;
import so.kernel.core.ht.RefTables;

public class HistorizeComboBoxTableViewModel extends AbstractListModel<String> implements ComboBoxModel<String> {
    private final String table;
    private List<String> items = new ArrayList<String>();
    private Object selected;
    private final List<String> shown = new ArrayList<String>();
    private final String valueColumn;
    private final Map<String, Map<String, String>> byValue = new LinkedHashMap<String, Map<String, String>>();
    private Predicate<Map<String, String>> filter = r -> true;

    public HistorizeComboBoxTableViewModel(DefaultHistorizeModel ht, KLookupModel lookup) {
        table = ht == null ? "" : ht.getTable();
        List<String> cols = RefTables.columns(table);
        for (int i = 0; i < lookup.size(); i++) {
            if (cols.contains(lookup.getColumnName(i))) {
                shown.add(lookup.getColumnName(i));
            }
        }
        int star = lookup.getValueColumn();
        if (star >= 0 && cols.contains(lookup.getColumnName(star))) {
            valueColumn = lookup.getColumnName(star);
        } else if (ht != null && ht.getColumn() < cols.size()) {
            valueColumn = cols.get(ht.getColumn());
        } else {
            valueColumn = cols.isEmpty() ? null : cols.get(0);
        }
        if (valueColumn != null && !shown.contains(valueColumn)) {
            shown.add(0, valueColumn);
        }
        reload();
    }

    /** Keeps only the rows the predicate accepts (applied now and at each reload). */
    public void setFilter(Predicate<Map<String, String>> f) {
        filter = f;
        reload();
    }

    /** Reads the table's rows again through the filter (the selected item stays). */
    public void reload() {
        List<String> values = new ArrayList<String>();
        byValue.clear();
        for (Map<String, String> row : RefTables.rows(table)) {
            String v = row.get(valueColumn);
            if (v != null && filter.test(row) && !byValue.containsKey(v)) {
                byValue.put(v, row);
                values.add(v);
            }
        }
        items = values;
        fireContentsChanged(this, -1, -1);
    }

    public int getSize() {
        return items.size();
    }

    public String getElementAt(int i) {
        return items.get(i);
    }

    public Object getSelectedItem() {
        return selected;
    }

    public void setSelectedItem(Object item) {
        if (item == null ? selected != null : !item.equals(selected)) {
            selected = item;
            fireContentsChanged(this, -1, -1);
        }
    }

    /** The table row of an item, or null. */
    public Map<String, String> getRow(Object value) {
        return byValue.get(value);
    }

    public String getValueColumn() {
        return valueColumn;
    }

    /** The text of an item in the popup: its row's shown columns. */
    public String describe(Object value) {
        Map<String, String> row = getRow(value);
        if (row == null) {
            return value == null ? "" : value.toString();
        }
        StringBuilder sb = new StringBuilder();
        for (String c : shown) {
            sb.append(sb.length() == 0 ? "" : "  ").append(row.get(c));
        }
        return sb.toString();
    }
}
