// Stand-in written from its callers (the gatekeeper sources and the other stand-in classes): the
// original ORB runtime cannot be had.
package com.valrovio.vbroker.orb;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.DynamicImplementation;
import org.omg.CORBA.portable.MethodPointer;

/** The skeleton a BOA dispatches to for a DynamicImplementation servant; SkeletonDelegate.execute calls invoke. */
public class DynamicImplementationDispatcher extends org.omg.CORBA.portable.Skeleton {
    private final DynamicImplementation _servant;

    DynamicImplementationDispatcher(DynamicImplementation servant) {
        _servant = servant;
    }

    /** The wrapped servant. */
    public org.omg.CORBA.Object getObject() {
        return _servant;
    }

    public String[] _ids() {
        return _servant._ids();
    }

    public MethodPointer[] _methods() {
        return new MethodPointer[0];
    }

    public boolean _execute(MethodPointer method, org.omg.CORBA.portable.InputStream in,
            org.omg.CORBA.portable.OutputStream out) {
        throw new BAD_OPERATION();
    }
}
