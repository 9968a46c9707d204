/* Stand-in for the host framework: the messages (errors) a document's rules have set, in order. */
package so.kernel.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class MessageContainer {
    private final List<Message> messages = new ArrayList<Message>();

    public Enumeration getMessages() {
        return Collections.enumeration(new ArrayList<Message>(messages));
    }

    public MessageDestination getMessageDestinationAt(int index) {
        return messages.get(index).destination;
    }

    public int countMessages() {
        return messages.size();
    }

    void add(Message m) {
        messages.add(m);
    }

    void clear(Data origin, int eventId) {
        // a message on several fields together (Rule.getList) is about each one: verifying any of them again drops it
        messages.removeIf(m -> m.eventId == eventId && (m.origin == origin || origin != null
                && m.destination instanceof MessageDestinationList && MessageDestinationList.covers(m.destination, origin)));
    }

    void clearTargeting(Data d) {
        messages.removeIf(m -> MessageDestinationList.covers(m.destination, d));
    }

    /** True when a message points at this data (directly or through a list). */
    boolean targets(Data d) {
        for (Message m : messages) {
            if (MessageDestinationList.covers(m.destination, d)) {
                return true;
            }
        }
        return false;
    }
}
