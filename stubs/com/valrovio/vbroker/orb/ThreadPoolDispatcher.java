// Stand-in written from its callers (the gatekeeper sources and the other stand-in classes): the
// original ORB runtime cannot be had.
package com.valrovio.vbroker.orb;

import com.valrovio.vbroker.GIOP.LocateReplyHeader;
import com.valrovio.vbroker.GIOP.LocateRequestHeader;
import com.valrovio.vbroker.GIOP.RequestHeader;
import com.valrovio.vbroker.interceptor.ConnectionInfo;
import com.valrovio.vbroker.interceptor.ImplEventHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.SystemException;

/**
 * Reads the messages of one server connection: Requests run on pool threads through the protocol
 * adapter, LocateRequests are answered here, CloseConnection and MessageError end the connection.
 * Leading bytes other than "GIOP" go to the ORB's protocol handlers. When the connection ends, the
 * ImplEventHandlers of the servants it located or called hear unbind (CloseConnection) or
 * client_aborted.
 */
public class ThreadPoolDispatcher implements Adapter.Dispatcher {
    private static final ThreadLocal<SocketConnection> CURRENT = new ThreadLocal<>();

    private final TPIiopAdapter _adapter;
    private final GiopProtocolAdapter _protocolAdapter;
    private final ThreadPool _pool;
    private final SocketConnection _conn;
    private final Set<org.omg.CORBA.Object> _bound = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));

    public ThreadPoolDispatcher(Adapter adapter, GiopProtocolAdapter protocolAdapter, ThreadPool pool, Connection connection) {
        _adapter = (TPIiopAdapter) adapter;
        _protocolAdapter = protocolAdapter;
        _pool = pool;
        _conn = (SocketConnection) connection;
    }

    /** The connection whose request the calling thread serves, or null. */
    static SocketConnection current() {
        return CURRENT.get();
    }

    public void run() {
        ORB orb = _protocolAdapter._orb;
        boolean orderly = false;
        try {
            _protocolAdapter.initialize(_conn);
            while (true) {
                InputStream in = _conn.socket().getInputStream();
                byte[] start = readStart(in);
                if (start == null) {
                    break;
                }
                if (start[0] != 'G' || start[1] != 'I' || start[2] != 'O' || start[3] != 'P') {
                    if (handOver(orb, start)) {
                        continue;
                    }
                    break;
                }
                GiopMessage msg = GiopMessage.read(orb, in, start);
                byte type = msg.header().message_type;
                if (type == GiopMessage.REQUEST) {
                    bound(_protocolAdapter.getObject(((RequestHeader) msg.operationHeader()).object_key));
                    _pool.execute(() -> serve(msg));
                } else if (type == GiopMessage.LOCATE_REQUEST) {
                    LocateRequestHeader req = (LocateRequestHeader) msg.operationHeader();
                    org.omg.CORBA.Object target = _protocolAdapter.getObject(req.object_key);
                    bound(target);
                    LocateReplyHeader rep = new LocateReplyHeader(req.request_id, target == null ? 0 : 1);
                    _protocolAdapter._connection.send(GiopMessage.finish(GiopMessage.newLocateReply(orb, rep, msg.header().littleEndian)));
                } else if (type == GiopMessage.CLOSE_CONNECTION) {
                    orderly = true;
                    break;
                } else if (type == GiopMessage.MESSAGE_ERROR) {
                    break;
                }
            }
        } catch (MARSHAL e) {
            messageError();
        } catch (IOException | SystemException e) {
            if (orb.debug) {
                orb.println("Connection " + _conn + " ended: " + e);
            }
        } finally {
            _conn.close();
            _adapter.closed(_conn);
            _pool.removeConnection();
            released(orb, orderly);
        }
    }

    /** The first 4 bytes of a message; null at the end of the stream. */
    private static byte[] readStart(InputStream in) throws IOException {
        byte[] start = new byte[4];
        for (int n = 0; n < 4; ) {
            int r = in.read(start, n, 4 - n);
            if (r < 0) {
                return null;
            }
            n += r;
        }
        return start;
    }

    /** Gives non-GIOP bytes to a fresh protocol handler; true when GIOP may continue. */
    private boolean handOver(ORB orb, byte[] start) {
        for (Class c : orb.protocolHandlers()) {
            try {
                ProtocolHandler handler = (ProtocolHandler) c.getDeclaredConstructor().newInstance();
                handler.init(orb);
                handler.handle(start, _conn);
                return true;
            } catch (SystemException e) {
                return false;
            } catch (ReflectiveOperationException e) {
                orb.println("Can not create protocol handler " + c.getName() + ": " + e);
            }
        }
        messageError();
        return false;
    }

    private void messageError() {
        try {
            _protocolAdapter._connection.send(GiopMessage.newMessageError());
        } catch (SystemException e) {
            // the connection is gone already
        }
    }

    private void serve(GiopMessage msg) {
        CURRENT.set(_conn);
        try {
            _protocolAdapter.doRequest(msg, new ServerThreadInfo());
        } catch (RuntimeException e) {
            if (_protocolAdapter._orb.debug) {
                e.printStackTrace(_protocolAdapter._orb.printStream());
            }
        } finally {
            CURRENT.remove();
            if (_adapter.isShutdown()) {
                closeAfterReply();
            }
        }
    }

    /** Gives the client a moment to take the last reply before the connection closes. */
    private void closeAfterReply() {
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            // close now
        }
        _conn.close();
    }

    private void bound(org.omg.CORBA.Object target) {
        if (target != null && _protocolAdapter._orb.handler(target) != null) {
            _bound.add(target);
        }
    }

    private void released(ORB orb, boolean orderly) {
        ConnectionInfo info = new ConnectionInfo(_conn);
        for (org.omg.CORBA.Object servant : new ArrayList<>(_bound)) {
            ImplEventHandler handler = orb.handler(servant);
            try {
                if (handler != null && orderly) {
                    handler.unbind(info, null, servant);
                } else if (handler != null) {
                    handler.client_aborted(info, servant);
                }
            } catch (RuntimeException e) {
                orb.println("WARNING: ImplEventHandler failed: " + e);
            }
        }
    }
}
