/*
 * Handles GIOP requests on Message connections. doRequest maps the object key to a target and runs
 * the request interceptor, which may replace both payload and target. It then chooses one of three
 * paths: a LOCATION_FORWARD for a non-local target, a relayed reply from a MessageObject target,
 * or direct dispatch to a local skeleton. Any failure becomes a SYSTEM_EXCEPTION reply when a
 * response is expected. The finally block always calls request_completed and clears the thread
 * info. initialize records the host:port pairs that prefix trace lines.
 */
package com.valrovio.vbroker.gatekeeper;

import com.valrovio.vbroker.GIOP.ReplyHeader;
import com.valrovio.vbroker.GIOP.ReplyStatusType;
import com.valrovio.vbroker.GIOP.RequestHeader;
import com.valrovio.vbroker.IIOP_1_1.ProfileBody;
import com.valrovio.vbroker.IOP.IORHelper;
import com.valrovio.vbroker.IOP.TaggedProfile;
import com.valrovio.vbroker.interceptor.Closure;
import com.valrovio.vbroker.orb.Adapter;
import com.valrovio.vbroker.orb.Connection;
import com.valrovio.vbroker.orb.DynamicImplementationDispatcher;
import com.valrovio.vbroker.orb.GiopConnectionFactory;
import com.valrovio.vbroker.orb.GiopInputStream;
import com.valrovio.vbroker.orb.GiopMessage;
import com.valrovio.vbroker.orb.GiopOutputStream;
import com.valrovio.vbroker.orb.GiopProtocol;
import com.valrovio.vbroker.orb.GiopProtocolAdapter;
import com.valrovio.vbroker.orb.IiopProtocol;
import com.valrovio.vbroker.orb.ORB;
import com.valrovio.vbroker.orb.ProtocolManager;
import com.valrovio.vbroker.orb.SE;
import com.valrovio.vbroker.orb.ServerThreadInfo;
import com.valrovio.vbroker.orb.SkeletonDelegate;
import com.valrovio.vbroker.orb.SocketConnection;
import com.valrovio.vbroker.orb.StubDelegate;
import com.valrovio.vbroker.orb.TransientId;

import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.ObjectHolder;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TRANSIENT;
import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.Skeleton;

