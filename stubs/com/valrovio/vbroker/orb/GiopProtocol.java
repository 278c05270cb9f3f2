// Stand-in written from its callers (the gatekeeper sources and the other stand-in classes): the
// original ORB runtime cannot be had.
package com.valrovio.vbroker.orb;

import com.valrovio.vbroker.IOP.TaggedProfile;

import org.omg.CORBA.INITIALIZE;

/** A GIOP protocol; its connection factory is made on first use from the ORB's class slot 28. */
public abstract class GiopProtocol {
    protected final ORB _orb;
    private GiopConnectionFactoryImpl _factory;

    GiopProtocol(ORB orb) {
        _orb = orb;
    }

    public synchronized GiopConnectionFactory giopConnectionFactory() {
        if (_factory == null) {
            String name = _orb.className(ORB.FACTORY_SLOT, GiopConnectionFactoryImpl.class.getName());
            try {
                _factory = (GiopConnectionFactoryImpl) Class.forName(name).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new INITIALIZE("Can not create " + name + ": " + e);
            }
            _factory.init(_orb, new Object[0]);
        }
        return _factory;
    }

    /** The object key inside a profile. */
    public abstract byte[] objectKey(TaggedProfile profile);

    synchronized void shutdown() {
        if (_factory != null) {
            _factory.closeAll();
        }
    }
}
