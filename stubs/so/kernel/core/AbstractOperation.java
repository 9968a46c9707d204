/* Stand-in for the host framework: an operation by name ("New", "Retrieve", "View"...); equal to its name too. */
package so.kernel.core;

public abstract class AbstractOperation {
    private final String name;

    protected AbstractOperation(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return name;
    }

    public boolean equals(Object o) {
        if (o instanceof String) {
            return o.equals(name);
        }
        return o instanceof AbstractOperation && String.valueOf(name).equals(((AbstractOperation) o).name);
    }

    public int hashCode() {
        return String.valueOf(name).hashCode();
    }
}
