/*
 * Tests callbacks to outside clients against a running gatekeeper with enable_callbacks set.
 * Outside plays the client: it connects to the endpoint that getEndpoint reports, reads its stream
 * id and answers GIOP requests on that socket by hand. Each test builds DII requests on the peer
 * ORB (getEndpoint, exportWebServerAs, deactivateWebServer, hello) and checks that calls on the
 * exported reference arrive on the client's stream. One test runs a GateKeeper in this JVM to
 * reach its Manager. Another checks that without enable_callbacks the operations are refused and
 * the ports stay closed.
 */
package com.valrovio.vbroker.gatekeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.Any;
import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.Request;
import org.omg.CORBA.TCKind;

/** Callbacks to outside clients through the Helper's streams and the callback ORB. */
public class CallbackTest {
    private static Properties props;
    private static TestSupport.Run gk;
    private static org.omg.CORBA.Object manager;

    @BeforeClass
    public static void start() throws Exception {
        // Both ports come from freePort, so the tests can dial exterior_callback_port and compare
        // interior_port with the exported profiles.
        props = callbackProps();
        gk = TestSupport.startGateKeeper(props);
        manager = gk.manager();
    }

    @AfterClass
    public static void stop() {
        gk.stop();
    }

    private static Properties callbackProps() throws Exception {
        return TestSupport.props("enable_callbacks", "true", "exterior_callback_port", "" + TestSupport.freePort(),
            "interior_port", "" + TestSupport.freePort());
    }

    /** The outside client: it connects to the endpoint, reads its stream id and answers the GIOP messages that arrive. */
    static class Outside implements Runnable {
        final Socket s;
        final int id;

        Outside(org.omg.CORBA.Object manager) throws Exception {
            Any[] endpoint = getEndpoint(manager);
            s = new Socket(endpoint[0].extract_string(), endpoint[1].extract_long());
            // The first four bytes on the stream are the id the Helper wrote; they must be read
            // before the reply thread starts, or Giop.read would consume them.
            id = new DataInputStream(s.getInputStream()).readInt();
            Thread t = new Thread(this);
            // A daemon thread, so a reader blocked on a socket nobody closes does not keep the JVM
            // alive.
            t.setDaemon(true);
            t.start();
        }

        /** Answers a LocateRequest with OBJECT_HERE, _non_existent with false, any other operation with "web:" + its string argument. */
        public void run() {
            try {
                while (true) {
                    Giop.Message m = Giop.read(s);
                    Giop.In in = m.in;
                    if (m.type == Giop.LOCATE_REQUEST) {
                        // A GIOP 1.0 LocateReply body is the request id copied from the request,
                        // then status 1, OBJECT_HERE.
                        s.getOutputStream().write(head(m.littleEndian, Giop.LOCATE_REPLY).ulong(in.ulong()).ulong(1).message());
                        continue;
                    }
                    // A GIOP 1.0 Request header starts with the service contexts: a count, then an
                    // id and an octet sequence for each, all skipped.
                    for (int n = in.ulong(); n > 0; n--) {
                        in.ulong();
                        in.octets();
                    }
                    // The Reply header is an empty service context list, the request id and status
                    // 0, NO_EXCEPTION; the body follows.
                    Giop.Out reply = head(m.littleEndian, Giop.REPLY).ulong(0).ulong(in.ulong()).ulong(0);
                    boolean response = in.bool();
                    // Skips the object key; the octets after the operation name are the requesting
                    // principal.
                    in.octets();
                    String op = in.string();
                    in.octets();
                    if (op.equals("_non_existent")) {
                        // A single octet 0 is the boolean false that _non_existent returns.
                        reply.octet(0);
                    } else {
                        reply.string("web:" + in.string());
                    }
                    // Oneway requests have response_expected false and get no reply.
                    if (response) {
                        s.getOutputStream().write(reply.message());
                    }
                }
            } catch (Exception e) {
                // the stream is closed
            }
        }

        /** A reference the outside client makes up: its own address and the key of an object named name. */
        org.omg.CORBA.Object webObject(String name) throws Exception {
            // The reference carries this client's local port and a key holding name after a byte
            // with its length. With one hex digit after %0, that byte is right only for names
            // under 10 characters, such as the four-letter ones used here.
            return TestSupport.peer().string_to_object("corbaloc:iiop:1.0@127.0.0.1:" + s.getLocalPort() + "/P%00%0" + name.length() + name);
        }
    }

    private static Giop.Out head(boolean le, int type) {
        Giop.Out o = new Giop.Out(le);
        // The header is the GIOP magic, version 1.0, the byte-order flag and the message type,
        // followed by a size field written as 0.
        o.b.put("GIOP".getBytes(StandardCharsets.ISO_8859_1)).put(new byte[] {1, 0, (byte) (le ? 1 : 0), (byte) type}).putInt(0);
        return o;
    }

