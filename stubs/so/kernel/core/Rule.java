/* Stand-in for the host framework: base class of every rule. The kernel calls apply when an event the rule is registered for is fired. */
package so.kernel.core;

public abstract class Rule implements RuleInterface {

    public Rule() {
    }

    protected abstract void apply(KernelEvent e);

    /** The priority addRule gives this rule when none is named: kernel rules that must act first return less. */
    protected int defaultPriority() {
        return Data.DEFAULT_PRIORITY;
    }

    public final void execute(KernelEvent e) {
        apply(e);
    }

    protected void setError(MessageDestination dest, String msg, int eventId) {
        Data.addMessage(dest, msg, eventId);
    }

    protected void setError(MessageDestination dest, String msg, KernelEvent e) {
        Data.addMessage(dest, msg, e == null ? Data.currentEventId() : e.getID());
    }

    protected void setError(MessageDestination dest, String msg, MessageDestination dest2) {
        Data.addMessage(dest, msg, Data.currentEventId());
    }

    protected MessageDestination getList(MessageDestination[] dests) {
        return new MessageDestinationList(dests);
    }
}
