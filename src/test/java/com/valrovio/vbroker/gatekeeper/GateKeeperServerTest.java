/*
 * Runs the gatekeeper as a separate process and checks it from outside. The tests read the console
 * or log output, decode the IOR it writes with Giop, and call the published manager through the
 * ORB's dynamic invocation. They also send raw GIOP bytes over a socket to check reply statuses
 * and byte-order handling. Every test that starts a process stops it in a finally block, so a
 * failed assertion does not leave a gatekeeper holding the port.
 */
package com.valrovio.vbroker.gatekeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;
import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.Request;
import org.omg.CORBA.TCKind;

/** The GateKeeper starts on the stand-in ORB, publishes its AliasManager, answers getEnv and stops on Admin.shutdown. */
public class GateKeeperServerTest {
    /**
     * The repository id expected as the type id of the IOR the gatekeeper publishes.
     */
    static final String MANAGER = "IDL:valrovio.com/gatekeeper/AliasManager:1.0";

    @Test
    public void startWritesIorWithExteriorAddress() throws Exception {
        Properties p = TestSupport.props();
        TestSupport.Run gk = TestSupport.startGateKeeper(p);
        try {
            assertTrue(gk.output(), gk.output().contains("IIOP GateKeeper started"));
            assertTrue(gk.output().contains("IOR is written in " + new File(gk.dir, "gatekeeper.ior").getAbsolutePath()));
            // The IOR is decoded by hand, so the host and port checked are exactly what an outside
            // client would dial.
            Giop.Profile profile = Giop.profile(gk.ior());
            assertEquals(MANAGER, profile.typeId);
            assertEquals("127.0.0.1", profile.host);
            // With no proxy configured, the published port is the configured exterior_port.
            assertEquals(Integer.parseInt(p.getProperty("exterior_port")), profile.port);
        } finally {
            gk.stop();
        }
    }

    @Test
    public void iorNamesProxyAddressAndLogGoesToLogFile() throws Exception {
        // The proxy address and port must replace the exterior address in the IOR. log_file and
        // ior_file_name are relative names, so they land in the process's working directory.
        Properties p = TestSupport.props("exterior_proxy_address", "gatekeeper.example", "exterior_proxy_port", "18000",
            "log_file", "gk.log", "ior_file_name", "gk.ior");
        File dir = Files.createTempDirectory("gk").toFile();
        // The properties go to a file in that directory so the process picks them up through
        // -props.
        try (FileWriter w = new FileWriter(new File(dir, "gatekeeper.properties"))) {
            p.store(w, null);
        }
        TestSupport.Run gk = TestSupport.runIn(dir, GateKeeper.class.getName(), "-props", "gatekeeper.properties");
        try {
            File log = new File(dir, "gk.log");
            // Polls up to 300 times at 100 ms, about 30 seconds, because startup is asynchronous
            // and the log file may not exist yet when polling begins.
            for (int i = 0; i < 300 && !(log.exists() && new String(Files.readAllBytes(log.toPath())).contains("IOR is written in")); i++) {
                Thread.sleep(100);
            }
            assertTrue(new String(Files.readAllBytes(log.toPath())).contains("IIOP GateKeeper started"));
            // With log_file set, the startup lines go only to the log and never to the console.
            assertFalse(gk.output().contains("IOR is written in"));
            // trim drops any trailing line break from the file before the hex text is decoded.
            Giop.Profile profile = Giop.profile(new String(Files.readAllBytes(new File(dir, "gk.ior").toPath())).trim());
            assertEquals("gatekeeper.example", profile.host);
            assertEquals(18000, profile.port);
        } finally {
            gk.stop();
        }
    }

    @Test
    public void badArgumentsExitWithMessage() throws Exception {
        TestSupport.Run bad = TestSupport.run(GateKeeper.class.getName(), "-bogus");
        // An unknown flag makes the process print the usage line and exit with status 1 within 20
        // seconds.
        assertEquals(1, bad.waitExit(20));
        assertTrue(bad.output().contains("usage: GateKeeper [-props <property file name>]"));
        // The property file name is resolved against the working directory; a missing file also
        // exits with 1.
        TestSupport.Run missing = TestSupport.run(GateKeeper.class.getName(), "-props", "missing.properties");
        assertEquals(1, missing.waitExit(20));
        assertTrue(missing.output().contains("Can not find property file: missing.properties"));
    }

    @Test
    public void getEnvNamesJavaAndPlatform() throws Exception {
        TestSupport.Run gk = TestSupport.startGateKeeper(TestSupport.props());
        try {
            // getEnv returns three out strings. Each out Any must be typed as tk_string before the
            // call so the reply can be unmarshalled into it.
            Request r = gk.manager()._request("getEnv");
            Any[] out = new Any[3];
            for (int i = 0; i < 3; i++) {
                out[i] = r.add_out_arg();
                out[i].type(TestSupport.peer().get_primitive_tc(TCKind.tk_string));
            }
            Interior.invoke(r);
            // The first string only has to be non-empty; the second must carry the Java version
            // and the third the OS name.
            assertFalse(out[0].extract_string().isEmpty());
            assertTrue(out[1].extract_string().contains(System.getProperty("java.version")));
            assertTrue(out[2].extract_string().contains(System.getProperty("os.name")));
        } finally {
            gk.stop();
        }
    }

