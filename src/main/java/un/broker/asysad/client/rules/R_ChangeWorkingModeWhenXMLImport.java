package un.broker.asysad.client.rules;

import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.C_asysad;
import un.broker.asysad.D_asysad;

/**
 * After an XML import (event 1324) the declaration is worked on as one in preparation: the
 * registration, assessment and receipt references and the lane that the file may carry belong to
 * another declaration's life on the server and are cleared.
 */
public class R_ChangeWorkingModeWhenXMLImport extends Rule implements C_asysad {

    private transient D_asysad doc;

    public R_ChangeWorkingModeWhenXMLImport(D_asysad doc) {
        this.doc = doc;
    }

    public void apply(KernelEvent e) {
        for (String ref : new String[] {"REG", "AST", "RCP"}) {
            DataSet ds = doc.ds("IDE").ds(ref);
            ds.de("SER").tryToSetContentNull();
            ds.de("NBR").tryToSetContentNull();
            ds.de("DAT").tryToSetContentNull();
        }
        doc.ds("PTY").ds("COL").de("IND").tryToSetContentNull();
        doc.ds("PTY").ds("COL").de("DSC").tryToSetContentNull();
    }
}
