/* Stand-in for the host framework: a lookup restricted to the rows whose key column holds one of the allowed values
   (the String[] content of a Data); no list means no restriction. */
package un.adtcommons.client.swing.models;

import java.util.Arrays;
import java.util.List;

import so.kernel.client.KLookupModel;
import so.kernel.client.swing.model.HistorizeComboBoxTableViewModel;
import so.kernel.core.Data;
import so.kernel.core.ht.DefaultHistorizeModel;

public class RestrictHTComboBoxModelMultipleData extends HistorizeComboBoxTableViewModel {
    public RestrictHTComboBoxModelMultipleData(Data allowed, DefaultHistorizeModel ht, KLookupModel lookup, String keyColumn) {
        super(ht, lookup);
        Object c = allowed.getContent();
        List<String> ok = c instanceof String[] ? Arrays.asList((String[]) c) : null;
        setFilter(row -> ok == null || ok.contains(row.get(keyColumn)));
    }
}
