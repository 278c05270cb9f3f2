/*
 * Drives the gatekeeper's exterior port over raw sockets acting as a browser. It checks GET of
 * class-path files, PUT into the working directory with its size and path limits, and the HIOP
 * tunnel carrying GIOP messages in a POST body or hex-encoded in a GET path. One gatekeeper is
 * shared by the whole class. unknownMethodAndDisabledService starts a second one to show that with
 * HTTP disabled the same port still speaks IIOP. send() parses each answer into an Answer, and
 * reply() reads a tunnelled GIOP reply up to its body.
 */
package com.valrovio.vbroker.gatekeeper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The HTTP service and the IIOP-over-HTTP tunnel on the exterior port, a socket as the browser. */
public class HttpServiceTest {
    /**
     * Started once for the whole class with an extra rule mapping .wav to audio/x-wav, and stopped
     * after the last test.
     */
    private static TestSupport.Run gk;
    private static int port;

    @BeforeClass
    public static void start() throws Exception {
        java.util.Properties p = TestSupport.props("http_content_type", ".wav:audio/x-wav");
        port = Integer.parseInt(p.getProperty("exterior_port"));
        gk = TestSupport.startGateKeeper(p);
    }

    @AfterClass
    public static void stop() {
        gk.stop();
    }

    /** An HTTP answer: status line, headers by lower-case name, body of Content-Length bytes. */
    static class Answer {
        String status;
        Map<String, String> headers = new HashMap<>();
        byte[] body;
    }

    private static Socket open(int port) throws Exception {
        Socket s = new Socket("127.0.0.1", port);
        // A 5 second read timeout makes a missing answer fail the test instead of hanging it.
        s.setSoTimeout(5000);
        return s;
    }

