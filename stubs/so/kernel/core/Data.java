/* Stand-in for the host framework: the base of every piece of document data (fields and data sets), with its rules and state. */
package so.kernel.core;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import so.kernel.core.events.DoCloseEvent;
import so.kernel.core.events.PrepareAttachedFinderEvent;
import so.kernel.core.events.SendMailEvent;
import so.kernel.core.events.StartOperationEvent;
import so.kernel.core.events.special.DataListener;

public class Data implements Cloneable {
    public static final int CORRECT = 0;
    public static final int ERROR = 2;

    static final int DEFAULT_PRIORITY = 100;

    /** Events being dispatched, innermost last: the data they were fired on and their id. */
    private static final Deque<Object[]> DISPATCH = new ArrayDeque<Object[]>();

    String name;
    DataSet parent;
    boolean enabled = true;
    final List<RuleEntry> rules = new CopyOnWriteArrayList<RuleEntry>();
    final List<DataListener> listeners = new CopyOnWriteArrayList<DataListener>();

    static final class RuleEntry {
        final RuleInterface rule;
        final int eventId;
        final int priority;

        RuleEntry(RuleInterface rule, int eventId, int priority) {
            this.rule = rule;
            this.eventId = eventId;
            this.priority = priority;
        }
    }

    public Data() {
    }

    /** What a plain Data holds (e.g. a String[] of allowed values); fields and data sets keep their own content. */
    private Object plainContent;

    public Object getContent() {
        return plainContent;
    }

    public void tryToSetContent(Object content) {
        plainContent = content;
    }

    public String getName() {
        return name;
    }

    public DataSet getParent() {
        return parent;
    }

