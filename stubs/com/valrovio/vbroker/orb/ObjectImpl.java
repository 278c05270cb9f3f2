// Stand-in written from its callers (the gatekeeper sources and the other stand-in classes): the
// original ORB runtime cannot be had.
package com.valrovio.vbroker.orb;

/** An object reference made by this ORB (a stub over a StubDelegate). */
public class ObjectImpl extends org.omg.CORBA.portable.ObjectImpl implements com.inprise.vbroker.CORBA.Object {
    public String[] _ids() {
        return new String[] {((Delegate) _get_delegate()).ior(this).type_id};
    }

    public String _object_name() {
        return _get_delegate() instanceof StubDelegate ? ((StubDelegate) _get_delegate()).objectName(this) : null;
    }

    public BOA _boa() {
        return ((Delegate) _get_delegate()).boa(this);
    }
}
