/* Stand-in for the host framework: the editor of a table column holding decimal numbers. */
package so.kernel.core.client.facets;

import javax.swing.JTextField;

import so.kernel.core.DataSet;

public class VisualFacetJDouble extends VisualFacetJTextField {
    public VisualFacetJDouble(DataSet rows, JTextField editor) {
        super(rows, editor);
    }

    public Object toContent(Object typed) {
        Object s = super.toContent(typed);
        return s == null ? null : Double.valueOf(((String) s).replace(",", ""));
    }
}
