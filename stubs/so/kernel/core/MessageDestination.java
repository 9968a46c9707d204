/* Stand-in for the host framework: where a message is attached. */
package so.kernel.core;

public interface MessageDestination {
    /** The data (field) the message is attached to. */
    Object getShadowSource();
}
