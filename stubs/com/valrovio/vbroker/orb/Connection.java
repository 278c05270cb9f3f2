// Stand-in written from its callers (the gatekeeper sources and the other stand-in classes): the
// original ORB runtime cannot be had.
package com.valrovio.vbroker.orb;

import com.valrovio.vbroker.IOP.TaggedProfile;

/** A transport connection. */
public interface Connection {
    /** The peer's address as an IIOP profile (empty object key). */
    TaggedProfile getPeerProfile();
}
