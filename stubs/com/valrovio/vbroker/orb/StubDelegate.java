// Stand-in written from its callers (the gatekeeper sources and the other stand-in classes): the
// original ORB runtime cannot be had.
package com.valrovio.vbroker.orb;

import com.valrovio.vbroker.GIOP.ReplyHeader;
import com.valrovio.vbroker.GIOP.RequestHeader;
import com.valrovio.vbroker.IIOP_1_1.ProfileBody;
import com.valrovio.vbroker.IOP.IOR;
import com.valrovio.vbroker.IOP.IORHelper;
import com.valrovio.vbroker.IOP.ServiceContext;
import com.valrovio.vbroker.IOP.TaggedProfile;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

import org.omg.CORBA.INV_OBJREF;
import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.RemarshalException;

/** Delegate of a remote reference: it holds the IOR and makes the calls of portable stubs. */
public class StubDelegate extends Delegate {
    private IOR _ior;
    /** Request streams not yet invoked, with the connection each goes out on. */
    private final Map<org.omg.CORBA.portable.OutputStream, GiopConnection> _calls =
        Collections.synchronizedMap(new IdentityHashMap<>());

    StubDelegate(ORB orb, IOR ior) {
        super(orb);
        _ior = ior;
    }

    public synchronized IOR ior(org.omg.CORBA.Object obj) {
        return _ior;
    }

    public synchronized void ior(org.omg.CORBA.Object obj, IOR ior) {
        _ior = ior;
    }

    /** The IOR's type id, else the object's answer to _is_a. */
    public boolean is_a(org.omg.CORBA.Object obj, String id) {
        if (id.equals(ior(obj).type_id)) {
            return true;
        }
        while (true) {
            try {
                org.omg.CORBA.portable.OutputStream out = request(obj, "_is_a", true);
                out.write_string(id);
                return invoke(obj, out).read_boolean();
            } catch (RemarshalException e) {
                // forwarded: ask again
            } catch (ApplicationException e) {
                throw new UNKNOWN(e.getId());
            }
        }
    }

    /** A request on a connection to the first IIOP profile. */
    public org.omg.CORBA.portable.OutputStream request(org.omg.CORBA.Object obj, String operation, boolean responseExpected) {
        IOR ior = ior(obj);
        GiopProtocol protocol = _orb.protocolManager().getProtocol(ior);
        if (protocol == null) {
            throw new INV_OBJREF("No IIOP profile: " + ior);
        }
        TaggedProfile profile = null;
        for (TaggedProfile p : ior.profiles) {
            if (profile == null && p.tag == 0) {
                profile = p;
            }
        }
        GiopConnection conn = protocol.giopConnectionFactory().connect(profile);
        RequestHeader hdr = new RequestHeader(new ServiceContext[0], conn.requestId(), responseExpected,
            protocol.objectKey(profile), operation, new byte[0]);
        GiopOutputStream out = conn.createRequest(hdr, false);
        out.request(hdr);
        _calls.put(out, conn);
        return out;
    }

    /** Sends the request and returns the reply body; a LOCATION_FORWARD takes the new IOR and asks to remarshal. */
    public org.omg.CORBA.portable.InputStream invoke(org.omg.CORBA.Object obj, org.omg.CORBA.portable.OutputStream os)
            throws ApplicationException, RemarshalException {
        GiopConnection conn = _calls.remove(os);
        RequestHeader hdr = ((GiopOutputStream) os).request();
        try {
            conn.send_request(hdr.request_id, (GiopOutputStream) os, hdr.response_expected);
            if (!hdr.response_expected) {
                return null;
            }
            GiopMessage reply = conn.receive_reply(hdr.request_id);
            GiopInputStream in = reply.buffer();
            switch (((ReplyHeader) reply.operationHeader()).reply_status.value()) {
                case 0:
                    return in;
                case 1:
                    int at = in.offset();
                    String id = in.read_string();
                    in.offset(at);
                    throw new ApplicationException(id, in);
                case 2:
                    throw SE.read(in);
                default:
                    ior(obj, IORHelper.read(in));
                    throw new RemarshalException();
            }
        } finally {
            conn.release();
        }
    }

    public void releaseReply(org.omg.CORBA.Object obj, org.omg.CORBA.portable.InputStream in) {
    }

    public boolean is_local(org.omg.CORBA.Object obj) {
        return false;
    }

    /** The name held in an object key of this ORB's making, else null. */
    String objectName(org.omg.CORBA.Object obj) {
        for (TaggedProfile p : ior(obj).profiles) {
            if (p.tag == 0) {
                ObjectId id = ObjectId.parse(ProfileBody.decode(p.profile_data).object_key);
                return id == null ? null : id.name();
            }
        }
        return null;
    }

    public String toString(org.omg.CORBA.Object obj) {
        return "Stub[" + ior(obj) + "]";
    }
}