    private static Any[] getEndpoint(org.omg.CORBA.Object manager) throws Exception {
        Request r = manager._request("getEndpoint");
        // Two out arguments, typed string and long, receive the host and the port.
        Any[] out = {r.add_out_arg(), r.add_out_arg()};
        out[0].type(TestSupport.peer().get_primitive_tc(TCKind.tk_string));
        out[1].type(TestSupport.peer().get_primitive_tc(TCKind.tk_long));
        Interior.invoke(r);
        return out;
    }

    private static org.omg.CORBA.Object export(org.omg.CORBA.Object manager, org.omg.CORBA.Object web, int streamId) throws Exception {
        org.omg.CORBA.ORB orb = TestSupport.peer();
        Request r = manager._request("exportWebServerAs");
        r.add_in_arg().insert_Object(web);
        Any ids = orb.create_any();
        org.omg.CORBA.portable.OutputStream out = ids.create_output_stream();
        out.write_ulong(1);
        out.write_string("IDL:test/Web:1.0");
        // The repository id list goes in as a sequence of one string, read into the Any with an
        // unbounded sequence typecode.
        ids.read_value(out.create_input_stream(), orb.create_sequence_tc(0, orb.get_primitive_tc(TCKind.tk_string)));
        r.arguments().add_value("ids", ids, org.omg.CORBA.ARG_IN.value);
        // The streamId picks which outside client's connection the gatekeeper calls back on.
        r.add_in_arg().insert_long(streamId);
        r.set_return_type(orb.get_primitive_tc(TCKind.tk_objref));
        Interior.invoke(r);
        return r.return_value().extract_Object();
    }

    private static void deactivate(org.omg.CORBA.Object manager, org.omg.CORBA.Object web) throws Exception {
        Request r = manager._request("deactivateWebServer");
        r.add_in_arg().insert_Object(web);
        Interior.invoke(r);
    }

    /** A call of the interior client on an exported reference. */
    private static String call(org.omg.CORBA.Object fwd, String s) throws Exception {
        Request r = fwd._request("hello");
        r.add_in_arg().insert_string(s);
        r.set_return_type(TestSupport.peer().get_primitive_tc(TCKind.tk_string));
        Interior.invoke(r);
        return r.return_value().extract_string();
    }

    @Test
    public void endpointGivesStreamIds() throws Exception {
        Any[] endpoint = getEndpoint(manager);
        assertEquals("127.0.0.1", endpoint[0].extract_string());
        // The port equals exterior_callback_port, which Helper reports when
        // exterior_callback_proxy_port is unset or 0.
        assertEquals(Integer.parseInt(props.getProperty("exterior_callback_port")), endpoint[1].extract_long());
        Outside a = new Outside(manager);
        Outside b = new Outside(manager);
        // Each connection takes the next id, so two clients never share one.
        assertTrue(a.id != b.id);
        a.s.close();
        b.s.close();
    }

    @Test
    public void interiorCallsReachTheOutsideClient() throws Exception {
        Outside client = new Outside(manager);
        org.omg.CORBA.Object fwd = export(manager, client.webObject("web2"), client.id);
        Giop.Profile profile = Giop.profile(TestSupport.peer().object_to_string(fwd));
        // The exported reference names the callback ORB at interior_port, not the outside client,
        // so interior calls pass through the gatekeeper.
        assertEquals("127.0.0.1", profile.host);
        assertEquals(Integer.parseInt(props.getProperty("interior_port")), profile.port);
        // Outside answers with "web:" plus the argument, so "one" comes back as "web:one"; the
        // second call checks that the stream stays usable.
        assertEquals("web:one", call(fwd, "one"));
        assertEquals("web:two", call(fwd, "two"));
        client.s.close();
    }

    @Test
    public void deactivateWebServerRemovesTheProxy() throws Exception {
        Outside client = new Outside(manager);
        org.omg.CORBA.Object web = client.webObject("web3");
        org.omg.CORBA.Object fwd = export(manager, web, client.id);
        assertEquals("web:x", call(fwd, "x"));
        // After deactivation the proxy is gone, and either exception shows that the call no longer
        // reaches the client.
        deactivate(manager, web);
        try {
            call(fwd, "y");
            fail();
        } catch (OBJECT_NOT_EXIST | COMM_FAILURE e) {
            // expected
        }
        client.s.close();
    }

