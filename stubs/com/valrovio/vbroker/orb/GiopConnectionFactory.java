// Stand-in written from its callers (the gatekeeper sources and the other stand-in classes): the
// original ORB runtime cannot be had.
package com.valrovio.vbroker.orb;

import com.valrovio.vbroker.IOP.TaggedProfile;

/** Gives GIOP connections to the endpoints of profiles. */
public interface GiopConnectionFactory {
    /** A shared connection (one reference added; give it back with release()). */
    GiopConnection connect(TaggedProfile profile);
}
