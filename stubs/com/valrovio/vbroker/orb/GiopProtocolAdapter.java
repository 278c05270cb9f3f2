// Stand-in written from its callers (the gatekeeper sources and the other stand-in classes): the
// original ORB runtime cannot be had.
package com.valrovio.vbroker.orb;

import com.valrovio.vbroker.GIOP.ReplyHeader;
import com.valrovio.vbroker.GIOP.ReplyStatusType;
import com.valrovio.vbroker.GIOP.RequestHeader;
import com.valrovio.vbroker.IOP.ServiceContext;
import com.valrovio.vbroker.interceptor.Closure;
import com.valrovio.vbroker.interceptor.ServerInterceptor;

import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.portable.Skeleton;

/**
 * Serves the GIOP Requests of one server connection. doRequest here dispatches to the skeletons
 * of the adapter's BOA ("TPool"); the gatekeeper's MessageProtocolAdapter overrides it.
 */
public class GiopProtocolAdapter {
    protected static final ServiceContext[] EMPTY_SERVICE_CONTEXT = new ServiceContext[0];

    protected ORB _orb;
    protected Adapter _adapter;
    protected GiopProtocol _protocol;
    protected GiopConnection _connection;
    /** Server interceptor; this ORB installs none. */
    protected ServerInterceptor _interceptor;

    public GiopProtocolAdapter(ORB orb, Adapter adapter, GiopProtocol protocol) {
        _orb = orb;
        _adapter = adapter;
        _protocol = protocol;
    }

    public void initialize(Connection connection) {
        _connection = new GiopConnection(_orb, null, (SocketConnection) connection, null);
    }

    /** The dispatch target for an object key, or null. */
    public org.omg.CORBA.Object getObject(byte[] objectKey) {
        return ((TPIiopAdapter) _adapter)._boa.find(objectKey);
    }

    protected void doRequest(GiopMessage request, ServerThreadInfo info) {
        RequestHeader req = (RequestHeader) request.operationHeader();
        GiopInputStream in = request.buffer();
        ReplyHeader rep = new ReplyHeader(EMPTY_SERVICE_CONTEXT, req.request_id, ReplyStatusType.NO_EXCEPTION);
        org.omg.CORBA.Object target = getObject(req.object_key);
        GiopOutputStream out;
        int body;
        try {
            if (target == null) {
                throw new OBJECT_NOT_EXIST();
            }
            out = _connection.createReply(rep, in.byteOrder());
            body = out.offset();
            out.request(req);
            if (((SkeletonDelegate) _orb.getDelegate(target)).execute((Skeleton) target, req, in, out)) {
                rep.reply_status = ReplyStatusType.USER_EXCEPTION;
            }
        } catch (RuntimeException e) {
            SystemException se = e instanceof SystemException ? (SystemException) e : new UNKNOWN(e.toString());
            rep.reply_status = ReplyStatusType.SYSTEM_EXCEPTION;
            out = _connection.createReply(rep, in.byteOrder());
            body = out.offset();
            SE.write(out, se);
        }
        if (req.response_expected) {
            prepareAndSendReply(req, rep, target, out, body, null);
        }
    }

    /** Sends out as the reply, its header marshalled anew from rep; bodyPos is where the body starts in out. */
    public void prepareAndSendReply(RequestHeader req, ReplyHeader rep, org.omg.CORBA.Object target, GiopOutputStream out,
            int bodyPos, Closure closure) {
        _connection.send(GiopMessage.rewriteReply(out, rep, bodyPos));
    }
}
