// Stand-in written from its callers (the gatekeeper sources and the other stand-in classes): the
// original ORB runtime cannot be had.
package com.valrovio.vbroker.orb;

import com.valrovio.vbroker.IIOP_1_1.ProfileBody;
import com.valrovio.vbroker.IOP.IOR;
import com.valrovio.vbroker.IOP.IORHelper;
import com.valrovio.vbroker.IOP.TaggedProfile;

import org.omg.CORBA.NO_IMPLEMENT;

/**
 * Delegate of the objects of this ORB: StubDelegate for remote references, SkeletonDelegate for
 * servants activated in a BOA.
 */
public abstract class Delegate extends org.omg.CORBA.portable.Delegate {
    protected final ORB _orb;
    protected org.omg.CORBA.BindOptions _bindOptions;

    protected Delegate(ORB orb) {
        _orb = orb;
    }

    /** The object's current IOR. */
    public abstract IOR ior(org.omg.CORBA.Object obj);

    /** Sets the IOR; null invalidates a cached one. */
    public abstract void ior(org.omg.CORBA.Object obj, IOR ior);

    /** The id of a servant's object key; null for a remote reference. */
    public ObjectId object_id(org.omg.CORBA.Object obj) {
        return null;
    }

    /** The BOA the servant is active in; null for a remote reference. */
    public BOA boa(org.omg.CORBA.Object obj) {
        return null;
    }

    public void bind_options(org.omg.CORBA.Object obj, org.omg.CORBA.BindOptions opts) {
        _bindOptions = opts;
    }

    public org.omg.CORBA.ORB orb(org.omg.CORBA.Object obj) {
        return _orb;
    }

    public org.omg.CORBA.Object get_interface_def(org.omg.CORBA.Object obj) {
        // This stub always throws NO_IMPLEMENT, unlike a CORBA delegate, which returns the
        // object's InterfaceDef from the interface repository.
        throw new NO_IMPLEMENT();
    }

    public org.omg.CORBA.Object duplicate(org.omg.CORBA.Object obj) {
        return obj;
    }

    public void release(org.omg.CORBA.Object obj) {
    }

    /**
     * This stub always returns false and never contacts the server, unlike CORBA, where
     * non_existent on a remote reference asks whether the object still exists.
     */
    public boolean non_existent(org.omg.CORBA.Object obj) {
        return false;
    }

    /**
     * Same IOR, or keys of this ORB with the same object id (a forwarder takes the name of the object
     * it stands for), whichever ORB instance of this process made the other reference.
     */
    public boolean is_equivalent(org.omg.CORBA.Object obj, org.omg.CORBA.Object other) {
        if (obj == other) {
            return true;
        }
        if (other == null) {
            return false;
        }
        IOR a = ior(obj);
        IOR b = _orb.getDelegate(other).ior(other);
        if (IORHelper.toString(a).equals(IORHelper.toString(b))) {
            return true;
        }
        ObjectId x = ObjectId.parse(key(a));
        ObjectId y = ObjectId.parse(key(b));
        return x != null && y != null && x.core().equals(y.core());
    }

    /** The object key of the first IIOP profile, or null. */
    private static byte[] key(IOR ior) {
        for (TaggedProfile p : ior.profiles) {
            if (p.tag == 0) {
                return ProfileBody.decode(p.profile_data).object_key;
            }
        }
        return null;
    }

    public int hash(org.omg.CORBA.Object obj, int max) {
        return (IORHelper.toString(ior(obj)).hashCode() & 0x7fffffff) % max;
    }

    public org.omg.CORBA.Request request(org.omg.CORBA.Object obj, String operation) {
        // The request builders here always throw NO_IMPLEMENT, unlike a CORBA delegate, which
        // returns a dynamic invocation Request.
        throw new NO_IMPLEMENT();
    }

    public org.omg.CORBA.Request create_request(org.omg.CORBA.Object obj, org.omg.CORBA.Context ctx, String operation,
            org.omg.CORBA.NVList args, org.omg.CORBA.NamedValue result) {
        throw new NO_IMPLEMENT();
    }

    public org.omg.CORBA.Request create_request(org.omg.CORBA.Object obj, org.omg.CORBA.Context ctx, String operation,
            org.omg.CORBA.NVList args, org.omg.CORBA.NamedValue result, org.omg.CORBA.ExceptionList exceptions,
            org.omg.CORBA.ContextList contexts) {
        throw new NO_IMPLEMENT();
    }
}
