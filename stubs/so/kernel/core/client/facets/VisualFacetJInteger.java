/* Stand-in for the host framework: the editor of a table column holding whole numbers. */
package so.kernel.core.client.facets;

import javax.swing.JTextField;

import so.kernel.core.DataSet;

public class VisualFacetJInteger extends VisualFacetJTextField {
    public VisualFacetJInteger(DataSet rows, JTextField editor) {
        super(rows, editor);
    }

    public Object toContent(Object typed) {
        Object s = super.toContent(typed);
        return s == null ? null : Integer.valueOf((String) s);
    }
}
