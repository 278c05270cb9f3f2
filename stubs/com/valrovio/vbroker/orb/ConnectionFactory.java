// Stand-in written from its callers (the gatekeeper sources and the other stand-in classes): the
// original ORB runtime cannot be had.
package com.valrovio.vbroker.orb;

/** A factory of transport connections (the IIOP one is SocketConnectionFactory). */
public interface ConnectionFactory {
}
