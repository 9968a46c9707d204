/* Stand-in for the host framework: several fields taken as one message destination (Rule.getList). */
package so.kernel.core;

class MessageDestinationList implements MessageDestination {
    final MessageDestination[] members;

    MessageDestinationList(MessageDestination[] members) {
        this.members = members;
    }

    public Object getShadowSource() {
        return members.length == 0 ? null : members[0].getShadowSource();
    }

    static boolean covers(MessageDestination dest, Data d) {
        if (dest instanceof MessageDestinationList) {
            for (MessageDestination m : ((MessageDestinationList) dest).members) {
                if (covers(m, d)) {
                    return true;
                }
            }
            return false;
        }
        return dest != null && dest.getShadowSource() == d;
    }

    static Data firstData(MessageDestination dest) {
        Object o = dest == null ? null : dest.getShadowSource();
        return o instanceof Data ? (Data) o : null;
    }
}
