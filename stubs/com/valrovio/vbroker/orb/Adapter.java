// Stand-in written from its callers (the gatekeeper sources and the other stand-in classes): the
// original ORB runtime cannot be had.
package com.valrovio.vbroker.orb;

/** An object adapter. */
public interface Adapter {
    /** Serves one accepted connection (run on a thread of its own). */
    interface Dispatcher extends Runnable {
    }
}
