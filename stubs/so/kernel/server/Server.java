/* Stand-in for the host framework's server: answers middle events, final actions and server events in-process, and keeps the documents that final actions store. */
package so.kernel.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.Operation;
import so.kernel.core.TransactionEvent;
import so.kernel.core.events.CommitedServerEvent;
import so.kernel.core.events.ServerEvent;
import un.globalConfig.util.GlobalConfigUtilities;

public final class Server {

    /** The module answer classes; each has a static register(Server). */
    static final String[] MODULES = {
        "so.kernel.server.InspActAnswers",
        "so.kernel.server.WhsAnswers",
        "so.kernel.server.ExitNoteAnswers",
        "so.kernel.server.SadAnswers",
        "so.kernel.server.SadOperationAnswers",
    };

    public interface MiddleEventHandler {
        /** The answer (result data set) to middle event id, computed from args. */
        DataSet answer(Server server, Document doc, DataSet args) throws Exception;
    }

    public interface FinalActionHandler {
        /** The answer to a final action on data (the document sent); stores what it must. */
        DataSet apply(Server server, Document doc, Operation op, DataSet data) throws Exception;
    }

    public interface ServerEventHandler {
        ServerEvent answer(Server server, String binder, ServerEvent ev) throws Exception;
    }

    /** A stored document: its class, data, status and number. */
    public static final class Record {
        public final String docClass;
        public final int instanceId;
        public DataSet data;
        public String status;

        Record(String docClass, int instanceId, DataSet data, String status) {
            this.docClass = docClass;
            this.instanceId = instanceId;
            this.data = data;
            this.status = status;
        }
    }

    private static Server instance;

    private final Map<Integer, MiddleEventHandler> middle = new HashMap<Integer, MiddleEventHandler>();
    private final Map<String, FinalActionHandler> finals = new HashMap<String, FinalActionHandler>();
    private final Map<Integer, ServerEventHandler> serverEvents = new HashMap<Integer, ServerEventHandler>();
    private final Map<String, List<Record>> store = new LinkedHashMap<String, List<Record>>();
    private final Map<String, Integer> counters = new HashMap<String, Integer>();
    private int nextInstance = 1;

    public static synchronized Server sharedInstance() {
        if (instance == null) {
            instance = new Server();
            for (String m : MODULES) {
                try {
                    Class.forName(m).getMethod("register", Server.class).invoke(null, instance);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("server module " + m, e);
                }
            }
        }
        return instance;
    }

    /** Forgets every stored document and counter (a fresh server). */
    public static synchronized void reset() {
        instance = null;
    }

    public void onMiddleEvent(int id, MiddleEventHandler h) {
        middle.put(Integer.valueOf(id), h);
    }

    public void onFinalAction(String docClass, FinalActionHandler h) {
        finals.put(docClass, h);
    }

    public void onServerEvent(int id, ServerEventHandler h) {
        serverEvents.put(Integer.valueOf(id), h);
    }

    /** The user the program runs as. */
    public static String user() {
        String u = GlobalConfigUtilities.getProperty("Client.user");
        return u != null ? u : System.getProperty("user.name");
    }

    // ---------------------------------------------------------------- calls

    public TransactionEvent middleEvent(Document doc, int id, DataSet args) {
        MiddleEventHandler h = middle.get(Integer.valueOf(id));
        if (h == null) {
            return new TransactionEvent(null, new IllegalArgumentException("no answer for middle event " + id));
        }
        try {
            return new TransactionEvent(h.answer(this, doc, args == null ? new DataSet() : args), null);
        } catch (Exception e) {
            return new TransactionEvent(null, e);
        }
    }

    /** The answer to a final action; a refusal of the server comes as an exception. */
    public CommitedServerEvent finalAction(Document doc, Operation op, DataSet data) throws Exception {
        FinalActionHandler h = finals.get(doc.getClass().getName());
        DataSet answer = h != null ? h.apply(this, doc, op, data) : storeAnswer(doc, op, data);
        return new CommitedServerEvent(answer, op.getID());
    }

    public ServerEvent serverEvent(String binder, ServerEvent ev) {
        ServerEventHandler h = serverEvents.get(Integer.valueOf(ev.getID()));
        try {
            if (h != null) {
                return h.answer(this, binder, ev);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ServerEvent(new DataSet(), ev.getID());
    }

    /** The plain final action: stores the document with the operation's name as status; the answer holds DOC and keys. */
    public DataSet storeAnswer(Document doc, Operation op, DataSet data) {
        Record r = store(doc.getClass().getName(), data, op.getHumanName());
        return answerFor(r);
    }

    /** An answer carrying the stored document (DOC) and its keys. */
    public DataSet answerFor(Record r) {
        DataSet answer = new DataSet();
        answer.put("DOC", (DataSet) r.data.clone());
        answer.put("keys", (DataSet) r.data.ds("keys").clone());
        return answer;
    }

    // ---------------------------------------------------------------- store

    /** Stores a copy of data (a new record, or the one its keys.instanceId names) and returns the record. */
    public synchronized Record store(String docClass, DataSet data, String status) {
        DataSet copy = (DataSet) data.clone();
        DataField iid = copy.seg("keys").add("instanceId");
        Record r = iid.getContent() == null ? null : find(docClass, iid.getInt(0));
        if (r == null) {
            r = new Record(docClass, nextInstance++, copy, status);
            store.computeIfAbsent(docClass, k -> new ArrayList<Record>()).add(r);
        }
        copy.ds("keys").de("instanceId").setContentSilently(Integer.valueOf(r.instanceId));
        r.data = copy;
        r.status = status;
        return r;
    }

    /** Forgets a stored document (a deleted one). */
    public synchronized void remove(Record r) {
        store.get(r.docClass).remove(r);
    }

    public synchronized Record find(String docClass, int instanceId) {
        for (Record r : records(docClass)) {
            if (r.instanceId == instanceId) {
                return r;
            }
        }
        return null;
    }

    public synchronized List<Record> records(String docClass) {
        List<Record> l = store.get(docClass);
        return l == null ? new ArrayList<Record>() : new ArrayList<Record>(l);
    }

    /** The next number of a series (e.g. registrations per office and year), starting at 1. */
    public synchronized int next(String series) {
        int n = counters.getOrDefault(series, Integer.valueOf(0)).intValue() + 1;
        counters.put(series, Integer.valueOf(n));
        return n;
    }
}
