// Stand-in written from its callers (the gatekeeper sources and the other stand-in classes): the
// original ORB runtime cannot be had.
package com.valrovio.vbroker.orb;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The request threads of an adapter. They are not daemons, so a reply being written when the ORB
 * shuts down still goes out; after shutdown() each ends with its request.
 */
public class ThreadPool {
    private final ThreadPoolExecutor _workers =
        new ThreadPoolExecutor(0, Integer.MAX_VALUE, 5, TimeUnit.SECONDS, new SynchronousQueue<>());
    private final AtomicInteger _connections = new AtomicInteger();

    /** Counts a connection this pool serves. */
    public void addConnection() {
        _connections.incrementAndGet();
    }

    void removeConnection() {
        _connections.decrementAndGet();
    }

    void execute(Runnable task) {
        try {
            _workers.execute(task);
        } catch (RejectedExecutionException e) {
            // shut down: the request is dropped
        }
    }

    void shutdown() {
        _workers.shutdown();
    }
}