    public Document getDocument() {
        Data d = this;
        while (d != null && !(d instanceof Document)) {
            d = d.parent;
        }
        return (Document) d;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            notifyChanged();
        }
    }

    /** True when this data and all its parents are enabled. */
    public boolean isEnabledInTree() {
        for (Data d = this; d != null; d = d.parent) {
            if (!d.enabled) {
                return false;
            }
        }
        return true;
    }

    /** True while the document is opened in View. */
    public boolean isReadOnly() {
        Document doc = getDocument();
        return doc != null && doc.inView();
    }

    /** Pasted by hand when the document's window overrides importManually (it then takes every field by hand). */
    public boolean isPasteManually() {
        Document doc = getDocument();
        return doc != null && doc.getVisualDocument() != null && doc.getVisualDocument().pastesManually();
    }

    public int getErrorStatus() {
        Document doc = getDocument();
        return doc != null && doc.getMessageContainer().targets(this) ? ERROR : CORRECT;
    }

    /** The messages attached to this data, newest last. */
    public List<String> getMessages() {
        List<String> out = new ArrayList<String>();
        Document doc = getDocument();
        if (doc != null) {
            for (java.util.Enumeration en = doc.getMessageContainer().getMessages(); en.hasMoreElements();) {
                Message m = (Message) en.nextElement();
                if (MessageDestinationList.covers(m.destination, this)) {
                    out.add(String.valueOf(m.getMessage()));
                }
            }
        }
        return out;
    }

    /** The stand-in keeps no original values (nothing compares against them): nothing to do. */
    /** Makes the current value the baseline; nothing in this stand-in compares with it, so nothing is kept. */
    public void changeOriginalContent() {
    }

    // ---------------------------------------------------------------- rules and events

    public void addRule(RuleInterface rule, int eventId) {
        addRule(rule, eventId, rule instanceof Rule ? ((Rule) rule).defaultPriority() : DEFAULT_PRIORITY);
    }

    public void addRule(RuleInterface rule, int eventId, int priority) {
        rules.add(new RuleEntry(rule, eventId, priority));
    }

    public void addRule(RuleInterface rule, KernelEvent eventTemplate) {
        addRule(rule, eventTemplate.getID());
    }

    public void removeRule(RuleInterface rule) {
        rules.removeIf(r -> r.rule == rule);
    }

    /** The rules registered on this data, in registration order (a snapshot). */
    public java.util.Enumeration getRules() {
        List<RuleInterface> out = new ArrayList<RuleInterface>();
        for (RuleEntry r : rules) {
            out.add(r.rule);
        }
        return java.util.Collections.enumeration(out);
    }

    /**
     * Runs the rules of this data for the event's id (and ANY_EVENT), lowest priority first, then those of
     * each parent; a consumed event stops there. Host events that reach the document are handed to the host.
     */
    public void fire(KernelEvent e) {
        Document doc = getDocument();
        if (doc != null) {
            doc.getMessageContainer().clear(this, e.getID());
            if (e.getID() == KernelEventConstants.DOCUMENT_VERIFY && this == doc) {
                doc.getMessageContainer().clear(null, KernelEventConstants.DOCUMENT_ALWAYS_VERIFY);
            }
        }
        DISPATCH.addLast(new Object[] {this, Integer.valueOf(e.getID())});
        try {
            for (Data d = this; d != null && !e.isConsumed(); d = d.parent) {
                d.runOwnRules(e);
            }
        } finally {
            DISPATCH.removeLast();
        }
        if (!e.isConsumed() && doc != null && isHostEvent(e) && Document.host != null) {
            Document.host.accept(doc, e);
        }
    }

    private static boolean isHostEvent(KernelEvent e) {
        return e instanceof StartOperationEvent || e instanceof DoCloseEvent || e instanceof SendMailEvent
                || e instanceof PrepareAttachedFinderEvent;
    }

    void runOwnRules(KernelEvent e) {
        List<RuleEntry> matching = new ArrayList<RuleEntry>();
        for (RuleEntry r : rules) {
            if (r.eventId == e.getID() || r.eventId == KernelEventConstants.ANY_EVENT) {
                matching.add(r);
            }
        }
        matching.sort((a, b) -> Integer.compare(a.priority, b.priority));
        for (RuleEntry r : matching) {
            if (e.isConsumed()) {
                return;
            }
            r.rule.execute(e);
        }
    }

    static int currentEventId() {
        Object[] top = DISPATCH.peekLast();
        return top == null ? KernelEventConstants.IMPOSSIBLE_EVENT : ((Integer) top[1]).intValue();
    }

    /** Adds a message for dest; it belongs to the event being dispatched when ids match, else to dest's own verification. */
    static void addMessage(MessageDestination dest, String msg, int eventId) {
        Data target = MessageDestinationList.firstData(dest);
        Document doc = target == null ? null : target.getDocument();
        if (doc == null) {
            return;
        }
        Data origin = target;
        Object[] top = DISPATCH.peekLast();
        if (top != null && ((Integer) top[1]).intValue() == eventId) {
            origin = (Data) top[0];
        }
        if (eventId == KernelEventConstants.DOCUMENT_ALWAYS_VERIFY) {
            origin = null;
        }
        doc.getMessageContainer().add(new Message(msg, dest, origin, eventId));
        target.notifyChanged();
    }

    /** Drops the messages this data's verification for eventId has set. */
    public void clearMessages(int eventId) {
        Document doc = getDocument();
        if (doc != null) {
            doc.getMessageContainer().clear(this, eventId);
            if (eventId == KernelEventConstants.IMPOSSIBLE_EVENT) {
                doc.getMessageContainer().clearTargeting(this);
            }
            notifyChanged();
        }
    }

    // ---------------------------------------------------------------- listeners

    public void addDataListener(DataListener l) {
        listeners.add(l);
    }

    public void removeDataListener(DataListener l) {
        listeners.remove(l);
    }

    /** Tells the listeners of this data and of every parent that this data changed. */
    protected void notifyChanged() {
        for (Data d = this; d != null; d = d.parent) {
            for (DataListener l : d.listeners) {
                l.dataChanged(this);
            }
        }
    }

    /** The path of this data from its document, e.g. "IDE.CUO.COD" (the normal/keys levels left out). */
    public String getPath() {
        StringBuilder sb = new StringBuilder();
        for (Data d = this; d != null && d.parent != null; d = d.parent) {
            if ("normal".equals(d.name) || "keys".equals(d.name) || "all".equals(d.name)) {
                continue;
            }
            sb.insert(0, sb.length() == 0 ? d.name : d.name + ".");
        }
        return sb.toString();
    }

    public String toString() {
        return getClass().getSimpleName() + "[" + getPath() + "]";
    }
}
