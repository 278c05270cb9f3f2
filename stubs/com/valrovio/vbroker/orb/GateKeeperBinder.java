// Stand-in written from its callers (the gatekeeper sources and the other stand-in classes): the
// original ORB runtime cannot be had.
package com.valrovio.vbroker.orb;

import com.valrovio.vbroker.GIOP.ReplyHeader;
import com.valrovio.vbroker.GIOP.RequestHeader;
import com.valrovio.vbroker.IOP.IOR;
import com.valrovio.vbroker.IOP.IORHelper;
import com.valrovio.vbroker.IOP.IORHolder;
import com.valrovio.vbroker.IOP.ServiceContext;
import com.valrovio.vbroker.IOP.TaggedProfile;
import com.valrovio.vbroker.interceptor.BindInterceptor;
import com.valrovio.vbroker.interceptor.Closure;

import org.omg.CORBA.NO_IMPLEMENT;

/**
 * The bind interceptor of an ORB given ORBgatekeeperIOR: when a bind fails, it imports the target
 * through that gatekeeper's AliasManager (importOrbProxyAs(target, {type id}, false)) and hands
 * back the returned reference; once per bind.
 */
class GateKeeperBinder implements BindInterceptor {
    private final ORB _orb;
    private final String _gatekeeper;

    GateKeeperBinder(ORB orb, String gatekeeperIor) {
        _orb = orb;
        _gatekeeper = gatekeeperIor;
    }

    public boolean bind_failed(IORHolder holder, org.omg.CORBA.Object target, Closure closure) {
        if (closure.object != null) {
            return false;
        }
        IOR gk = IORHelper.fromString(_gatekeeper);
        TaggedProfile profile = null;
        for (TaggedProfile p : gk.profiles) {
            if (p.tag == 0) {
                profile = p;
                break;
            }
        }
        if (profile == null) {
            throw new NO_IMPLEMENT("No IIOP profile in ORBgatekeeperIOR");
        }
        GiopProtocol protocol = _orb.protocolManager().getProtocol(gk);
        IOR ior = _orb.getDelegate(target).ior(target);
        GiopConnection conn = protocol.giopConnectionFactory().connect(profile);
        try {
            RequestHeader req = new RequestHeader(new ServiceContext[0], conn.requestId(), true,
                protocol.objectKey(profile), "importOrbProxyAs", new byte[0]);
            GiopOutputStream out = conn.createRequest(req, false);
            IORHelper.write(out, ior);
            out.write_ulong(1);
            out.write_string(ior.type_id);
            out.write_boolean(false);
            conn.send_request(req.request_id, out, true);
            GiopMessage reply = conn.receive_reply(req.request_id);
            int status = ((ReplyHeader) reply.operationHeader()).reply_status.value();
            if (status == 2) {
                throw SE.read(reply.buffer());
            }
            if (status != 0) {
                return false;
            }
            holder.value = IORHelper.read(reply.buffer());
            closure.object = holder.value;
            return true;
        } finally {
            conn.release();
        }
    }

    public boolean rebind_failed(IORHolder holder, org.omg.CORBA.Object target, Closure closure) {
        return bind_failed(holder, target, closure);
    }

    public boolean bind(IORHolder holder, org.omg.CORBA.Object target, Closure closure) {
        return false;
    }

    public boolean rebind(IORHolder holder, org.omg.CORBA.Object target, Closure closure) {
        return false;
    }

    public void bind_succeeded(IOR ior, org.omg.CORBA.Object target, Closure closure) {
    }

    public void rebind_succeeded(IOR ior, org.omg.CORBA.Object target, Closure closure) {
    }
}
