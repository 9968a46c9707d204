/* Stand-in for the host framework: gives the lookup models of the reference tables. */
package un.adtcommons.client.visual;

import so.kernel.core.Document;
import so.kernel.core.ht.DefaultHistorizeModel;
import so.kernel.core.ht.RefTables;

public class DHMMapManager {

    /** Column column of table as a lookup model (0 = code, 3 + language index = name in that language). */
    public static DefaultHistorizeModel htI18n(Document doc, String table, int column) {
        return new DefaultHistorizeModel(table, column);
    }

    /** The table's code column as a lookup model, or null when the table does not exist. */
    public static DefaultHistorizeModel htI18n(Document doc, String table) {
        return RefTables.exists(table) ? new DefaultHistorizeModel(table, 0) : null;
    }
}