    /** The rule ImportGarbageCollector applies to each callback proxy every 10 minutes, on a GateKeeper in this JVM. */
    @Test
    public void sweepRemovesProxiesOfClosedStreams() throws Exception {
        Properties p = callbackProps();
        // A temporary ior_file_name makes the in-JVM gatekeeper write its reference where the test
        // can read it back.
        p.put("ior_file_name", new File(Files.createTempDirectory("gk").toFile(), "gk.ior").getPath());
        // The ORB class property is set only around start and cleared again in finally, so ORBs
        // created later do not pick it up.
        System.setProperty("org.omg.CORBA.ORBClass", "com.valrovio.vbroker.orb.ORB");
        GateKeeper local = new GateKeeper(p);
        try {
            local.start();
            System.clearProperty("org.omg.CORBA.ORBClass");
            // Reflection on the private _mgr field gives the Manager whose callback proxy list the
            // sweep walks.
            Field f = GateKeeper.class.getDeclaredField("_mgr");
            f.setAccessible(true);
            Manager mgr = (Manager) f.get(local);
            org.omg.CORBA.Object ref = TestSupport.peer().string_to_object(
                new String(Files.readAllBytes(new File(p.getProperty("ior_file_name")).toPath())));
            Outside client = new Outside(ref);
            Outside other = new Outside(ref);
            org.omg.CORBA.Object proxy = export(ref, client.webObject("web4"), client.id);
            export(ref, other.webObject("web5"), other.id);
            // Taking element 0 without checking which proxy it is works because both proxies lose
            // their streams below.
            Forwarder fwd = (Forwarder) Collections.list(mgr.callbackProxies()).get(0);
            assertFalse(fwd._non_existent());
            client.s.close();
            other.s.close();
            Giop.Profile at = ForwardingOptionsTest.profile(proxy);
            // These hand-written calls come between closing the streams and the assertTrue below,
            // which expects the proxy to report itself non-existent.
            try (Socket s = new Socket(at.host, at.port)) {
                // the supplied connection stays, so the second call fails as the first does
                ForwardingOptionsTest.assertCommFailure(ForwardingOptionsTest.call(s, at, "hello"));
                ForwardingOptionsTest.assertCommFailure(ForwardingOptionsTest.call(s, at, "hello"));
            }
            assertTrue(fwd._non_existent());
            // the sweep's walk: one pass removes the proxies of both lost clients
            for (Enumeration e = mgr.callbackProxies(); e.hasMoreElements(); ) {
                Forwarder each = (Forwarder) e.nextElement();
                if (each._non_existent()) {
                    mgr.removeCallbackProxy(each);
                }
            }
            // Both proxies went in one pass: the one called above and the one never called, whose
            // stream was closed too.
            assertFalse(mgr.callbackProxies().hasMoreElements());
        } finally {
            System.clearProperty("org.omg.CORBA.ORBClass");
            local.shutdown();
        }
    }

    @Test
    public void disabledCallbacksAreRefused() throws Exception {
        // No enable_callbacks here, so the same properties leave callbacks off.
        Properties p = TestSupport.props("exterior_callback_port", "" + TestSupport.freePort(),
            "interior_port", "" + TestSupport.freePort());
        TestSupport.Run off = TestSupport.startGateKeeper(p);
        try {
            org.omg.CORBA.Object m = off.manager();
            org.omg.CORBA.Object web = TestSupport.peer().string_to_object("corbaloc:iiop:1.0@127.0.0.1:1/web");
            // The index picks one operation per pass, so getEndpoint, exportWebServerAs and
            // deactivateWebServer must each throw NO_PERMISSION on their own.
            for (int i = 0; i < 3; i++) {
                try {
                    if (i == 0) {
                        getEndpoint(m);
                    } else if (i == 1) {
                        export(m, web, 1);
                    } else {
                        deactivate(m, web);
                    }
                    fail();
                } catch (NO_PERMISSION e) {
                    // expected
                }
            }
            for (String port : new String[] {"exterior_callback_port", "interior_port"}) {
                try (Socket s = new Socket("127.0.0.1", Integer.parseInt(p.getProperty(port)))) {
                    // Reaching this line means the port accepted a connection.
                    fail(port + " is open");
                } catch (ConnectException e) {
                    // no Helper, no callback ORB
                }
            }
        } finally {
            off.stop();
        }
    }

    @Test
    public void adminShutdownEndsTheProcessWithCallbacks() throws Exception {
        // This run has an admin object and exposes output and exit status, which the shutdown
        // checks read.
        TestSupport.Run run = TestSupport.startWithAdmin(callbackProps());
        try {
            Outside client = new Outside(run.manager());
            export(run.manager(), client.webObject("web6"), client.id);
            // sent by hand: the peer ORB may lose a reply that the closing of the connection follows at once
            Giop.Profile admin = Giop.profile(TestSupport.peer().object_to_string(TestSupport.admin(run)));
            try (Socket s = new Socket("127.0.0.1", admin.port)) {
                // Request id 1, big-endian, response expected; status 0 means the shutdown call
                // returned normally.
                assertEquals(0, Giop.exchange(s, Giop.request(false, 1, admin.key, "shutdown", true).message()).status);
            }
            // The exit status must be 0 within the wait, and the output becomes the failure
            // message if it is not.
            assertEquals(run.output(), 0, run.waitExit(20));
            assertTrue(run.output().contains("IIOP GateKeeper completed"));
        } finally {
            run.stop();
        }
    }
}
