/* Stand-in for the host framework: an operation with its id (final actions such as 273 register) and its human name. */
package so.kernel.core;

public class Operation extends AbstractOperation {
    private final int id;

    public Operation(String name) {
        this(0, name);
    }

    public Operation(int id, String name) {
        super(name);
        this.id = id;
    }

    public int getID() {
        return id;
    }

    public String getHumanName() {
        return getName();
    }
}
