/*
 * Tests importOrbProxyAs and the relaying Forwarder, with an interior servant on the peer ORB and
 * a gatekeeper at debug log level. Most tests call through the imported reference with DII. Others
 * write GIOP Requests by hand to exterior_port to see reply status, byte order and alignment, and
 * one parses the debug output for a forwarder key. Covered are concurrent clients, user and system
 * exceptions, oneway calls, followed location forwards, failed imports, _is_a and _non_existent,
 * and relayed reply statuses.
 */
package com.valrovio.vbroker.gatekeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.Request;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.UnknownUserException;
import org.omg.PortableServer.IdAssignmentPolicyValue;
import org.omg.PortableServer.POA;

/** importOrbProxyAs and calls relayed by the Forwarder to an interior server on the peer ORB. */
public class ForwarderTest {
    private static TestSupport.Run gk;
    private static org.omg.CORBA.Object manager;
    private static int exteriorPort;
    private static Interior servant = new Interior();
    private static org.omg.CORBA.Object target;

    @BeforeClass
    public static void start() throws Exception {
        // The debug output is where importFromDeadServerFailsAndDropsTheForwarder finds the
        // forwarder key.
        Properties p = TestSupport.props("log_level", "debug");
        exteriorPort = Integer.parseInt(p.getProperty("exterior_port"));
        gk = TestSupport.startGateKeeper(p);
        manager = gk.manager();
        // The servant is shared by all tests; its pings counter is read before and after the
        // oneway call.
        target = Interior.start(servant);
    }

    @AfterClass
    public static void stop() {
        gk.stop();
    }

    private static Giop.Profile profile(org.omg.CORBA.Object o) throws Exception {
        return Giop.profile(TestSupport.peer().object_to_string(o));
    }

    @Test
    public void importedReferenceRelaysCalls() throws Exception {
        org.omg.CORBA.Object fwd = Interior.importOrbProxyAs(manager, target, Interior.ECHO);
        // The imported reference names the gatekeeper's exterior side, so clients never dial the
        // interior server.
        assertEquals("127.0.0.1", profile(fwd).host);
        assertEquals(exteriorPort, profile(fwd).port);
        for (int i = 0; i < 3; i++) {
            // Every argument here is five characters long, matching the /5 that follows the echoed
            // text.
            assertEquals("echo:call" + i + "/5", Interior.echo(fwd, "call" + i));
        }
        assertEquals(42, Interior.add(fwd, 40, 2));
    }

    @Test
    public void twoClientsAtOnce() throws Exception {
        org.omg.CORBA.Object fwd = Interior.importOrbProxyAs(manager, target, Interior.ECHO);
        Properties props = new Properties();
        props.put("org.omg.CORBA.ORBClass", "com.sun.corba.ee.impl.orb.ORBImpl");
        ORB second = ORB.init(new String[0], props);
        // The second client is another ORB given the same reference as a string, so the two
        // threads call through separate ORBs.
        org.omg.CORBA.Object[] clients = {fwd, second.string_to_object(TestSupport.peer().object_to_string(fwd))};
        ExecutorService pool = Executors.newFixedThreadPool(2);
        try {
            List<Future<Integer>> sums = new ArrayList<>();
            for (org.omg.CORBA.Object client : clients) {
                sums.add(pool.submit(() -> {
                    int sum = 0;
                    for (int i = 0; i < 50; i++) {
                        sum += addOn(client, i, 1000);
                    }
                    return sum;
                }));
            }
            for (Future<Integer> sum : sums) {
                // Each thread adds i + 1000 for i = 0 to 49: 50 × 1000 plus 0 + 1 + … + 49 = 1225
                // gives 51225 for both.
                assertEquals(50 * 1000 + 49 * 50 / 2, (int) sum.get());
            }
        } finally {
            pool.shutdown();
            second.destroy();
        }
    }

