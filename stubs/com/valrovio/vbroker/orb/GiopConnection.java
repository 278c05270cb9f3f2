// Stand-in written from its callers (the gatekeeper sources and the other stand-in classes): the
// original ORB runtime cannot be had.
package com.valrovio.vbroker.orb;

import com.valrovio.vbroker.GIOP.LocateReplyHeader;
import com.valrovio.vbroker.GIOP.LocateRequestHeader;
import com.valrovio.vbroker.GIOP.ReplyHeader;
import com.valrovio.vbroker.GIOP.RequestHeader;
import com.valrovio.vbroker.IOP.IOR;
import com.valrovio.vbroker.IOP.IORHelper;
import com.valrovio.vbroker.IOP.TaggedProfile;

import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.SystemException;

/**
 * A GIOP connection. Client role: reference counted, shared through its factory; requests and
 * locates are matched with their replies by request id, whichever thread reads them. Server role:
 * the wrapper GiopProtocolAdapter writes replies through.
 */
public class GiopConnection {
    private final ORB _orb;
    private final GiopConnectionFactoryImpl _factory;
    private final SocketConnection _conn;
    private final TaggedProfile _profile;
    private final AtomicInteger _nextId = new AtomicInteger(1);
    private final Object _writeLock = new Object();
    private final Map<Integer, GiopMessage> _replies = new HashMap<>();
    private boolean _reading;
    private boolean _closed;
    private int _refs = 1;

    GiopConnection(ORB orb, GiopConnectionFactoryImpl factory, SocketConnection conn, TaggedProfile profile) {
        _orb = orb;
        _factory = factory;
        _conn = conn;
        _profile = profile;
    }

    /** A client-role connection over a socket accepted elsewhere (the gatekeeper's callback helper). */
    public static GiopConnection client(ORB orb, Socket socket) {
        return new GiopConnection(orb, null, new SocketConnection(socket), null);
    }

    public Connection connection() {
        return _conn;
    }

    public synchronized GiopConnection duplicate() {
        _refs++;
        return this;
    }

    public synchronized void release() {
        _refs--;
    }

    synchronized boolean idle() {
        return _refs <= 0;
    }

    boolean closed() {
        synchronized (_replies) {
            return _closed;
        }
    }

    /** Closes the transport and tells the factory (which frees what it holds for it). */
    public void close() {
        synchronized (_replies) {
            if (_closed) {
                return;
            }
            _closed = true;
            _replies.notifyAll();
        }
        _conn.close();
        if (_factory != null) {
            _factory.close(this);
        }
    }

    /** A new connection of its own to the same peer, made by the same factory. */
    public Object clone() {
        if (_factory == null) {
            throw new INTERNAL("This connection can not be cloned");
        }
        return _factory.open(_profile);
    }

    public int requestId() {
        return _nextId.getAndIncrement();
    }

    public GiopOutputStream createRequest(RequestHeader header, boolean littleEndian) {
        return GiopMessage.newRequest(_orb, header, littleEndian);
    }

    public GiopOutputStream createReply(ReplyHeader header, boolean littleEndian) {
        return GiopMessage.newReply(_orb, header, littleEndian);
    }

    public void send_request(int requestId, GiopOutputStream out, boolean responseExpected) {
        send(GiopMessage.finish(out));
    }

    /** Writes one message with one write and one flush. */
    void send(byte[] message) {
        try {
            synchronized (_writeLock) {
                OutputStream out = _conn.socket().getOutputStream();
                out.write(message);
                out.flush();
            }
        } catch (IOException e) {
            close();
            throw new COMM_FAILURE(e.toString());
        }
    }

    /** null when the object is here, the IOR to go to on OBJECT_FORWARD; OBJECT_NOT_EXIST when unknown. */
    public IOR locate(byte[] objectKey) {
        int id = requestId();
        send(GiopMessage.finish(GiopMessage.newLocateRequest(_orb, new LocateRequestHeader(id, objectKey), false)));
        GiopMessage reply = receive_reply(id);
        if (!(reply.operationHeader() instanceof LocateReplyHeader)) {
            throw new MARSHAL("Expected a LocateReply: " + reply);
        }
        switch (((LocateReplyHeader) reply.operationHeader()).locate_status) {
            case 1:
                return null;
            case 2:
                return IORHelper.read(reply.buffer());
            default:
                throw new OBJECT_NOT_EXIST("Unknown object");
        }
    }

    /** Blocks until the Reply or LocateReply with this request id has arrived. */
    public GiopMessage receive_reply(int requestId) {
        synchronized (_replies) {
            while (true) {
                GiopMessage reply = _replies.remove(requestId);
                if (reply != null) {
                    return reply;
                }
                if (_closed) {
                    throw new COMM_FAILURE("Connection closed");
                }
                if (!_reading) {
                    _reading = true;
                    break;
                }
                try {
                    _replies.wait();
                } catch (InterruptedException e) {
                    throw new COMM_FAILURE(e.toString());
                }
            }
        }
        try {
            while (true) {
                GiopMessage msg = read();
                Object header = msg.operationHeader();
                int id = header instanceof ReplyHeader ? ((ReplyHeader) header).request_id
                    : header instanceof LocateReplyHeader ? ((LocateReplyHeader) header).request_id : -1;
                if (id == requestId) {
                    return msg;
                }
                if (id != -1) {
                    synchronized (_replies) {
                        _replies.put(id, msg);
                        _replies.notifyAll();
                    }
                }
            }
        } finally {
            synchronized (_replies) {
                _reading = false;
                _replies.notifyAll();
            }
        }
    }

    private GiopMessage read() {
        try {
            GiopMessage msg = GiopMessage.read(_orb, _conn.socket().getInputStream(), null);
            if (msg == null) {
                throw new EOFException("Connection closed by peer");
            }
            if (msg.header().message_type == GiopMessage.CLOSE_CONNECTION || msg.header().message_type == GiopMessage.MESSAGE_ERROR) {
                throw new IOException(_orb.messageType(msg.header()) + " received");
            }
            return msg;
        } catch (IOException | SystemException e) {
            close();
            throw new COMM_FAILURE(e.toString());
        }
    }

    public String toString() {
        return "GiopConnection[" + _conn + "]";
    }
}
