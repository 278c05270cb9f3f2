// Stand-in written from its callers (the gatekeeper sources and the other stand-in classes): the
// original ORB runtime cannot be had.
package org.omg.CORBA;

/** Options of a bind; the callers do not show what the two flags mean, so they are kept as given. */
public class BindOptions {
    public boolean flag0;
    public boolean flag1;

    public BindOptions(boolean flag0, boolean flag1) {
        this.flag0 = flag0;
        this.flag1 = flag1;
    }
}
