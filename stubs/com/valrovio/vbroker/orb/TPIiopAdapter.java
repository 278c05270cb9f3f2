// Stand-in written from its callers (the gatekeeper sources and the other stand-in classes): the
// original ORB runtime cannot be had.
package com.valrovio.vbroker.orb;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The thread-pool IIOP adapter ("TPool") and the base of registered adapter factories: it listens
 * on the BOA's port and gives each accepted connection a dispatcher thread.
 */
public class TPIiopAdapter implements Adapter {
    protected ORB _orb;
    protected GiopProtocol _protocol;
    protected ThreadPool _threadPool;

    BOA _boa;
    private ServerSocket _server;
    private volatile boolean _shutdown;
    private final Set<SocketConnection> _connections = ConcurrentHashMap.newKeySet();

    public TPIiopAdapter() {
    }

    /** A new adapter of this kind for a protocol; BOA_init initialises it. */
    public Adapter create(String protocol) {
        return new TPIiopAdapter();
    }

    public Adapter.Dispatcher createDispatcher(Connection connection) {
        _threadPool.addConnection();
        return new ThreadPoolDispatcher(this, new GiopProtocolAdapter(_orb, this, _protocol), _threadPool, connection);
    }

    void start(ORB orb, GiopProtocol protocol, BOA boa, ServerSocket server) {
        _orb = orb;
        _protocol = protocol;
        _threadPool = new ThreadPool();
        _boa = boa;
        _server = server;
        Thread accept = new Thread(this::accept, "IIOP listener " + server.getLocalSocketAddress());
        accept.setDaemon(true);
        accept.start();
    }

    private void accept() {
        try {
            while (true) {
                Socket socket = _server.accept();
                socket.setTcpNoDelay(true);
                SocketConnection conn = new SocketConnection(socket);
                _connections.add(conn);
                if (_shutdown) {
                    conn.close();
                }
                Thread reader = new Thread(createDispatcher(conn), "IIOP " + conn);
                reader.setDaemon(true);
                reader.start();
            }
        } catch (IOException e) {
            // the listener was closed
        }
    }

    boolean isShutdown() {
        return _shutdown;
    }

    void closed(SocketConnection conn) {
        _connections.remove(conn);
    }

    /** Stops listening and closes the connections, except the one whose request the calling thread serves. */
    void shutdown() {
        _shutdown = true;
        try {
            _server.close();
        } catch (IOException e) {
            // already closed
        }
        SocketConnection current = ThreadPoolDispatcher.current();
        for (SocketConnection conn : _connections) {
            if (conn != current) {
                conn.close();
            }
        }
        _threadPool.shutdown();
    }
}
