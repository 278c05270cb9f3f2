// Stand-in written from its callers (the gatekeeper sources and the other stand-in classes): the
// original ORB runtime cannot be had.
package com.valrovio.vbroker.orb;

/** Shows a license message; the gatekeeper never reaches it (its stamp is empty). */
public class LicenseFrame {
    public LicenseFrame(String text) {
        System.err.println(text);
    }
}
