/* Stand-in for the host framework: one message of a document's message container. */
package so.kernel.core;

public class Message {
    private final Object message;
    final MessageDestination destination;
    final Data origin;
    final int eventId;

    Message(Object message, MessageDestination destination, Data origin, int eventId) {
        this.message = message;
        this.destination = destination;
        this.origin = origin;
        this.eventId = eventId;
    }

    public Object getMessage() {
        return message;
    }
}
