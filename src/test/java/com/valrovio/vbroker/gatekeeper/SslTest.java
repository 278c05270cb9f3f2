/*
 * Starts GateKeeper processes with TLS settings and talks to them through a JSSE client socket
 * that carries hand-built GIOP messages, so certificates, the client-certificate request and
 * replies can be checked directly. The tls helper trusts only the test CA and records in asked
 * whether the server requested a client certificate. request, send and call build, write and read
 * one GIOP message at a time on that socket. Other tests check the sent chain, TLS on the interior
 * port, and that a missing key or wrong key password stops the start.
 */
package com.valrovio.vbroker.gatekeeper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valrovio.vbroker.GIOP.ReplyHeader;
import com.valrovio.vbroker.GIOP.RequestHeader;
import com.valrovio.vbroker.IIOP_1_1.ProfileBody;
import com.valrovio.vbroker.IOP.IOR;
import com.valrovio.vbroker.IOP.IORHelper;
import com.valrovio.vbroker.IOP.ServiceContext;
import com.valrovio.vbroker.orb.GiopInputStream;
import com.valrovio.vbroker.orb.GiopMessage;
import com.valrovio.vbroker.orb.GiopOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Properties;
import java.util.function.Consumer;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedKeyManager;

import org.junit.Test;
import org.omg.CORBA.ARG_IN;
import org.omg.CORBA.Any;
import org.omg.CORBA.NVList;
import org.omg.CORBA.ServerRequest;
import org.omg.CORBA.TCKind;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/** TLS on the exterior and interior ports, checked with a plain JSSE client carrying GIOP. */
public class SslTest {
    /**
     * JUnit creates a new instance for each test, so it starts false in every test.
     */
    private boolean asked; // set when the server's handshake asks this client for a certificate

    static String file(String name) throws Exception {
        // Turns a class path resource under /ssl into a file path, because the GateKeeper process
        // is given the files by name.
        return new File(SslTest.class.getResource("/ssl/" + name).toURI()).getPath();
    }

