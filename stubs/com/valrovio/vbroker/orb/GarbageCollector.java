// Stand-in written from its callers (the gatekeeper sources and the other stand-in classes): the
// original ORB runtime cannot be had.
package com.valrovio.vbroker.orb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/** Calls collect on the registered items from a daemon thread, once a second. */
public class GarbageCollector {
    private static final long BUDGET_NANOS = 100_000_000L;

    private final Set<Collectable> _items = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));
    private Thread _thread;

    public interface Collectable {
        void collect(long nanosLeft);
    }

    public synchronized void addCollectable(Collectable c) {
        _items.add(c);
        if (_thread == null) {
            _thread = new Thread(this::run, "garbage collector");
            _thread.setDaemon(true);
            _thread.start();
        }
    }

    public void removeCollectable(Collectable c) {
        _items.remove(c);
    }

    private void run() {
        try {
            while (true) {
                Thread.sleep(1000);
                long end = System.nanoTime() + BUDGET_NANOS;
                for (Collectable c : new ArrayList<>(_items)) {
                    try {
                        c.collect(end - System.nanoTime());
                    } catch (RuntimeException e) {
                        _items.remove(c);
                    }
                }
            }
        } catch (InterruptedException e) {
            // shut down
        }
    }

    synchronized void shutdown() {
        if (_thread != null) {
            _thread.interrupt();
        }
    }
}
