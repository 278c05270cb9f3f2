// Stand-in written from its callers (the gatekeeper sources and the other stand-in classes): the
// original ORB runtime cannot be had.
package com.valrovio.vbroker.interceptor;

import com.valrovio.vbroker.GIOP.ReplyHeader;
import com.valrovio.vbroker.GIOP.RequestHeader;
import com.valrovio.vbroker.GIOP.RequestHeaderHolder;

import org.omg.CORBA.Environment;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/** Hooks around one client call; the streams returned (or null) replace the message streams. */
public interface ClientInterceptor {
    void prepare_request(RequestHeaderHolder header, Closure closure);

    OutputStream send_request(RequestHeader header, OutputStream out, Closure closure);

    void send_request_succeeded(RequestHeader header, Closure closure);

    void send_request_failed(RequestHeader header, Environment env, Closure closure);

    InputStream receive_reply(ReplyHeader header, InputStream in, Environment env, Closure closure);

    void receive_reply_failed(int requestId, Environment env, Closure closure);
}
