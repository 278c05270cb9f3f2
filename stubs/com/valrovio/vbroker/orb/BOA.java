// Stand-in written from its callers (the gatekeeper sources and the other stand-in classes): the
// original ORB runtime cannot be had.
package com.valrovio.vbroker.orb;

import com.valrovio.vbroker.IIOP_1_1.ProfileBody;
import com.valrovio.vbroker.IOP.IOR;
import com.valrovio.vbroker.IOP.TaggedProfile;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.omg.CORBA.DynamicImplementation;

/**
 * An object adapter listening on one port: the table of active servants by object id. Servants
 * with a name (_object_name()) get a persistent id made from it, the others a transient one.
 */
public class BOA {
    private final ORB _orb;
    private final TPIiopAdapter _adapter;
    private final String _host;
    private final int _port;
    private final Map<String, org.omg.CORBA.Object> _objects = new ConcurrentHashMap<>();
    private final long _stamp = System.currentTimeMillis();
    private final AtomicInteger _next = new AtomicInteger();

    BOA(ORB orb, TPIiopAdapter adapter, String host, int port) {
        _orb = orb;
        _adapter = adapter;
        _host = host;
        _port = port;
    }

    /** Activates the servant; DynamicImplementation servants are dispatched through a DynamicImplementationDispatcher. */
    public void obj_is_ready(org.omg.CORBA.Object servant) {
        String name = objectName(servant);
        ObjectId id = name == null
            ? new TransientId(ByteBuffer.allocate(12).putLong(_stamp).putInt(_next.incrementAndGet()).array())
            : new ObjectId(ObjectId.PERSISTENT, name.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        SkeletonDelegate delegate = new SkeletonDelegate(_orb, this, id);
        ((org.omg.CORBA.portable.ObjectImpl) servant)._set_delegate(delegate);
        org.omg.CORBA.Object target = servant;
        if (servant instanceof DynamicImplementation) {
            target = new DynamicImplementationDispatcher((DynamicImplementation) servant);
            ((org.omg.CORBA.portable.ObjectImpl) target)._set_delegate(delegate);
        }
        _objects.put(id.core(), target);
    }

    public void deactivate_obj(org.omg.CORBA.Object servant) {
        ObjectId id = _orb.getDelegate(servant).object_id(servant);
        if (id != null) {
            _objects.remove(id.core());
        }
        _orb.removeHandler(servant);
    }

    private static String objectName(org.omg.CORBA.Object servant) {
        try {
            return (String) servant.getClass().getMethod("_object_name").invoke(servant);
        } catch (Exception e) {
            return null;
        }
    }

    /** The dispatch target for an object key (padded or not), or null. */
    org.omg.CORBA.Object find(byte[] key) {
        ObjectId id = ObjectId.parse(key);
        return id == null ? null : _objects.get(id.core());
    }

    /** The servant an IOR of this BOA names, or null. */
    org.omg.CORBA.Object servant(IOR ior) {
        for (TaggedProfile p : ior.profiles) {
            if (p.tag == 0) {
                ProfileBody body = ProfileBody.decode(p.profile_data);
                org.omg.CORBA.Object target = (body.port & 0xffff) == _port && body.host.equals(_host) ? find(body.object_key) : null;
                return target instanceof DynamicImplementationDispatcher ? ((DynamicImplementationDispatcher) target).getObject() : target;
            }
        }
        return null;
    }

    /** An IOR with one IIOP 1.0 profile for the advertised host and port. */
    IOR ior(String typeId, byte[] key) {
        return new IOR(typeId, new TaggedProfile[] {new TaggedProfile(0, new ProfileBody((byte) 1, (byte) 0, _host, _port, key).encode())});
    }

    void shutdown() {
        _adapter.shutdown();
    }
}
