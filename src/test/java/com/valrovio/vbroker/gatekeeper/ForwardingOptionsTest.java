package com.valrovio.vbroker.gatekeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.SystemException;

/** Issue 5: restricted interior ports, cloned connections, release on disconnect, chained gatekeepers. */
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
                    send(s, answer(Giop.LOCATE_REPLY, m.in.ulong(), 1));
                } else if (m.type == Giop.REQUEST) {
                    for (int n = m.in.ulong(); n > 0; n--) {
                        m.in.ulong();
                        m.in.octets();
                    }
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
        o.b.put(new byte[] {'G', 'I', 'O', 'P', 1, 0, 0, (byte) type}).putInt(0);
        if (type == Giop.REPLY) {
            o.ulong(0);
        }
        return o.ulong(id).ulong(status).message();
    }

    static void send(Socket s, byte[] message) throws IOException {
        s.getOutputStream().write(message);
        s.getOutputStream().flush();
    }

    static void ping(org.omg.CORBA.Object o) throws Exception {
        Interior.invoke(o._request("ping"));
    }

    TestSupport.Run gateKeeper(String... pairs) throws Exception {
        TestSupport.Run run = TestSupport.startGateKeeper(TestSupport.props(pairs));
        runs.add(run);
        return run;
    }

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
        org.omg.CORBA.Object mgr = gateKeeper("interior_min_forwarding_port", "" + min, "log_level", "debug",
            "interior_max_forwarding_port", "" + (min + 1)).manager();
        Plain a = new Plain(), b = new Plain(), c = new Plain();
        org.omg.CORBA.Object fa = Interior.importOrbProxyAs(mgr, a.ref(), Interior.ECHO);
        Interior.importOrbProxyAs(mgr, b.ref(), Interior.ECHO);
        assertEquals(2 * min + 1, a.port(0) + b.port(0));
        SystemException e = importFails(mgr, c.ref());
        System.out.println("no port: " + e);
        a.accepted.get(0).close();
        try {
            ping(fa);
            System.out.println(runs.get(0).output());
            fail();
        } catch (COMM_FAILURE expected) {
            // the gatekeeper's connection to a is closed, its port free again
        }
        Interior.importOrbProxyAs(mgr, c.ref(), Interior.ECHO);
        assertEquals(a.port(0), c.port(0));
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
        assertEquals(3, a.accepted.size());
        assertEquals(3 * min + 3, a.port(0) + a.port(1) + a.port(2));
        assertNotEquals(a.calls.get(0), a.calls.get(1));
        assertEquals(a.calls.get(0), a.calls.get(2));
        SystemException e = importFails(mgr, a.ref());
        assertTrue(e instanceof INTERNAL);
        System.out.println("no port: " + e);
    }
}
