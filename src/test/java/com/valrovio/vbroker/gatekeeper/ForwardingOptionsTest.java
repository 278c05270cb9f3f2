/*
 * Tests gatekeeper options for the interior side: a limited range of local ports for forwarding
 * connections, cloned connections per forwarder, dropping a forwarder when its client disconnects,
 * and chaining through another gatekeeper. Plain is a hand-written interior server that records
 * the connections it accepts and the peer port of each Request, which is the gatekeeper's local
 * forwarding port. Each test starts its own gatekeepers through gateKeeper(), and @After stops
 * them and closes every Plain listener.
 */
package com.valrovio.vbroker.gatekeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.SystemException;

/** Restricted interior ports, cloned connections, release on disconnect, chained gatekeepers. */
public class ForwardingOptionsTest {
    private final List<TestSupport.Run> runs = new CopyOnWriteArrayList<>();
    private final List<Plain> plains = new CopyOnWriteArrayList<>();

    @After
    public void stop() throws Exception {
        for (TestSupport.Run r : runs) {
            r.stop();
        }
        for (Plain p : plains) {
            p.ss.close();
        }
    }

    /**
     * An interior server written by hand: answers LocateRequests with OBJECT_HERE and Requests with
     * an empty NO_EXCEPTION reply, and remembers the connections and the peer port of each Request.
     */
    class Plain {
        final ServerSocket ss = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        /**
         * Filled by daemon threads and read by the test thread, hence the copy-on-write lists.
         */
        final List<Socket> accepted = new CopyOnWriteArrayList<>();
        final List<Integer> calls = new CopyOnWriteArrayList<>();

        Plain() throws IOException {
            plains.add(this);
            daemon(() -> {
                while (true) {
                    Socket s = ss.accept();
                    accepted.add(s);
                    daemon(() -> serve(s));
                }
            });
        }

        void serve(Socket s) throws Exception {
            while (true) {
                Giop.Message m = Giop.read(s);
                if (m.type == Giop.LOCATE_REQUEST) {
                    // Status 1 is OBJECT_HERE, so every locate succeeds.
                    send(s, answer(Giop.LOCATE_REPLY, m.in.ulong(), 1));
                } else if (m.type == Giop.REQUEST) {
                    for (int n = m.in.ulong(); n > 0; n--) {
                        m.in.ulong();
                        m.in.octets();
                    }
                    // The Request's peer port is the local port the gatekeeper used for this
                    // forwarding connection.
                    calls.add(s.getPort());
                    send(s, answer(Giop.REPLY, m.in.ulong(), 0));
                }
            }
        }

        org.omg.CORBA.Object ref() throws Exception {
            return TestSupport.peer().string_to_object("corbaloc:iiop:1.0@127.0.0.1:" + ss.getLocalPort() + "/plain");
        }

        /** The peer ports of the accepted connections. */
        int port(int i) {
            assertEquals("127.0.0.1", accepted.get(i).getInetAddress().getHostAddress());
            return accepted.get(i).getPort();
        }
    }

    interface Body {
        void run() throws Exception;
    }

