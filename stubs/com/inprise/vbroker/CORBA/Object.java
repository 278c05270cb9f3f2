// Stand-in written from its callers (the gatekeeper sources and the other stand-in classes): the
// original ORB runtime cannot be had.
package com.inprise.vbroker.CORBA;

/** An object reference or servant of the ORB: its name (from the object key) and, for a servant, its BOA. */
public interface Object extends org.omg.CORBA.Object {
    String _object_name();

    com.valrovio.vbroker.orb.BOA _boa();
}