    private static String line(InputStream in) throws Exception {
        StringBuilder b = new StringBuilder();
        // Reads one byte at a time up to LF and drops CR; end of stream before the line ends fails
        // the test.
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c == -1) {
                throw new AssertionError("EOF after " + b);
            }
            if (c != '\r') {
                b.append((char) c);
            }
        }
        return b.toString();
    }

    private static Answer send(Socket s, String request, byte[] body) throws Exception {
        s.getOutputStream().write(request.getBytes("ISO-8859-1"));
        s.getOutputStream().write(body);
        InputStream in = s.getInputStream();
        Answer a = new Answer();
        a.status = line(in);
        // Headers are read until the empty line and keyed by lower-case name. The value is
        // everything after the first colon, trimmed.
        for (String l = line(in); !l.isEmpty(); l = line(in)) {
            a.headers.put(l.substring(0, l.indexOf(':')).toLowerCase(), l.substring(l.indexOf(':') + 1).trim());
        }
        // The body length comes from Content-Length, and an answer without one is taken to have no
        // body.
        a.body = in.readNBytes(Integer.parseInt(a.headers.getOrDefault("content-length", "0")));
        return a;
    }

    /**
     * Opens a fresh connection for each single request.
     */
    private static Answer send(String request) throws Exception {
        try (Socket s = open(port)) {
            return send(s, request, new byte[0]);
        }
    }

    @Test
    public void getServesClassPathFiles() throws Exception {
        try (Socket s = open(port)) {
            // Keep-Alive on the first request lets the second reuse the socket. The second omits
            // it, so the server must close afterwards, which the read of -1 checks.
            Answer a = send(s, "GET /http/tone.wav HTTP/1.0\r\nConnection: Keep-Alive\r\n\r\n", new byte[0]);
            assertEquals("HTTP/1.0 200 OK", a.status);
            assertEquals("audio/x-wav", a.headers.get("content-type"));
            // The served bytes must equal the class-path resource of the same path.
            assertArrayEquals(getClass().getResourceAsStream("/http/tone.wav").readAllBytes(), a.body);
            a = send(s, "GET /org/junit/Test.class HTTP/1.0\r\n\r\n", new byte[0]);
            assertEquals("HTTP/1.0 200 OK", a.status);
            // An extension with no configured type is served as text/plain.
            assertEquals("text/plain", a.headers.get("content-type"));
            assertArrayEquals(getClass().getResourceAsStream("/org/junit/Test.class").readAllBytes(), a.body);
            assertEquals(-1, s.getInputStream().read());
        }
        assertEquals("HTTP/1.0 404 Not Found", send("GET /http/none.wav HTTP/1.0\r\n\r\n").status);
        // A path containing .. is refused even though it resolves to an existing file.
        assertEquals("HTTP/1.0 403 Forbidden", send("GET /http/../http/tone.wav HTTP/1.0\r\n\r\n").status);
    }

    @Test
    public void putWritesBelowWorkingDirectory() throws Exception {
        String body = "0123456789".repeat(30000);
        // The 300000-byte body matches the declared Content-Length and must end up byte for byte
        // in the working directory.
        assertEquals("HTTP/1.0 200 OK", send("PUT /put.txt HTTP/1.0\r\nContent-Length: 300000\r\n\r\n" + body).status);
        assertEquals(body, new String(Files.readAllBytes(new File(gk.dir, "put.txt").toPath())));
        // A PUT without Content-Length gets 400 and creates no file.
        assertEquals("HTTP/1.0 400 Bad Request", send("PUT /nolength.txt HTTP/1.0\r\n\r\n").status);
        assertFalse(new File(gk.dir, "nolength.txt").exists());
        // A declared length of 2147483647 is refused with 413 even though only one byte follows.
        assertEquals("HTTP/1.0 413 Request Entity Too Large", send("PUT /huge.txt HTTP/1.0\r\nContent-Length: 2147483647\r\n\r\nx").status);
        File outside = new File(gk.dir.getParentFile(), gk.dir.getName() + ".txt");
        // The request path names a sibling of the working directory by absolute path; it must be
        // refused and nothing written.
        assertEquals("HTTP/1.0 403 Forbidden", send("PUT /" + outside + " HTTP/1.0\r\nContent-Length: 1\r\n\r\nx").status);
        assertFalse(outside.exists());
    }

    /** The GIOP reply in a tunnel answer, read up to its body. */
    private static Giop.In reply(Answer a, int id) {
        assertEquals("HTTP/1.0 200 OK", a.status);
        Giop.In in = new Giop.In(a.body, (a.body[6] & 1) == 1);
        assertEquals(Giop.REPLY, a.body[7]);
        in.b.position(12);
        for (int n = in.ulong(); n > 0; n--) {
            in.ulong();
            in.octets();
        }
        assertEquals(id, in.ulong());
        assertEquals(0, in.ulong());
        return in;
    }

    /**
     * Only the request line and headers are built here; the caller sends the GIOP bytes as the
     * body, and Content-Length equals their length.
     */
    private static String post(byte[] giop, boolean keepAlive) {
        return "POST /HIOP/1.0 HTTP/1.0\r\n" + (keepAlive ? "Connection: Keep-Alive\r\n" : "")
            + "Content-Type: application/x-hiop\r\nContent-Length: " + giop.length + "\r\n\r\n";
    }

    @Test
    public void tunnelCarriesGiopRequests() throws Exception {
        byte[] manager = Giop.profile(gk.ior()).key;
        // A reference obtained through the manager; the tunnel request below goes to the object
        // key read from its stringified IOR.
        org.omg.CORBA.Object fwd = Interior.importOrbProxyAs(gk.manager(), Interior.start(new Interior()), Interior.ECHO);
        byte[] forwarder = Giop.profile(TestSupport.peer().object_to_string(fwd)).key;
        try (Socket s = open(port)) {
            byte[] getEnv = Giop.request(false, 1, manager, "getEnv", true).message();
            Answer a = send(s, post(getEnv, true), getEnv);
            // The server echoes Keep-Alive when the request asked for it.
            assertEquals("Keep-Alive", a.headers.get("connection"));
            Giop.In in = reply(a, 1);
            // The first out string is skipped; the second must appear in the gatekeeper's own
            // output.
            in.string();
            assertTrue(gk.output().contains(in.string()));
            // A little-endian add with 40 and 2 must return 42, sent without Keep-Alive on the
            // same socket.
            byte[] add = Giop.request(true, 2, forwarder, "add", true).ulong(40).ulong(2).message();
            assertEquals(42, reply(send(s, post(add, false), add), 2).ulong());
        }
        // The GET form carries the whole GIOP message in the path as two lower-case hex digits per
        // byte.
        StringBuilder hex = new StringBuilder();
        for (byte b : Giop.request(false, 3, manager, "getEnv", true).message()) {
            hex.append(String.format("%02x", b));
        }
        try (Socket s = open(port)) {
            reply(send(s, "GET /HIOP/1.0/" + hex + " HTTP/1.0\r\n\r\n", new byte[0]), 3);
        }
        // A tunnel POST declaring 2147483647 bytes is refused with 413.
        assertEquals("HTTP/1.0 413 Request Entity Too Large", send(
            "POST /HIOP/1.0 HTTP/1.0\r\nContent-Type: application/x-hiop\r\nContent-Length: 2147483647\r\n\r\n").status);
    }

    @Test
    public void unknownMethodAndDisabledService() throws Exception {
        // A method the service does not handle gets 501.
        assertEquals("HTTP/1.0 501 Not Implemented", send("DELETE /put.txt HTTP/1.0\r\n\r\n").status);
        // A second gatekeeper on its own exterior port with the HTTP service turned off.
        java.util.Properties p = TestSupport.props("disable_http_service", "true");
        TestSupport.Run off = TestSupport.startGateKeeper(p);
        try (Socket s = open(Integer.parseInt(p.getProperty("exterior_port")))) {
            s.getOutputStream().write("GET /http/tone.wav HTTP/1.0\r\n\r\n".getBytes());
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            try {
                // Reads until the server closes, and tolerates a reset caused by closing with the
                // request unread.
                s.getInputStream().transferTo(got);
            } catch (java.net.SocketException e) {
                // reset: closed with the request unread
            }
            assertFalse(got.toString().contains("HTTP/"));
            // The same port must still answer plain GIOP with a normal reply.
            try (Socket iiop = open(s.getPort())) {
                Giop.Message m = Giop.exchange(iiop, Giop.request(false, 1, Giop.profile(off.ior()).key, "getEnv", true).message());
                assertEquals(Giop.REPLY, m.type);
                assertEquals(0, m.status);
            }
        } finally {
            off.stop();
        }
    }
}
