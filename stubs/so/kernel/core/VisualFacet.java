/* Stand-in for the host framework: a binding between a Swing component and document data. */
package so.kernel.core;

public interface VisualFacet {
    /** Shows the data's current state in the component. */
    void refresh();

    /** Unbinds the component from the data. */
    void remove();
}
