// Stand-in written from the gatekeeper's callers (Forwarder: ORB.create_environment().exception(e)).
package com.valrovio.vbroker.orb;

public class EnvironmentImpl extends org.omg.CORBA.Environment {
    private Exception _exception;

    public void exception(Exception e) {
        _exception = e;
    }

    public Exception exception() {
        return _exception;
    }

    public void clear() {
        _exception = null;
    }
}
