/* Stand-in for the host framework: the message of a mandatory field left empty. */
package un.kernel.core.rules;

import so.i18n.IntlObj;

public class KR_DataMandatory {

    public static IntlObj lng(Object fieldName) {
        return new IntlObj(fieldName + " " + IntlObj.createMessage("un.kernel", "is mandatory"));
    }
}