public class MessageProtocolAdapter
    extends GiopProtocolAdapter
{
    protected GiopConnectionFactory _factory;
    protected ProtocolManager _pMgr;
    protected int _debugLevel;
    /**
     * These placeholders stay in trace output whenever initialize cannot read the socket or peer
     * profile.
     */
    protected String _remoteHost = "unknown.remote.host";
    protected String _remotePort = "unknown.remote.port";
    protected String _localHost = "unknown.local.host";
    protected String _localPort = "unknown.local.port";

    public MessageProtocolAdapter(ORB orb, Adapter adapter, GiopProtocol protocol)
    {
        super(orb, adapter, protocol);

        _factory = protocol.giopConnectionFactory();
        _pMgr = _orb.protocolManager();
        // Levels read from the ORB's log_level: above 0 logs warnings, above 1 traces headers and
        // targets, above 2 prints stack traces.
        _debugLevel = GateKeeperProperties.getDebugLevel(_orb.getString("log_level"));
    }

    public void initialize(Connection connection)
    {
        // The base setup runs first. Any failure afterwards, such as a connection that is not a
        // SocketConnection or a missing peer profile, is swallowed and leaves the placeholders in
        // place.
        super.initialize(connection);

        try
        {
            //get the local and peer host and port info
            SocketConnection sock = (SocketConnection) connection;
            _localHost = sock.getLocalHostName();
            _localPort = String.valueOf(sock.getLocalPortNumber());

            TaggedProfile profile = connection.getPeerProfile();
            ProfileBody peerProfile = ((IiopProtocol) _protocol).profileBody(profile);
            _remoteHost = peerProfile.host;
            _remotePort = String.valueOf(((IiopProtocol) _protocol).port(peerProfile));
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Builds the reply in one of three ways, then sends it through prepareAndSendReply only for
     * two-way requests. A one-way request never gets a reply, even on failure.
     */
    protected void doRequest(GiopMessage request, ServerThreadInfo info)
    {
        // get the request and payload
        RequestHeader req_header = (RequestHeader) request.operationHeader();
        GiopInputStream payload = request.buffer();

        GiopOutputStream output = null;
        ReplyHeader rep_header = null;
        int pos_rep_body = 0;

        payload.byteOrder();

        // map the IOR to a target
        org.omg.CORBA.Object target = getObject(req_header.object_key);

        if(_debugLevel > 1)
        {
            trace(req_header);
        }

        // Stays null when no interceptor is installed, and is passed as it is to both
        // prepareAndSendReply and request_completed.
        Closure itcpt = null; // interceptor state holder

        try
        {
            try
            {
                try
                {
                    // remember the current location of the payload data (body)

                    int pos_body = payload.dataOffset();

                    // set up this thread info...

                    info.principal = req_header.requesting_principal;
                    // These fields are cleared again in the finally block, so nothing from this
                    // request remains in info after return.
                    info.connection = _connection.connection();
                    info.adapter = _adapter;
                    info.target = target;

                    // For a dynamic dispatcher, info and the interceptor see the wrapped object,
                    // while the local target keeps the dispatcher unless the interceptor swaps it.
                    if(target instanceof DynamicImplementationDispatcher)
                    {
                        info.target = ((DynamicImplementationDispatcher) target).getObject();
                    }

                    // make sure we are at the end of the data (in case the
                    // interceptor only processes the header, or accesses it out of order)

                    payload.offset(payload.length());

                    // LOCATION_FORWARD can only arise inside this block, so without an interceptor
                    // every found target is dispatched locally.
                    if(_interceptor != null)
                    {
                        // We use a Closure to preserve state between
                        // receive_request and request_completed

                        itcpt = new Closure();

                        // The holder lets the interceptor redirect the request; the swap is
                        // detected below by comparing identity with info.target.
                        ObjectHolder target_holder = new ObjectHolder(info.target);
                        InputStream itcpt_payload = _interceptor.receive_request(req_header,
                                target_holder,
                                payload,
                                itcpt);

                        // A null stream keeps the original payload; anything other than a
                        // GiopInputStream is rejected with INTERNAL.
                        if(itcpt_payload != null)
                        {
                            if(!(itcpt_payload instanceof GiopInputStream))
                            {
                                if(_debugLevel > 0)
                                    warning("Invalid input stream is returned by interceptors : " + itcpt_payload.toString());
                                throw new INTERNAL("Invalid input stream: " + itcpt_payload);
                            }
                            payload = (GiopInputStream) itcpt_payload;
                        }

                        // Check if target was modified
                        if(info.target != target_holder.value)
                        {
                            // Save the new target
                            info.target = target = target_holder.value;
                        }

                        // A non-null rep_header set here makes the later code skip local dispatch.
                        if(target != null)
                        {
                            // A remote target gets a LOCATION_FORWARD reply

                            if(_orb.getDelegate(target).is_local(target) == false)
                            {
                                // For a two-way request the reply body is the target's IOR,
                                // written right after the header in the request's byte order.
                                if(req_header.response_expected)
                                {
                                    // Send LOCATION_FORWARD message

                                    rep_header = new ReplyHeader(EMPTY_SERVICE_CONTEXT,
                                            req_header.request_id,
                                            ReplyStatusType.LOCATION_FORWARD);

                                    output = _connection.createReply(rep_header, payload.byteOrder());
                                    // Records where the reply body starts; prepareAndSendReply
                                    // needs this offset.
                                    pos_rep_body = output.offset();

                                    IORHelper.write(output, ((StubDelegate) _orb.getDelegate(target)).ior(target));
                                }
                                else
                                {
                                    // A bare header for a one-way request sends nothing; it only
                                    // marks the request as forwarded so the target is not invoked.
                                    rep_header = new ReplyHeader();
                                }
                            }
                        }
                    }

                    // No target: a transient key means the forwarder is gone,
                    // otherwise the object does not exist.

                    if(target == null)
                    {
                        // A transient key gives COMM_FAILURE, which is distinct from
                        // OBJECT_NOT_EXIST for other keys.
                        if(_orb.toObjectId(req_header.object_key) instanceof TransientId)
                        {
                            throw new COMM_FAILURE("forwarder does not exist");
                        }
                        if(_debugLevel > 0)
                            warning("no target object has been found.");
                        throw new OBJECT_NOT_EXIST();
                    }

                    if(_debugLevel > 1)
                    {
                        trace(target);
                    }

                    // Still null means no forward was decided, so the request goes to the target
                    // itself.
                    if(rep_header == null)
                    {
                        if(target instanceof MessageObject)
                        {
                            MessageObject synch_forwarder = (MessageObject) target;
                            GiopMessage rep_msg = null;

                            // If the retry also throws TRANSIENT, it propagates and becomes a
                            // SYSTEM_EXCEPTION reply in the outer handler.
                            try
                            {
                                rep_msg = synch_forwarder.execute(req_header, payload);
                            }
                            catch(TRANSIENT e)
                            {
                                // retry once after a TRANSIENT failure
                                rep_msg = synch_forwarder.execute(req_header, payload);
                            }

                            // Extract reply data from GiopMessage to construct another GiopMessage

                            if(req_header.response_expected)
                            {
                                // A returned message is checked only for two-way requests; for
                                // one-way ones it is ignored, even when null.
                                if(rep_msg == null || rep_msg.header().message_type != GiopMessage.REPLY)
                                {
                                    if(_debugLevel > 0)
                                        warning("Invalid reply is returned by forwarder : " + rep_msg);
                                    throw new MARSHAL("Expected a reply: " + (rep_msg == null ? "null" : _orb.messageType(rep_msg.header())));
                                }
                                GiopInputStream in = rep_msg.buffer();
                                ReplyHeader sync_rep_header = (ReplyHeader) rep_msg.operationHeader();
                                // Keeps the forwarder's service context and status but uses the
                                // client's request id. For example, a relayed reply with id 42
                                // answering client request 7 goes back with id 7.
                                rep_header = new ReplyHeader(sync_rep_header.service_context,
                                        req_header.request_id,
                                        sync_rep_header.reply_status);

                                // Copies the body from the data offset up to the stream's current
                                // offset, which is taken as the end. For example, data offset 24
                                // and offset 100 copy 76 bytes.
                                int dataOff = in.dataOffset();
                                int length = in.offset();
                                in.offset(dataOff);
                                byte[] data = in.readByteArray(length - dataOff);

                                // construct a reply stream with the real header

                                output = _connection.createReply(rep_header, in.byteOrder());
                                // The copied body is written after the new header, in the relayed
                                // reply's byte order.
                                pos_rep_body = output.offset();

                                // write data into the stream

                                output.write_octet_array(data, 0, data.length);
                            }
                        }
                        else
                        {
                            // reset position in payload to the beginning of the data area
                            // we do this because some of the interceptors may have
                            // moved the beginning of the message

                            payload.offset(pos_body);

                            // Local dispatch assumes the delegate is a SkeletonDelegate and the
                            // target a Skeleton.
                            SkeletonDelegate skel = (SkeletonDelegate) _orb.getDelegate(target);

                            // The status starts as NO_EXCEPTION and is changed only if the
                            // skeleton reports a user exception.
                            rep_header = new ReplyHeader(EMPTY_SERVICE_CONTEXT,
                                    req_header.request_id,
                                    ReplyStatusType.NO_EXCEPTION);

                            output = _connection.createReply(rep_header, payload.byteOrder());
                            pos_rep_body = output.offset();
                            output.request(req_header);

                            // the execute method invokes the skeleton directly and
                            // returns true if a user exception was raised

                            if(skel.execute((Skeleton) target, req_header, payload, output))
                                rep_header.reply_status = ReplyStatusType.USER_EXCEPTION;
                        }
                    }

                    // Catches any two-way path that reached this point without building a reply
                    // header.
                    if(req_header.response_expected && (rep_header == null))
                    {
                        if(_debugLevel > 0)
                            warning("No expected reply is available.");
                        throw new UNKNOWN("No reply available");
                    }
                }
                catch(SystemException se)
                {
                    // System exceptions are logged only above level 2 and rethrown unchanged.
                    if(_debugLevel > 2)
                    {
                        se.printStackTrace(_orb.printStream());
                    }
                    throw se;
                }
                catch(java.lang.Throwable t)
                {
                    if(_debugLevel > 2)
                    {
                        t.printStackTrace(_orb.printStream());
                    }
                    else if(_debugLevel > 0)
                        warning("Unknown exception is catched: " + t.toString());

                    // Every other Throwable is wrapped in UNKNOWN, so the outer handler deals only
                    // with SystemException.
                    throw new UNKNOWN("Exception: " + t);
                }
            }
            catch(SystemException e)
            {
                // One-way requests return without a reply; the finally block still runs.
                if(!req_header.response_expected)
                    return;

                // An existing header keeps its request id and service context, and only its status
                // is overwritten.
                if(rep_header == null) // if not a LOCATION_FORWARD
                {
                    rep_header = new ReplyHeader(EMPTY_SERVICE_CONTEXT,
                            req_header.request_id,
                            ReplyStatusType.SYSTEM_EXCEPTION);
                }
                else
                {
                    rep_header.reply_status = ReplyStatusType.SYSTEM_EXCEPTION;
                }

                // A fresh output replaces any partly written reply, so the body holds only the
                // serialized exception.
                output = _connection.createReply(rep_header, payload.byteOrder());
                pos_rep_body = output.offset();
                SE.write(output, e); // write the SystemException into the reply buffer
            }


            // fill in the reply and send it back

            if(req_header.response_expected)
            {
                // The target passed on is info.target, which reflects any redirect made by the
                // interceptor.
                prepareAndSendReply(req_header, rep_header, info.target, output, pos_rep_body, itcpt);
                if(_debugLevel > 1)
                {
                    trace(rep_header);
                }
            }
        }
        finally
        {
            // Runs on every exit, including the one-way early return. The interceptor gets the
            // possibly redirected target and the same Closure it saw in receive_request.
            if(_interceptor != null)
                _interceptor.request_completed(req_header, target, itcpt);
            info.target = null;
            info.principal = null;
            info.connection = null;
            info.adapter = null;
        }
    }

    public String toString()
    {
        return "MessageProtocolAdapter[connection=" + _connection + "]";
    }

    /**
     * Each line is prefixed with local then remote host:port, separated by tabs, before the traced
     * object.
     */
    private void trace(Object o)
    {
        _orb.println();

        _orb.print(_localHost + ":" + _localPort + "\t"); // local host:port
        _orb.print(_remoteHost + ":" + _remotePort + "\t"); // remote host:port

        _orb.println(o);
    }

    /**
     * Warnings go to the ORB's output after a blank line, with a WARNING prefix.
     */
    private void warning(String o)
    {
        _orb.println();
        _orb.print("WARNING: ");

        _orb.println(o);
    }

}
