// Stand-in written from its callers (the gatekeeper sources and the other stand-in classes): the
// original ORB runtime cannot be had.
package org.omg.CORBA.portable;

/** A servant with an operation table and a dispatcher; _execute returns true when a user exception was raised. */
public abstract class Skeleton extends ObjectImpl {
    public abstract MethodPointer[] _methods();

    public abstract boolean _execute(MethodPointer method, InputStream in, OutputStream out);
}
