// Stand-in written from its callers (the gatekeeper sources and the other stand-in classes): the
// original ORB runtime cannot be had.
package com.valrovio.vbroker.interceptor;

import com.valrovio.vbroker.GIOP.RequestHeader;

import org.omg.CORBA.ObjectHolder;
import org.omg.CORBA.portable.InputStream;

/** Hooks around one served request; receive_request may replace the payload (null: keep it) and the target. */
public interface ServerInterceptor {
    InputStream receive_request(RequestHeader header, ObjectHolder target, InputStream payload, Closure closure);

    void request_completed(RequestHeader header, org.omg.CORBA.Object target, Closure closure);
}
