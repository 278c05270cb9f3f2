// Stand-in written from its callers (the gatekeeper sources and the other stand-in classes): the
// original ORB runtime cannot be had.
package com.valrovio.vbroker.orb;

import com.valrovio.vbroker.IIOP_1_1.ProfileBody;
import com.valrovio.vbroker.IOP.IOR;
import com.valrovio.vbroker.IOP.TaggedProfile;

/** Delegate of a remote reference: it holds the IOR. */
public class StubDelegate extends Delegate {
    private IOR _ior;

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

    public boolean is_a(org.omg.CORBA.Object obj, String id) {
        return id.equals(ior(obj).type_id);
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
