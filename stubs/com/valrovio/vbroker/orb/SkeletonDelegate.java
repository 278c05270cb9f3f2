// Stand-in written from its callers (the gatekeeper sources and the other stand-in classes): the
// original ORB runtime cannot be had.
package com.valrovio.vbroker.orb;

import com.valrovio.vbroker.GIOP.RequestHeader;
import com.valrovio.vbroker.IOP.IOR;

import java.util.Arrays;

import org.omg.CORBA.DynamicImplementation;
import org.omg.CORBA.NO_IMPLEMENT;

/** Delegate of a servant active in a BOA. */
public class SkeletonDelegate extends Delegate {
    private final BOA _boa;
    private final ObjectId _id;
    private IOR _ior;

    SkeletonDelegate(ORB orb, BOA boa, ObjectId id) {
        super(orb);
        _boa = boa;
        _id = id;
    }

    /** Built from the (possibly padded) id and cached. */
    public synchronized IOR ior(org.omg.CORBA.Object obj) {
        if (_ior == null) {
            String[] ids = ((org.omg.CORBA.portable.ObjectImpl) obj)._ids();
            _ior = _boa.ior(ids != null && ids.length > 0 ? ids[0] : "", _id.key());
        }
        return _ior;
    }

    public synchronized void ior(org.omg.CORBA.Object obj, IOR ior) {
        _ior = ior;
    }

    public ObjectId object_id(org.omg.CORBA.Object obj) {
        return _id;
    }

    /** The id the object key is made from (the same as object_id). */
    public ObjectId key_id(org.omg.CORBA.Object obj) {
        return _id;
    }

    public BOA boa(org.omg.CORBA.Object obj) {
        return _boa;
    }

    public boolean is_a(org.omg.CORBA.Object obj, String id) {
        return Arrays.asList(((org.omg.CORBA.portable.ObjectImpl) obj)._ids()).contains(id);
    }

    public boolean is_local(org.omg.CORBA.Object obj) {
        return true;
    }

    public String toString(org.omg.CORBA.Object obj) {
        StringBuilder key = new StringBuilder();
        for (byte b : _id.key()) {
            key.append(String.format("%02x", b & 0xff));
        }
        return obj.getClass().getName() + "[key=" + key + "]";
    }

    /**
     * Runs a request on the skeleton: in is at the body start, out holds the reply header. Marshals
     * the result and out values into out; true when a user exception was raised.
     */
    public boolean execute(org.omg.CORBA.portable.Skeleton skel, RequestHeader req, GiopInputStream in, GiopOutputStream out) {
        org.omg.CORBA.Object servant =
            skel instanceof DynamicImplementationDispatcher ? ((DynamicImplementationDispatcher) skel).getObject() : skel;
        switch (req.operation) {
            case "_is_a":
                out.write_boolean(is_a(servant, in.read_string()));
                return false;
            case "_non_existent":
            case "_not_existent":
                out.write_boolean(false);
                return false;
            default:
                break;
        }
        if (!(servant instanceof DynamicImplementation)) {
            throw new NO_IMPLEMENT("No dispatch for " + skel.getClass().getName());
        }
        ServerRequestImpl request = new ServerRequestImpl(req.operation, in, out);
        ((DynamicImplementation) servant).invoke(request);
        return request.finish();
    }
}
