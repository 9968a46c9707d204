package un.broker.asysad.client.rules;

import java.text.DecimalFormat;

import javax.swing.JFileChooser;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;

/**
 * Rule for adding a file; its action currently does nothing.
 */
public class R_AddFile extends Rule {
    D_asysad doc;
    VD_asysad vd;

    private JFileChooser chooser;

    /**
     * Shared by all instances: grouping with no decimals, so 1234567 formats as "1,234,567".
     */
    private static DecimalFormat df = new DecimalFormat("#,##0");



    /**
     * Constructor that takes as parameters the document and the associated view.
     * @param doc the document
     * @param vd the view
     */
    public R_AddFile(D_asysad doc,VD_asysad vd) {
        this.doc=doc;
        this.vd=vd;
    }
    
    /**
     * Does nothing.
     * @param e the event attempting to launch this rule
     */
    public void apply(KernelEvent e) {
    }

}