    static Certificate cert(String name) throws Exception {
        try (FileInputStream in = new FileInputStream(file(name))) {
            return CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
    }

    static Properties sslProps(String... pairs) throws Exception {
        // Exterior TLS with the plain key; the pairs are put after these, so a later pair replaces
        // a default, e.g. a different ssl_private_key.
        Properties p = TestSupport.props("enable_ssl_on_exterior", "true", "ssl_certificate", file("server.pem"),
            "ssl_private_key", file("server-key.pem"));
        for (int i = 0; i < pairs.length; i += 2) {
            p.put(pairs[i], pairs[i + 1]);
        }
        return p;
    }

    /** A TLS client trusting the test CA; it has no certificate to give. */
    SSLSocket tls(int port) throws Exception {
        // load(null, null) makes an empty in-memory store; holding only the CA, it lets the
        // handshake succeed only for a server chain that leads to that CA.
        KeyStore ts = KeyStore.getInstance("PKCS12");
        ts.load(null, null);
        ts.setCertificateEntry("ca", cert("ca.pem"));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
        tmf.init(ts);
        // A key manager with no keys: chooseClientAlias is asked only when the server sends a
        // certificate request, so it records that and returns null, and the client then sends no
        // certificate.
        KeyManager km = new X509ExtendedKeyManager() {
            public String chooseClientAlias(String[] t, Principal[] i, Socket s) { asked = true; return null; }
            public String[] getClientAliases(String t, Principal[] i) { return null; }
            public String chooseServerAlias(String t, Principal[] i, Socket s) { return null; }
            public String[] getServerAliases(String t, Principal[] i) { return null; }
            public X509Certificate[] getCertificateChain(String a) { return null; }
            public PrivateKey getPrivateKey(String a) { return null; }
        };
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(new KeyManager[] {km}, tmf.getTrustManagers(), null);
        SSLSocket s = (SSLSocket) ctx.getSocketFactory().createSocket("127.0.0.1", port);
        // A 20 second read timeout makes a silent server fail the test instead of hanging it.
        s.setSoTimeout(20000);
        // The handshake is forced here so peer certificates and asked are settled before the
        // socket is returned.
        s.startHandshake();
        return s;
    }

    static byte[] request(byte[] key, String op, Consumer<GiopOutputStream> args) {
        // No service contexts, request id 1 with a response expected and an empty principal; args
        // writes the body after the header and finish completes the message.
        GiopOutputStream out = GiopMessage.newRequest(null,
            new RequestHeader(new ServiceContext[0], 1, true, key, op, new byte[0]), false);
        args.accept(out);
        return GiopMessage.finish(out);
    }

    static GiopMessage send(Socket s, byte[] message) throws Exception {
        s.getOutputStream().write(message);
        s.getOutputStream().flush();
        // Reads exactly one message; every request uses id 1, so calls on a socket must be
        // strictly one after another.
        return GiopMessage.read(null, s.getInputStream(), null);
    }

    /** Calls op on key and returns the reply body; the reply must be NO_EXCEPTION. */
    static GiopInputStream call(Socket s, byte[] key, String op, Consumer<GiopOutputStream> args) throws Exception {
        GiopMessage m = send(s, request(key, op, args));
        // Reply status 0 is NO_EXCEPTION; the message text goes into the failure for diagnosis,
        // and callers read return and out values from the returned buffer.
        assertEquals(m.toString(), 0, ((ReplyHeader) m.operationHeader()).reply_status.value());
        return m.buffer();
    }

    static ProfileBody profile(IOR ior) {
        // Only the first tagged profile is decoded, as an IIOP profile body.
        return ProfileBody.decode(ior.profiles[0].profile_data);
    }

    /** An interior server on the peer ORB: echo(string) returns "echo:" + string. */
    static org.omg.CORBA.Object echoServer() throws Exception {
        org.omg.CORBA.ORB peer = TestSupport.peer();
        POA poa = POAHelper.narrow(peer.resolve_initial_references("RootPOA"));
        poa.the_POAManager().activate();
        return poa.servant_to_reference(new org.omg.PortableServer.DynamicImplementation() {
            public void invoke(ServerRequest r) {
                // One in string argument whose TypeCode is set before arguments() unmarshals into
                // it.
                NVList args = peer.create_list(1);
                Any a = args.add_item("s", ARG_IN.value).value();
                a.type(peer.get_primitive_tc(TCKind.tk_string));
                r.arguments(args);
                Any result = peer.create_any();
                result.insert_string("echo:" + a.extract_string());
                r.set_result(result);
            }

            public String[] _all_interfaces(POA p, byte[] id) {
                return new String[] {"IDL:Echo:1.0"};
            }
        });
    }

    static String failure(Properties p) throws Exception {
        // startGateKeeper throws an AssertionError holding the process log when no IOR line
        // appears, so the returned text is that log; "started" means the GateKeeper came up and
        // was stopped.
        try {
            TestSupport.startGateKeeper(p).stop();
            return "started";
        } catch (AssertionError e) {
            return e.getMessage();
        }
    }

    @Test
    public void exteriorSpeaksTlsWithEncryptedKey() throws Exception {
        TestSupport.Run gk = TestSupport.startGateKeeper(
            sslProps("ssl_private_key", file("server-key-enc.pem"), "ssl_key_password", "secret"));
        try {
            ProfileBody mgr = profile(IORHelper.fromString(gk.ior()));
            String echoIor = TestSupport.peer().object_to_string(echoServer());
            // The profile keeps the port as a Java short, so & 0xffff restores the unsigned value;
            // without it a port above 32767 would be negative.
            try (SSLSocket s = tls(mgr.port & 0xffff)) {
                // Only the leaf certificate arrives, and the server asks for no client
                // certificate.
                assertArrayEquals(new Certificate[] {cert("server.pem")}, s.getSession().getPeerCertificates());
                assertFalse(asked);
                GiopInputStream env = call(s, mgr.object_key, "getEnv", o -> { });
                assertFalse(env.read_string().isEmpty());
                // The importOrbProxyAs body is marshalled by hand: the IOR, a count of 1 and one
                // repository id, then false; the reply's return value is the proxy's IOR.
                ProfileBody fwd = profile(IORHelper.read(call(s, mgr.object_key, "importOrbProxyAs", o -> {
                    IORHelper.write(o, IORHelper.fromString(echoIor));
                    o.write_ulong(1);
                    o.write_string("IDL:Echo:1.0");
                    o.write_boolean(false);
                })));
                // The proxy is served on the same exterior port as the manager.
                assertEquals(mgr.port, fwd.port);
                assertEquals("echo:hi", call(s, fwd.object_key, "echo", o -> o.write_string("hi")).read_string());
            }
            // Plain GIOP on the TLS port: a timeout or reset yields no bytes, and a closed stream
            // yields fewer than four, so the test only requires that no reply starts with the GIOP
            // magic.
            try (Socket plain = new Socket("127.0.0.1", mgr.port & 0xffff)) {
                plain.setSoTimeout(5000);
                plain.getOutputStream().write(request(mgr.object_key, "getEnv", o -> { }));
                byte[] answer;
                try {
                    answer = plain.getInputStream().readNBytes(4);
                } catch (IOException e) {
                    answer = new byte[0];
                }
                assertFalse(new String(answer, "ISO-8859-1").equals("GIOP"));
            }
        } finally {
            gk.stop();
        }
    }

    @Test
    public void certificateChainIsSent() throws Exception {
        TestSupport.Run gk = TestSupport.startGateKeeper(
            sslProps("ssl_certificate", file("server.pem") + ", " + file("ca.der")));
        try (SSLSocket s = tls(profile(IORHelper.fromString(gk.ior())).port & 0xffff)) {
            assertArrayEquals(new Certificate[] {cert("server.pem"), cert("ca.pem")}, s.getSession().getPeerCertificates());
        } finally {
            gk.stop();
        }
    }

    @Test
    public void clientCertificateIsRequested() throws Exception {
        TestSupport.Run gk = TestSupport.startGateKeeper(sslProps("ssl_request_client_certificate", "true"));
        try (SSLSocket s = tls(profile(IORHelper.fromString(gk.ior())).port & 0xffff)) {
            assertTrue(asked);
        } finally {
            gk.stop();
        }
    }

    @Test
    public void interiorSpeaksTls() throws Exception {
        String port = "" + TestSupport.freePort();
        // Exterior TLS off, while callbacks and interior TLS are on, on a port chosen here so the
        // client knows where to connect.
        TestSupport.Run gk = TestSupport.startGateKeeper(sslProps("enable_ssl_on_exterior", "false",
            "enable_callbacks", "true", "enable_ssl_on_interior", "true", "interior_port", port));
        try (SSLSocket s = tls(Integer.parseInt(port))) {
            assertEquals(cert("server.pem"), s.getSession().getPeerCertificates()[0]);
            // no Manager there: any GIOP Reply shows the interior port answers GIOP over TLS
            GiopMessage m = send(s, request(profile(IORHelper.fromString(gk.ior())).object_key, "getEnv", o -> { }));
            // Any reply status counts; only the message type is checked.
            assertEquals(GiopMessage.REPLY, m.header().message_type);
        } finally {
            gk.stop();
        }
    }

    @Test
    public void missingKeyOrWrongPasswordStopsTheStart() throws Exception {
        // A certificate with no key fails with INITIALIZE; an encrypted key with the wrong
        // password fails likewise with its own message.
        String f = failure(TestSupport.props("enable_ssl_on_exterior", "true", "ssl_certificate", file("server.pem")));
        assertTrue(f, f.contains("INITIALIZE") && f.contains("No SSL certificates or key are specified"));
        f = failure(sslProps("ssl_private_key", file("server-key-enc.pem"), "ssl_key_password", "wrong"));
        assertTrue(f, f.contains("INITIALIZE") && f.contains("wrong ssl_key_password"));
    }
}
