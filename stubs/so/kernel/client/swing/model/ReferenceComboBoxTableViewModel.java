/* Stand-in for the host framework: a reference model as the items of a combo box (the reference model holds no rows here). */
package so.kernel.client.swing.model;

import javax.swing.DefaultComboBoxModel;

import so.kernel.client.KLookupModel;
import so.kernel.core.DefaultReferenceModel;

public class ReferenceComboBoxTableViewModel extends DefaultComboBoxModel<Object> {
    public ReferenceComboBoxTableViewModel(DefaultReferenceModel model, KLookupModel lookup) {
    }
}
