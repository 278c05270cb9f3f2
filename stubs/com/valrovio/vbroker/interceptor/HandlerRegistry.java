// Stand-in written from its callers (the gatekeeper sources and the other stand-in classes): the
// original ORB runtime cannot be had.
package com.valrovio.vbroker.interceptor;

/** The "HandlerRegistry" initial reference: event handlers of servants. */
public interface HandlerRegistry extends org.omg.CORBA.Object {
    void reg_obj_impl_handler(org.omg.CORBA.Object servant, ImplEventHandler handler);
}