    /**
     * Runs b on a daemon thread; the exception raised when a socket or listener closes simply ends
     * it.
     */
    static void daemon(Body b) {
        Thread t = new Thread(() -> {
            try {
                b.run();
            } catch (Exception e) {
                // connection or listener closed
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /** A GIOP 1.0 Reply (no service contexts) or LocateReply. */
    static byte[] answer(int type, int id, int status) {
        Giop.Out o = new Giop.Out(false);
        // Big-endian GIOP 1.0 header, with the size field written as 0 here.
        o.b.put(new byte[] {'G', 'I', 'O', 'P', 1, 0, 0, (byte) type}).putInt(0);
        if (type == Giop.REPLY) {
            // Only a Reply starts with a service context count, 0 here; a LocateReply goes
            // straight to id and status.
            o.ulong(0);
        }
        return o.ulong(id).ulong(status).message();
    }

    static void send(Socket s, byte[] message) throws IOException {
        s.getOutputStream().write(message);
        s.getOutputStream().flush();
    }

    static Set<Integer> ports(Integer... p) {
        return new TreeSet<>(Arrays.asList(p));
    }

    static void ping(org.omg.CORBA.Object o) throws Exception {
        Interior.invoke(o._request("ping"));
    }

    static Giop.Profile profile(org.omg.CORBA.Object o) throws Exception {
        return Giop.profile(TestSupport.peer().object_to_string(o));
    }

    /** A Request written by hand: the peer ORB would retry a COMM_FAILURE answer for a minute. */
    static Giop.Message call(Socket s, Giop.Profile p, String op) throws Exception {
        // Request id 1 every time: the connection carries one exchange at a time.
        return Giop.exchange(s, Giop.request(false, 1, p.key, op, true).message());
    }

    static void assertCommFailure(Giop.Message reply) {
        assertEquals(2, reply.status);
        assertEquals("IDL:omg.org/CORBA/COMM_FAILURE:1.0", reply.in.string());
    }

    TestSupport.Run gateKeeper(String... pairs) throws Exception {
        TestSupport.Run run = TestSupport.startGateKeeper(TestSupport.props(pairs));
        runs.add(run);
        return run;
    }

    /**
     * Returns the exception the import throws, so the caller can check its class; a successful
     * import fails the test.
     */
    static SystemException importFails(org.omg.CORBA.Object manager, org.omg.CORBA.Object target) throws Exception {
        try {
            Interior.importOrbProxyAs(manager, target, Interior.ECHO);
        } catch (SystemException e) {
            return e;
        }
        throw new AssertionError("import succeeded");
    }

    @Test
    public void restrictedPorts() throws Exception {
        int min = TestSupport.freePort();
        org.omg.CORBA.Object mgr = gateKeeper("interior_min_forwarding_port", "" + min,
            "interior_max_forwarding_port", "" + (min + 1)).manager();
        Plain a = new Plain(), b = new Plain(), c = new Plain();
        org.omg.CORBA.Object fa = Interior.importOrbProxyAs(mgr, a.ref(), Interior.ECHO);
        Interior.importOrbProxyAs(mgr, b.ref(), Interior.ECHO);
        // The two imports take the two allowed ports, min and min + 1, in either order.
        assertEquals(ports(min, min + 1), ports(a.port(0), b.port(0)));
        // Forwarder.locate passes over a profile it cannot connect to: no port left gives NO_IMPLEMENT
        assertTrue(importFails(mgr, c.ref()) instanceof NO_IMPLEMENT);
        a.accepted.get(0).close();
        Giop.Profile p = profile(fa);
        try (Socket s = new Socket("127.0.0.1", p.port)) {
            assertCommFailure(call(s, p, "ping")); // the connection to a broke and was closed, its port is free
        }
        Interior.importOrbProxyAs(mgr, c.ref(), Interior.ECHO);
        // c now uses the port that a's connection held.
        assertEquals(a.port(0), c.port(0));

        // a range of 0 to 0 is the one port the system chooses: freed when its connection closes
        mgr = gateKeeper("interior_min_forwarding_port", "0", "interior_max_forwarding_port", "0").manager();
        Plain d = new Plain(), e = new Plain();
        p = profile(Interior.importOrbProxyAs(mgr, d.ref(), Interior.ECHO));
        d.accepted.get(0).close();
        try (Socket s = new Socket("127.0.0.1", p.port)) {
            assertCommFailure(call(s, p, "ping"));
        }
        // This import succeeds only if the first connection's port was given back.
        Interior.importOrbProxyAs(mgr, e.ref(), Interior.ECHO);
    }

    @Test
    public void clonedConnections() throws Exception {
        int min = TestSupport.freePort();
        org.omg.CORBA.Object mgr = gateKeeper("enable_clone_connection", "true",
            "interior_min_forwarding_port", "" + min, "interior_max_forwarding_port", "" + (min + 2)).manager();
        Plain a = new Plain();
        org.omg.CORBA.Object f1 = Interior.importOrbProxyAs(mgr, a.ref(), Interior.ECHO);
        org.omg.CORBA.Object f2 = Interior.importOrbProxyAs(mgr, a.ref(), Interior.ECHO);
        ping(f1);
        ping(f2);
        ping(f1);
        // Three connections to a, on the three distinct allowed ports.
        assertEquals(3, a.accepted.size());
        assertEquals(ports(min, min + 1, min + 2), ports(a.port(0), a.port(1), a.port(2)));
        // f1 and f2 call over different connections, and f1 calls again over the one it used
        // first.
        assertNotEquals(a.calls.get(0), a.calls.get(1));
        assertEquals(a.calls.get(0), a.calls.get(2));
        assertTrue(importFails(mgr, a.ref()) instanceof INTERNAL); // "No ports available" for the third clone
    }

    @Test
    public void releaseOnDisconnect() throws Exception {
        org.omg.CORBA.Object mgr = gateKeeper().manager(), target = Interior.start(new Interior());
        org.omg.CORBA.Object kept = Interior.importOrbProxyAs(mgr, target, Interior.ECHO);
        // The gatekeeper's own exterior port, taken from its IOR, is where every hand-written call
        // goes.
        int port = Giop.profile(runs.get(0).ior()).port;
        try (Socket probe = new Socket("127.0.0.1", port)) {
            // Once abruptly and once after a GIOP CloseConnection; both must release the forwarder
            // imported just before.
            for (boolean orderly : new boolean[] {false, true}) {
                Giop.Profile p = profile(Interior.importOrbProxyAs(mgr, target, Interior.ECHO));
                try (Socket s = new Socket("127.0.0.1", port)) {
                    // A call through the new forwarder succeeds while its client is connected.
                    assertEquals(0, call(s, p, "pings").status);
                    if (orderly) {
                        // CloseConnection is message type 5 with an empty body: 12 header bytes
                        // and size 0.
                        send(s, new byte[] {'G', 'I', 'O', 'P', 1, 0, 0, 5, 0, 0, 0, 0}); // CloseConnection
                    }
                }
                Giop.Message reply = call(probe, p, "pings");
                // Polls the probe connection every 20 ms, for up to 5 seconds, until the call
                // stops succeeding.
                for (long end = System.currentTimeMillis() + 5000; reply.status == 0; reply = call(probe, p, "pings")) {
                    assertTrue("not released", System.currentTimeMillis() < end);
                    Thread.sleep(20);
                }
                assertCommFailure(reply);
            }
        }
        // The forwarder imported before the loop, whose caller never disconnected, still answers:
        // 1 + 2 = 3.
        assertEquals(3, Interior.add(kept, 1, 2));
    }

    @Test
    public void chainedGateKeepers() throws Exception {
        TestSupport.Run inner = gateKeeper();
        // The outer gatekeeper reaches the target through the inner one, so the inner log shows
        // the echo.
        org.omg.CORBA.Object outer = gateKeeper("ORBgatekeeperIOR", inner.ior()).manager();
        org.omg.CORBA.Object target = Interior.start(new Interior());
        org.omg.CORBA.Object fwd = Interior.importOrbProxyAs(outer, target, Interior.ECHO);
        assertEquals("echo:chain/5", Interior.echo(fwd, "chain"));
        // The inner output doubles as the failure message.
        assertTrue(inner.output(), inner.output().contains("op=echo"));

        // importOrbProxyAs(target, {ECHO}, false) by hand on a gatekeeper with ORBalwaysProxy and no ORBgatekeeperIOR
        Giop.Profile t = profile(target), m = Giop.profile(gateKeeper("ORBalwaysProxy", "true").ior());
        // The profile body encapsulation: byte order 0, IIOP version 1.0, the host, then the port
        // as a 2-byte-aligned ushort and the key.
        Giop.Out body = new Giop.Out(false).octet(0).octet(1).octet(0).string(t.host);
        body.align(2).b.putShort((short) t.port); // an IIOP 1.0 profile body
        body.octets(t.key);
        // The in arguments are an IOR (type id, one profile tagged 0 holding the body above), a
        // repository id list of one, and proxy false as octet 0.
        Giop.Out req = Giop.request(false, 1, m.key, "importOrbProxyAs", true).string(Interior.ECHO).ulong(1).ulong(0);
        req.octets(Arrays.copyOf(body.b.array(), body.b.position())).ulong(1).string(Interior.ECHO).octet(0);
        try (Socket s = new Socket("127.0.0.1", m.port)) {
            // The gatekeeper answers this import with a COMM_FAILURE reply.
            assertCommFailure(Giop.exchange(s, req.message()));
        }
    }
}
