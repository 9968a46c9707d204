/* Stand-in for the host framework: the editor of a table column holding text; its cells are edited in the given text field. */
package so.kernel.core.client.facets;

import javax.swing.JTextField;

import so.kernel.core.DataSet;
import so.kernel.core.VisualFacet;

public class VisualFacetJTextField implements VisualFacet {
    private final JTextField editor;

    /** rows: the sub data set of the table. */
    public VisualFacetJTextField(DataSet rows, JTextField editor) {
        this.editor = editor;
    }

    public JTextField getEditor() {
        return editor;
    }

    /** The content to store for what was typed in a cell (IllegalArgumentException when it does not fit). */
    public Object toContent(Object typed) {
        String s = typed == null ? "" : typed.toString().trim();
        return s.isEmpty() ? null : s;
    }

    public void refresh() {
    }

    public void remove() {
    }
}
