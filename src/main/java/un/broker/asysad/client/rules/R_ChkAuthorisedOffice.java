package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

/**
 * The clearance office (IDE.CUO.COD) must be one of the user's authorized offices, as middle event
 * 3054 gives them (comma-separated). An empty office, an empty list or no answer is not checked.
 */
public class R_ChkAuthorisedOffice extends Rule {

    public void apply(KernelEvent e) {
        DataField cuo = e.getDataField();
        String office = cuo.getString("").trim();
        if ("".equals(office))
            return;
        DataSet result = cuo.getDocument().applyMiddleEvent(3054, new DataSet()).getResult();
        if (result == null || "".equals(result.de("User authorized customs offices").getString("").trim()))
            return;
        for (String authorized : result.de("User authorized customs offices").getString("").split(","))
            if (authorized.trim().equalsIgnoreCase(office))
                return;
        setError(cuo, lng("Warning - You are not authorized to process declarations in this office ") + office, e);
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
