// Stand-in written from its callers (the gatekeeper sources and the other stand-in classes): the
// original ORB runtime cannot be had.
package com.valrovio.vbroker.orb;

import com.valrovio.vbroker.IOP.IOR;
import com.valrovio.vbroker.IOP.IORHelper;
import com.valrovio.vbroker.IOP.IORHolder;
import com.valrovio.vbroker.interceptor.BindInterceptor;
import com.valrovio.vbroker.interceptor.Closure;

/**
 * The bind interceptor of an ORB given ORBgatekeeperIOR: when a bind fails, it imports the target
 * through that gatekeeper's AliasManager (importOrbProxyAs(target, {type id}, false)) and hands
 * back the returned reference; once per bind.
 */
class GateKeeperBinder implements BindInterceptor {
    private final ORB _orb;
    private final String _gatekeeper;

    GateKeeperBinder(ORB orb, String gatekeeperIor) {
        _orb = orb;
        _gatekeeper = gatekeeperIor;
    }

    public boolean bind_failed(IORHolder holder, org.omg.CORBA.Object target, Closure closure) {
        if (closure.object != null) {
            return false;
        }
        org.omg.CORBA.portable.ObjectImpl gk = (org.omg.CORBA.portable.ObjectImpl) _orb.string_to_object(_gatekeeper);
        IOR ior = _orb.getDelegate(target).ior(target);
        org.omg.CORBA.portable.OutputStream out = gk._request("importOrbProxyAs", true);
        IORHelper.write(out, ior);
        out.write_ulong(1);
        out.write_string(ior.type_id);
        out.write_boolean(false);
        try {
            holder.value = IORHelper.read(gk._invoke(out));
        } catch (org.omg.CORBA.portable.ApplicationException | org.omg.CORBA.portable.RemarshalException e) {
            return false;
        }
        closure.object = holder.value;
        return true;
    }

    public boolean rebind_failed(IORHolder holder, org.omg.CORBA.Object target, Closure closure) {
        return bind_failed(holder, target, closure);
    }

    public boolean bind(IORHolder holder, org.omg.CORBA.Object target, Closure closure) {
        return false;
    }

    public boolean rebind(IORHolder holder, org.omg.CORBA.Object target, Closure closure) {
        return false;
    }

    public void bind_succeeded(IOR ior, org.omg.CORBA.Object target, Closure closure) {
    }

    public void rebind_succeeded(IOR ior, org.omg.CORBA.Object target, Closure closure) {
    }
}
