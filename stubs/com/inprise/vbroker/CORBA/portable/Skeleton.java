// Stand-in written from its callers (the gatekeeper sources and the other stand-in classes): the
// original ORB runtime cannot be had.
package com.inprise.vbroker.CORBA.portable;

import com.valrovio.vbroker.orb.Delegate;

/** Base of servants with a static skeleton; the name given here becomes the persistent object id. */
public abstract class Skeleton extends org.omg.CORBA.portable.Skeleton implements com.inprise.vbroker.CORBA.Object {
    private final String _name;

    protected Skeleton(String name) {
        _name = name;
    }

    public String _object_name() {
        return _name;
    }

    public com.valrovio.vbroker.orb.BOA _boa() {
        return ((Delegate) _get_delegate()).boa(this);
    }
}
