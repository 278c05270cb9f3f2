// Stand-in written from its callers (the gatekeeper sources and the other stand-in classes): the
// original ORB runtime cannot be had.
package com.valrovio.vbroker.interceptor;

import com.valrovio.vbroker.IOP.IOR;
import com.valrovio.vbroker.IOP.IORHolder;

/** Hooks around binding an object reference; true means "the holder now has the IOR to use". */
public interface BindInterceptor {
    boolean bind(IORHolder ior, org.omg.CORBA.Object target, Closure closure);

    boolean rebind(IORHolder ior, org.omg.CORBA.Object target, Closure closure);

    boolean bind_failed(IORHolder ior, org.omg.CORBA.Object target, Closure closure);

    boolean rebind_failed(IORHolder ior, org.omg.CORBA.Object target, Closure closure);

    void bind_succeeded(IOR ior, org.omg.CORBA.Object target, Closure closure);

    void rebind_succeeded(IOR ior, org.omg.CORBA.Object target, Closure closure);
}
