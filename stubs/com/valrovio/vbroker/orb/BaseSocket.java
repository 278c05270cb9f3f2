// Stand-in written from its callers (the gatekeeper sources and the other stand-in classes): the
// original ORB runtime cannot be had.
package com.valrovio.vbroker.orb;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/** The streams of a connection; subclasses (the gatekeeper's DownstreamSocket) supply other streams. */
public class BaseSocket {
    private final Socket _socket;

    public BaseSocket() {
        _socket = null;
    }

    BaseSocket(Socket socket) {
        _socket = socket;
    }

    public InputStream getInputStream() throws IOException {
        return _socket.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return _socket.getOutputStream();
    }

    public String getHostName() {
        return _socket.getInetAddress().getHostAddress();
    }

    public int getPortNumber() {
        return _socket.getPort();
    }

    public String getLocalHostName() {
        return _socket.getLocalAddress().getHostAddress();
    }

    public int getLocalPortNumber() {
        return _socket.getLocalPort();
    }
}