    @Test
    public void unknownOperationAndUnknownKey() throws Exception {
        TestSupport.Run gk = TestSupport.startGateKeeper(TestSupport.props());
        try {
            try {
                // An operation the manager does not implement must raise BAD_OPERATION on a known
                // object.
                Interior.invoke(gk.manager()._request("noSuchOperation"));
                fail();
            } catch (BAD_OPERATION e) {
                // expected
            }
            Giop.Profile profile = Giop.profile(gk.ior());
            // Uses the real port but a different object key, so the connection succeeds while the
            // object lookup fails with OBJECT_NOT_EXIST.
            org.omg.CORBA.Object unknown =
                TestSupport.peer().string_to_object("corbaloc:iiop:1.0@127.0.0.1:" + profile.port + "/NoSuchObject");
            try {
                Interior.invoke(unknown._request("getEnv"));
                fail();
            } catch (OBJECT_NOT_EXIST e) {
                // expected
            }
        } finally {
            gk.stop();
        }
    }

    @Test
    public void adminShutdownEndsTheProcess() throws Exception {
        TestSupport.Run gk = TestSupport.startWithAdmin(TestSupport.props());
        try {
            Interior.invoke(TestSupport.admin(gk)._request("shutdown"));
            // Success means the process logs its completion line and then exits with status 0,
            // each within 20 seconds.
            assertTrue(gk.output(), gk.waitFor("IIOP GateKeeper completed", 20));
            assertEquals(0, gk.waitExit(20));
        } finally {
            gk.stop();
        }
    }

    /** getEnv sent by hand in either byte order is answered in that byte order. */
    @Test
    public void cdrInBothByteOrders() throws Exception {
        TestSupport.Run gk = TestSupport.startGateKeeper(TestSupport.props());
        Giop.Profile profile = Giop.profile(gk.ior());
        try (Socket s = new Socket("127.0.0.1", profile.port)) {
            // Both byte orders go over one socket, so the server has to decode each message by its
            // own flag rather than by the connection.
            for (boolean le : new boolean[] {false, true}) {
                // Request id 7 must be echoed in the reply, and status 0 means the call returned
                // normally.
                Giop.Message reply = Giop.exchange(s, Giop.request(le, 7, profile.key, "getEnv", true).message());
                assertEquals(Giop.REPLY, reply.type);
                assertEquals(le, reply.littleEndian);
                assertEquals(7, reply.id);
                assertEquals(0, reply.status);
                // The three out strings are read in order from the reply body.
                assertFalse(reply.in.string().isEmpty());
                assertTrue(reply.in.string().contains(System.getProperty("java.version")));
                assertTrue(reply.in.string().contains(System.getProperty("os.name")));
            }
        } finally {
            gk.stop();
        }
    }

    /** LocateReply statuses, SYSTEM_EXCEPTION replies, no reply to a oneway request. */
    @Test
    public void replyStatuses() throws Exception {
        TestSupport.Run gk = TestSupport.startGateKeeper(TestSupport.props());
        Giop.Profile profile = Giop.profile(gk.ior());
        try (Socket s = new Socket("127.0.0.1", profile.port)) {
            // A little-endian LocateRequest for the published key is answered with status 1.
            Giop.Message here = Giop.exchange(s, Giop.locateRequest(true, 1, profile.key).message());
            assertEquals(Giop.LOCATE_REPLY, here.type);
            assertEquals(1, here.status); // OBJECT_HERE
            // A big-endian LocateRequest for an unknown key is answered with status 0.
            Giop.Message unknown = Giop.exchange(s, Giop.locateRequest(false, 2, "nothing".getBytes()).message());
            assertEquals(0, unknown.status); // UNKNOWN_OBJECT

            Giop.Message noObject = Giop.exchange(s, Giop.request(false, 3, "nothing".getBytes(), "getEnv", true).message());
            assertEquals(2, noObject.status); // SYSTEM_EXCEPTION
            // A system exception body begins with the exception's repository id string.
            assertEquals("IDL:omg.org/CORBA/OBJECT_NOT_EXIST:1.0", noObject.in.string());

            // The oneway request is written without reading anything back. A reply to it would
            // carry id 4 and be read in place of the next reply, which the id 5 check would catch.
            s.getOutputStream().write(Giop.request(true, 4, profile.key, "getEnv", false).message()); // oneway: no reply
            Giop.Message badOp = Giop.exchange(s, Giop.request(true, 5, profile.key, "noSuchOperation", true).message());
            assertEquals(5, badOp.id);
            assertEquals(2, badOp.status);
            assertEquals("IDL:omg.org/CORBA/BAD_OPERATION:1.0", badOp.in.string());
            // The minor code is skipped unchecked; the completion status that follows must be 1.
            badOp.in.ulong(); // minor
            assertEquals(1, badOp.in.ulong()); // COMPLETED_NO
        } finally {
            gk.stop();
        }
    }
}
