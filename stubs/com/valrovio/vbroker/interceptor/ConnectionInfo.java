// Stand-in written from its callers (the gatekeeper sources and the other stand-in classes): the
// original ORB runtime cannot be had.
package com.valrovio.vbroker.interceptor;

import com.valrovio.vbroker.orb.Connection;

/** The client connection an ImplEventHandler event is about. */
public class ConnectionInfo {
    public final Connection connection;

    public ConnectionInfo(Connection connection) {
        this.connection = connection;
    }
}
