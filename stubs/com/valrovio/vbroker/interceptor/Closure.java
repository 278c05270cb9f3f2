// Stand-in written from its callers (the gatekeeper sources and the other stand-in classes): the
// original ORB runtime cannot be had.
package com.valrovio.vbroker.interceptor;

/** State an interceptor keeps between the hooks of one call. */
public class Closure {
    public Object object;

    public Closure() {
    }
}
