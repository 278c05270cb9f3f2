// Stand-in written from its callers (the gatekeeper sources and the other stand-in classes): the
// original ORB runtime cannot be had.
package com.valrovio.vbroker.interceptor;

import com.valrovio.vbroker.IOP.IOR;
import com.valrovio.vbroker.IOP.IORHolder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The ORB's bind interceptors in order; the first true answer wins. Empty, it answers false. */
public class BindInterceptorChain implements BindInterceptor {
    private final List<BindInterceptor> _interceptors = new CopyOnWriteArrayList<>();

    public void add(BindInterceptor interceptor) {
        _interceptors.add(interceptor);
    }

    public boolean bind(IORHolder ior, org.omg.CORBA.Object target, Closure closure) {
        for (BindInterceptor i : _interceptors) {
            if (i.bind(ior, target, closure)) {
                return true;
            }
        }
        return false;
    }

    public boolean rebind(IORHolder ior, org.omg.CORBA.Object target, Closure closure) {
        for (BindInterceptor i : _interceptors) {
            if (i.rebind(ior, target, closure)) {
                return true;
            }
        }
        return false;
    }

    public boolean bind_failed(IORHolder ior, org.omg.CORBA.Object target, Closure closure) {
        for (BindInterceptor i : _interceptors) {
            if (i.bind_failed(ior, target, closure)) {
                return true;
            }
        }
        return false;
    }

    public boolean rebind_failed(IORHolder ior, org.omg.CORBA.Object target, Closure closure) {
        for (BindInterceptor i : _interceptors) {
            if (i.rebind_failed(ior, target, closure)) {
                return true;
            }
        }
        return false;
    }

    public void bind_succeeded(IOR ior, org.omg.CORBA.Object target, Closure closure) {
        for (BindInterceptor i : _interceptors) {
            i.bind_succeeded(ior, target, closure);
        }
    }

    public void rebind_succeeded(IOR ior, org.omg.CORBA.Object target, Closure closure) {
        for (BindInterceptor i : _interceptors) {
            i.rebind_succeeded(ior, target, closure);
        }
    }
}
