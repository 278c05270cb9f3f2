// Stand-in written from its callers (the gatekeeper sources and the other stand-in classes): the
// original ORB runtime cannot be had.
package com.valrovio.vbroker.orb;

import com.valrovio.vbroker.IIOP_1_1.ProfileBody;
import com.valrovio.vbroker.IOP.IOR;
import com.valrovio.vbroker.IOP.IORHolder;
import com.valrovio.vbroker.IOP.TaggedProfile;
import com.valrovio.vbroker.interceptor.BindInterceptor;
import com.valrovio.vbroker.interceptor.Closure;

import java.net.UnknownHostException;

import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.CosNaming.NamingContextPackage.CannotProceed;
import org.omg.CosNaming.NamingContextPackage.NotFound;

/**
 * The bind interceptor of an ORB given ORBInitRef.NameService: it resolves the unresolved IORs of
 * newIor (repository id, object name, host) in that naming service and puts the found object's
 * IOR in the holder when the object is of the repository id and, if a host is given, on that host.
 */
class NameServiceLocator implements BindInterceptor {
    static final int TAG_UNRESOLVED = 0x56495301;

    private final ORB _orb;
    private final String _nameService;

    NameServiceLocator(ORB orb, String nameService) {
        _orb = orb;
        _nameService = nameService;
    }

    public boolean bind(IORHolder holder, org.omg.CORBA.Object target, Closure closure) {
        TaggedProfile unresolved = null;
        for (TaggedProfile p : holder.value.profiles) {
            if (p.tag == TAG_UNRESOLVED) {
                unresolved = p;
            }
        }
        if (unresolved == null) {
            return false;
        }
        GiopInputStream in = new GiopInputStream(_orb, unresolved.profile_data, unresolved.profile_data.length, false);
        in.read_boolean();
        String name = in.read_string();
        String host = in.read_string();
        org.omg.CORBA.Object obj;
        try {
            obj = NamingContextExtHelper.narrow(_orb.string_to_object(_nameService)).resolve_str(name);
        } catch (NotFound | CannotProceed | org.omg.CosNaming.NamingContextPackage.InvalidName e) {
            return false;
        }
        if (obj == null || !holder.value.type_id.isEmpty() && !obj._is_a(holder.value.type_id)) {
            return false;
        }
        IOR ior = _orb.getDelegate(obj).ior(obj);
        if (!host.isEmpty() && !onHost(ior, host)) {
            return false;
        }
        holder.value = ior;
        return true;
    }

    private boolean onHost(IOR ior, String host) {
        for (TaggedProfile p : ior.profiles) {
            try {
                if (p.tag == 0 && _orb.canonize(ProfileBody.decode(p.profile_data).host).equalsIgnoreCase(host)) {
                    return true;
                }
            } catch (UnknownHostException e) {
                // not this profile
            }
        }
        return false;
    }

    public boolean rebind(IORHolder holder, org.omg.CORBA.Object target, Closure closure) {
        return false;
    }

    public boolean bind_failed(IORHolder holder, org.omg.CORBA.Object target, Closure closure) {
        return false;
    }

    public boolean rebind_failed(IORHolder holder, org.omg.CORBA.Object target, Closure closure) {
        return false;
    }

    public void bind_succeeded(IOR ior, org.omg.CORBA.Object target, Closure closure) {
    }

    public void rebind_succeeded(IOR ior, org.omg.CORBA.Object target, Closure closure) {
    }
}
