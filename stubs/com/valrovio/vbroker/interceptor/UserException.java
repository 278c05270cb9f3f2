// Stand-in written from the gatekeeper's callers (Forwarder: a USER_EXCEPTION reply handed to client interceptors).
package com.valrovio.vbroker.interceptor;

import org.omg.CORBA.portable.InputStream;

/** A user exception reply: its repository id (the message) and the reply stream behind the id. */
public class UserException extends Exception {
    public final transient InputStream in;

    public UserException(String repositoryId, InputStream in) {
        super(repositoryId);
        this.in = in;
    }
}
