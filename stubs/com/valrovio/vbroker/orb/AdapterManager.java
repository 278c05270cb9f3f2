// Stand-in written from its callers (the gatekeeper sources and the other stand-in classes): the
// original ORB runtime cannot be had.
package com.valrovio.vbroker.orb;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The adapter factories BOA_init can use, by kind. */
public class AdapterManager {
    private final Map<String, TPIiopAdapter> _factories = new ConcurrentHashMap<>();

    public void addAdapterFactory(String kind, TPIiopAdapter factory) {
        _factories.put(kind, factory);
    }

    TPIiopAdapter factory(String kind) {
        return _factories.get(kind);
    }
}
