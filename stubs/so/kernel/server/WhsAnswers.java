/* Stand-in for the host framework's server: the warehouse answers (products in stock matching a search), from tables/WHS_STOCK.csv. */
package so.kernel.server;

import static so.kernel.server.Answer.str;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import so.kernel.core.DataSet;
import so.kernel.core.ht.RefTables;

public final class WhsAnswers {
    /** The search criteria (request paths) and the stock columns they must equal when given. */
    private static final String[][] CRITERIA = {{"IDE.CUO.COD", "CUO_COD"}, {"DEC.REF.YER", "DEC_YER"},
        {"DEC.COD", "DEC_COD"}, {"DEC.REF.NBR", "DEC_NBR"}, {"OWN.COD", "OWN_COD"}, {"COD", "WHS_COD"}};
    /** The columns of a product in the answer, in the order the client reads them. */
    private static final String[] PRODUCT = {"HSC_COD", "SPC", "UOM_COD", "CTY_COD", "QTY", "END_DAT", "INSTANCE_ID"};

    private WhsAnswers() {
    }

    public static void register(Server s) {
        // the warehouse's products matching the search: "table" = rows of PRODUCT
        s.onMiddleEvent(2033, (server, doc, args) -> {
            List<Object[]> rows = new ArrayList<Object[]>();
            for (Map<String, String> stock : RefTables.rows("WHS_STOCK")) {
                boolean match = true;
                for (String[] c : CRITERIA) {
                    String want = str(args, c[0]);
                    match &= want.isEmpty() || want.equalsIgnoreCase(stock.get(c[1]));
                }
                if (match) {
                    Object[] row = new Object[PRODUCT.length];
                    for (int i = 0; i < PRODUCT.length; i++) {
                        row[i] = stock.get(PRODUCT[i]);
                    }
                    rows.add(row);
                }
            }
            DataSet answer = new DataSet();
            answer.add("table").setContentSilently(rows.toArray(new Object[0][]));
            return answer;
        });
    }
}
