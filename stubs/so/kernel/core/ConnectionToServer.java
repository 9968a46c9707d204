/* Stand-in for the host framework: the client's connection to the server, answered in-process by the server stand-in. */
package so.kernel.core;

import java.rmi.RemoteException;

import so.kernel.core.events.ServerEvent;
import so.kernel.core.exceptions.ServerTemporaryOutException;
import so.kernel.server.Server;

public class ConnectionToServer {
    private static final ConnectionToServer CONNECTION = new ConnectionToServer();

    public static ConnectionToServer getConnection() {
        return CONNECTION;
    }

    public ServerEvent applyEvent(String binderName, Object shortcutId, ServerEvent ev)
            throws RemoteException, ServerTemporaryOutException {
        return Server.sharedInstance().serverEvent(binderName, ev);
    }
}