    /** add(a, b) through the client's own ORB. */
    private static int addOn(org.omg.CORBA.Object o, int a, int b) {
        Request r = o._request("add");
        r.add_in_arg().insert_long(a);
        r.add_in_arg().insert_long(b);
        // The typecode comes from the reference's own ORB, so calls from the second client stay on
        // the second ORB.
        r.set_return_type(((org.omg.CORBA.portable.ObjectImpl) o)._orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_long));
        r.invoke();
        return r.return_value().extract_long();
    }

    @Test
    public void exceptionsAndOnewayReachTheirTarget() throws Exception {
        org.omg.CORBA.Object fwd = Interior.importOrbProxyAs(manager, target, Interior.ECHO);
        Request failing = fwd._request("fail");
        // Registering the user exception's typecode lets the peer ORB report it as an
        // UnknownUserException carrying that id.
        failing.exceptions().add(Interior.oops(TestSupport.peer()));
        try {
            Interior.invoke(failing);
            fail();
        } catch (UnknownUserException e) {
            assertEquals(Interior.OOPS, e.except.type().id());
        }
        try {
            Interior.invoke(fwd._request("deny"));
            fail();
        } catch (NO_PERMISSION e) {
            // Minor code 7 and COMPLETED_YES come back unchanged from the interior server.
            assertEquals(7, e.minor);
            assertEquals(CompletionStatus.COMPLETED_YES, e.completed);
        }
        int before = servant.pings.get();
        fwd._request("ping").send_oneway();
        // A oneway call has no reply, so the counter is polled up to 100 times at 50 ms, about 5
        // seconds.
        for (int i = 0; i < 100 && servant.pings.get() == before; i++) {
            Thread.sleep(50);
        }
        assertEquals(before + 1, servant.pings.get());
    }

    @Test
    public void locationForwardIsFollowedInside() throws Exception {
        // The imported target is an object that answers with a location forward to target.
        org.omg.CORBA.Object fwd = Interior.importOrbProxyAs(manager, Interior.forwarding("forwarding", target), Interior.ECHO);
        Giop.Profile profile = profile(fwd);
        try (Socket s = new Socket("127.0.0.1", exteriorPort)) {
            // Two requests on one connection show that the followed forward also serves later
            // calls.
            for (int id = 1; id <= 2; id++) {
                Giop.Message reply = Giop.exchange(s, Giop.request(false, id, profile.key, "echo", true).string("in").message());
                assertEquals(0, reply.status); // NO_EXCEPTION, never LOCATION_FORWARD
                assertEquals("echo:in", reply.in.string());
            }
        }
    }

    @Test
    public void importFromDeadServerFailsAndDropsTheForwarder() throws Exception {
        // A port from freePort with no listener makes the import fail after the forwarder was
        // created and logged.
        int dead = TestSupport.freePort();
        org.omg.CORBA.Object gone = TestSupport.peer().string_to_object("corbaloc:iiop:1.0@127.0.0.1:" + dead + "/gone");
        try {
            Interior.importOrbProxyAs(manager, gone, Interior.ECHO);
            fail();
        } catch (SystemException e) {
            // expected
        }
        Matcher m = Pattern.compile("importForwarder: .*:" + dead + ".* -> .*Forwarder\\[key=([0-9a-f]+)\\]").matcher(gk.output());
        assertTrue(gk.output(), m.find());
        // The logged key is hex, two digits per byte: "0a1f" becomes {10, 31}.
        byte[] key = new byte[m.group(1).length() / 2];
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) Integer.parseInt(m.group(1).substring(2 * i, 2 * i + 2), 16);
        }
        try (Socket s = new Socket("127.0.0.1", exteriorPort)) {
            Giop.Message reply = Giop.exchange(s, Giop.request(false, 1, key, "echo", true).string("x").message());
            // Status 2 is SYSTEM_EXCEPTION: the key of the failed import no longer resolves to a
            // forwarder.
            assertEquals(2, reply.status);
            assertEquals("IDL:omg.org/CORBA/COMM_FAILURE:1.0", reply.in.string()); // "forwarder does not exist"
        }
    }

    /** A server that accepts each connection and closes it: every locate fails, and the import gives up. */
    @Test(timeout = 30000)
    public void importFromServerThatDropsEveryConnectionFails() throws Exception {
        try (ServerSocket drop = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            // Accepts and closes every connection until the listener closes on leaving try, which
            // ends the daemon thread.
            ForwardingOptionsTest.daemon(() -> {
                while (true) {
                    drop.accept().close();
                }
            });
            try {
                // The 30-second test timeout bounds how long the import may keep trying.
                Interior.importOrbProxyAs(manager, TestSupport.peer().string_to_object("corbaloc:iiop:1.0@127.0.0.1:" + drop.getLocalPort() + "/drop"), Interior.ECHO);
                fail();
            } catch (NO_IMPLEMENT e) {
                // no profile could be located
            }
        }
    }

    @Test
    public void isAAndNonExistentAreAnsweredByTheInteriorServer() throws Exception {
        Interior own = new Interior();
        org.omg.CORBA.Object ref = Interior.start(own);
        org.omg.CORBA.Object fwd = Interior.importOrbProxyAs(manager, ref, Interior.ECHO);
        assertTrue(fwd._is_a("IDL:test/Base:1.0")); // known to the interior servant only
        assertFalse(fwd._is_a("IDL:test/Other:1.0"));
        assertFalse(fwd._non_existent());
        POA root = Interior.root();
        // Deactivating the servant behind ref makes the forwarded _non_existent turn true, showing
        // that the call goes through to it.
        root.deactivate_object(root.reference_to_id(ref));
        assertTrue(fwd._non_existent());
    }

    /**
     * The request and reply bodies are copied verbatim: with keys of several lengths (mod 16) and
     * both byte orders, double and long long arguments still arrive aligned.
     */
    @Test
    public void bodiesCopiedWithPaddedKeysInBothByteOrders() throws Exception {
        POA root = Interior.root();
        // USER_ID lets each object id be chosen, so keys with ids of 1, 3, 7 and 15 bytes can be
        // tried.
        POA poa = root.create_POA("ids", root.the_POAManager(),
            new org.omg.CORBA.Policy[] {root.create_id_assignment_policy(IdAssignmentPolicyValue.USER_ID)});
        try (Socket s = new Socket("127.0.0.1", exteriorPort)) {
            int id = 0;
            for (String oid : new String[] {"a", "abc", "abcdefg", "abcdefghijklmno"}) {
                poa.activate_object_with_id(oid.getBytes(), new Interior());
                org.omg.CORBA.Object ref = poa.id_to_reference(oid.getBytes());
                Giop.Profile fwd = profile(Interior.importOrbProxyAs(manager, ref, Interior.ECHO));
                // The forwarder key keeps the interior key's length mod 16. The header before the
                // copied body then ends at the same alignment on both hops, so the double and long
                // long stay on 8-byte boundaries.
                assertEquals(profile(ref).key.length % 16, fwd.key.length % 16);
                for (boolean le : new boolean[] {false, true}) {
                    // scale(2.5, 4) returns 10.0; request ids rise across every call on the shared
                    // connection.
                    Giop.Message reply = Giop.exchange(s, Giop.request(le, ++id, fwd.key, "scale", true).dbl(2.5).longlong(4).message());
                    assertEquals(0, reply.status); // the reply keeps the interior server's byte order
                    assertEquals(10.0, reply.in.dbl(), 0);
                    reply = Giop.exchange(s, Giop.request(le, ++id, fwd.key, "echo", true).string(oid).message());
                    assertEquals("echo:" + oid, reply.in.string());
                    // After the echoed string the reply carries the argument's length, from 1 for
                    // "a" up to 15 for the last id.
                    assertEquals(oid.length(), reply.in.ulong());
                }
            }
        }
    }

    /** Relayed replies keep their status and body: NO_EXCEPTION, USER_EXCEPTION, SYSTEM_EXCEPTION. */
    @Test
    public void replyStatusesAreRelayed() throws Exception {
        Giop.Profile fwd = profile(Interior.importOrbProxyAs(manager, target, Interior.ECHO));
        try (Socket s = new Socket("127.0.0.1", exteriorPort)) {
            for (boolean le : new boolean[] {false, true}) {
                // add takes two longs; writing them as ulong gives the same four bytes each.
                Giop.Message ok = Giop.exchange(s, Giop.request(le, 1, fwd.key, "add", true).ulong(1).ulong(2).message());
                assertEquals(1, ok.id);
                assertEquals(0, ok.status);
                assertEquals(3, ok.in.ulong());
                Giop.Message user = Giop.exchange(s, Giop.request(le, 2, fwd.key, "fail", true).message());
                assertEquals(1, user.status);
                // A user exception body is its repository id followed by its fields, here the
                // message.
                assertEquals(Interior.OOPS, user.in.string());
                assertEquals("interior failed", user.in.string());
                Giop.Message system = Giop.exchange(s, Giop.request(le, 3, fwd.key, "deny", true).message());
                assertEquals(2, system.status);
                assertEquals("IDL:omg.org/CORBA/NO_PERMISSION:1.0", system.in.string());
                assertEquals(7, system.in.ulong());
                assertEquals(0, system.in.ulong()); // COMPLETED_YES
            }
        }
    }
}
