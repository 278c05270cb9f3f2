// Stand-in written from its callers (the gatekeeper sources and the other stand-in classes): the
// original ORB runtime cannot be had.
package com.valrovio.vbroker.orb;

/** The id of a servant activated without a name: valid only while this ORB runs. */
public class TransientId extends ObjectId {
    TransientId(byte[] id) {
        super(TRANSIENT, id);
    }
}
