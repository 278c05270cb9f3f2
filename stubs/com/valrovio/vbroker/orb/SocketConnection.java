// Stand-in written from its callers (the gatekeeper sources and the other stand-in classes): the
// original ORB runtime cannot be had.
package com.valrovio.vbroker.orb;

import com.valrovio.vbroker.IIOP_1_1.ProfileBody;
import com.valrovio.vbroker.IOP.TaggedProfile;

import java.io.IOException;
import java.net.Socket;

/**
 * A TCP connection. Its socket() may be replaced by a protocol handler; reads and writes then go
 * through the new one, while close() still closes the TCP socket.
 */
public class SocketConnection implements Connection {
    private final Socket _tcp;
    private final String _localHost;
    private final int _localPort;
    private volatile BaseSocket _socket;

    SocketConnection(Socket tcp) {
        _tcp = tcp;
        _socket = new BaseSocket(tcp);
        _localHost = tcp.getLocalAddress().getHostAddress();
        _localPort = tcp.getLocalPort();
    }

    public String getLocalHostName() {
        return _localHost;
    }

    /** Still answers after close(). */
    public int getLocalPortNumber() {
        return _localPort;
    }

    public BaseSocket socket() {
        return _socket;
    }

    public void socket(BaseSocket socket) {
        _socket = socket;
    }

    public TaggedProfile getPeerProfile() {
        String host = _tcp.getInetAddress().getHostAddress();
        return new TaggedProfile(0, new ProfileBody((byte) 1, (byte) 0, host, _tcp.getPort(), new byte[0]).encode());
    }

    public void close() {
        try {
            _tcp.close();
        } catch (IOException e) {
            // already closed
        }
    }

    public String toString() {
        return "SocketConnection[" + _localHost + ":" + _localPort + " - " + _tcp.getInetAddress().getHostAddress() + ":"
            + _tcp.getPort() + "]";
    }
}
