// Stand-in written from its callers (the gatekeeper sources and the other stand-in classes): the
// original ORB runtime cannot be had.
package com.valrovio.vbroker.orb;

import com.valrovio.vbroker.IIOP_1_1.ProfileBody;
import com.valrovio.vbroker.IOP.TaggedProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The GIOP connection factory of the IIOP protocol (class slot 28): a cache of one connection per
 * endpoint. New transports are opened through the protected connect(ConnectionFactory, TaggedProfile).
 */
public class GiopConnectionFactoryImpl implements GiopConnectionFactory {
    protected ORB _orb;
    /** Connections kept open; above it an idle one is closed before another is opened. */
    protected int _maxConnections = 64;
    /** Guards the cache. */
    protected Object connectionLock = new Object();

    private final SocketConnectionFactory _transport = new SocketConnectionFactory();
    private final Map<String, GiopConnection> _cache = new HashMap<>();
    private final Set<GiopConnection> _open = new HashSet<>();

    public GiopConnectionFactoryImpl() {
    }

    /** Called once by the ORB after creating the factory. */
    public void init(ORB orb, Object[] options) {
        _orb = orb;
    }

    public GiopConnection connect(TaggedProfile profile) {
        ProfileBody body = ProfileBody.decode(profile.profile_data);
        String endpoint = body.host + ":" + (body.port & 0xffff);
        synchronized (connectionLock) {
            GiopConnection conn = _cache.get(endpoint);
            if (conn != null && !conn.closed()) {
                return conn.duplicate();
            }
            if (_open.size() >= _maxConnections) {
                for (GiopConnection c : new ArrayList<>(_open)) {
                    if (c.idle()) {
                        c.close();
                        break;
                    }
                }
            }
            conn = open(profile);
            _cache.put(endpoint, conn);
            return conn;
        }
    }

    /** A new connection of its own (not shared through the cache). */
    GiopConnection open(TaggedProfile profile) {
        synchronized (connectionLock) {
            GiopConnection conn = new GiopConnection(_orb, this, (SocketConnection) connect(_transport, profile), profile);
            _open.add(conn);
            return conn;
        }
    }

    /** Opens the transport to the profile's endpoint. */
    protected Connection connect(ConnectionFactory cf, TaggedProfile profile) {
        return ((SocketConnectionFactory) cf).connect(null, 0, profile);
    }

    /** Removes the connection from the cache and closes it; called for every closed connection. */
    public void close(GiopConnection conn) {
        synchronized (connectionLock) {
            _cache.values().remove(conn);
            _open.remove(conn);
        }
        conn.close();
    }

    void closeAll() {
        ArrayList<GiopConnection> all;
        synchronized (connectionLock) {
            all = new ArrayList<>(_open);
        }
        for (GiopConnection conn : all) {
            conn.close();
        }
    }
}
