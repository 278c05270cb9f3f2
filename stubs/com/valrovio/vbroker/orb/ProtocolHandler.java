// Stand-in written from its callers (the gatekeeper sources and the other stand-in classes): the
// original ORB runtime cannot be had.
package com.valrovio.vbroker.orb;

/**
 * A handler of non-GIOP traffic on a server connection (registered with ORB.protocolHandler). A
 * fresh instance gets init, then handle with the bytes already read. A normal return means GIOP
 * continues on connection.socket(); a SystemException closes the connection.
 */
public interface ProtocolHandler {
    void init(ORB orb);

    void handle(byte[] bytesRead, Connection connection);
}
