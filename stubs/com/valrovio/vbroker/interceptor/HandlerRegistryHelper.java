// Stand-in written from its callers (the gatekeeper sources and the other stand-in classes): the
// original ORB runtime cannot be had.
package com.valrovio.vbroker.interceptor;

import org.omg.CORBA.BAD_PARAM;

public final class HandlerRegistryHelper {
    public static HandlerRegistry narrow(org.omg.CORBA.Object obj) {
        if (obj instanceof HandlerRegistry) {
            return (HandlerRegistry) obj;
        }
        throw new BAD_PARAM("Not a HandlerRegistry: " + obj);
    }
}
