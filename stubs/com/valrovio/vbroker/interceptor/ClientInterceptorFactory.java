// Stand-in written from its callers (the gatekeeper sources and the other stand-in classes): the
// original ORB runtime cannot be had.
package com.valrovio.vbroker.interceptor;

import com.valrovio.vbroker.GIOP.ReplyHeader;
import com.valrovio.vbroker.GIOP.RequestHeader;
import com.valrovio.vbroker.GIOP.RequestHeaderHolder;

import org.omg.CORBA.Environment;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/** Gives the client interceptor chain for a target: the ORB's chain, which is empty (never null). */
public class ClientInterceptorFactory {
    private static final ClientInterceptor EMPTY = new ClientInterceptor() {
        public void prepare_request(RequestHeaderHolder header, Closure closure) {
        }

        public OutputStream send_request(RequestHeader header, OutputStream out, Closure closure) {
            return null;
        }

        public void send_request_succeeded(RequestHeader header, Closure closure) {
        }

        public void send_request_failed(RequestHeader header, Environment env, Closure closure) {
        }

        public InputStream receive_reply(ReplyHeader header, InputStream in, Environment env, Closure closure) {
            return null;
        }

        public void receive_reply_failed(int requestId, Environment env, Closure closure) {
        }
    };

    public ClientInterceptor create(org.omg.CORBA.Object target) {
        return EMPTY;
    }
}
