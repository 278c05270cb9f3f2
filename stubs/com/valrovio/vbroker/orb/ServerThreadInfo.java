// Stand-in written from its callers (the gatekeeper sources and the other stand-in classes): the
// original ORB runtime cannot be had.
package com.valrovio.vbroker.orb;

/** What a request thread knows about the request it serves. */
public class ServerThreadInfo {
    public byte[] principal;
    public Connection connection;
    public Adapter adapter;
    public org.omg.CORBA.Object target;
}
