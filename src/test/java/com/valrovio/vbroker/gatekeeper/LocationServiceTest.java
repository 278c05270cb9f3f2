/*
 * Starts a transient naming server in its own process, binds an Interior servant under Echo.obj,
 * then starts a GateKeeper whose NameService initial reference points at that server and calls the
 * manager's locate over DII. The naming run, the GateKeeper run, the corbaloc string and the bound
 * target are set once in start and shared by all tests. Tests that need other settings start and
 * stop a GateKeeper of their own. Each case checks either the located reference or the exact
 * SystemException class the lookup raises.
 */
package com.valrovio.vbroker.gatekeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.Request;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TCKind;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;

/**
 * AliasManager.locate finds interior objects in the naming server (the served one, started
 * as the README says) that the GateKeeper's ORBInitRef.NameService names.
 */
public class LocationServiceTest {
    private static final String NAME = "Echo.obj";
    private static TestSupport.Run names;
    private static TestSupport.Run gk;
    private static String nameService;
    private static org.omg.CORBA.Object target;

    @BeforeClass
    public static void start() throws Exception {
        // The port is only probed free, not held, until the naming server binds it.
        int port = TestSupport.freePort();
        names = TestSupport.run("com.sun.corba.ee.impl.naming.cosnaming.TransientNameServer",
            "-ORBInitialPort", "" + port, "-ORBServerHost", "127.0.0.1");
        // If the naming server fails to start, its process is stopped and its log is put into the
        // assertion message.
        if (!names.waitFor("Ready.", 30)) {
            names.stop();
            throw new AssertionError("naming server did not start:\n" + names.output());
        }
        // The same loopback corbaloc string serves for binding here and as the GateKeeper's
        // ORBInitRef.NameService.
        nameService = "corbaloc::127.0.0.1:" + port + "/NameService";
        target = Interior.start(new Interior());
        NamingContextExt root = NamingContextExtHelper.narrow(TestSupport.peer().string_to_object(nameService));
        // rebind rather than bind, so an existing binding of the name does not raise AlreadyBound.
        root.rebind(root.to_name(NAME), target);
        gk = TestSupport.startGateKeeper(TestSupport.props("log_level", "debug", "ORBInitRef.NameService", nameService));
    }

    @AfterClass
    public static void stop() {
        // gk stays null if start failed before the GateKeeper came up.
        if (gk != null) {
            gk.stop();
        }
        names.stop();
    }

    /** AliasManager.locate(repId, name, host, false). */
    private static org.omg.CORBA.Object locate(org.omg.CORBA.Object manager, String repId, String name, String host)
            throws Exception {
        // Four in arguments in IDL order, repId, name, host, then false; Interior.invoke throws
        // whatever the environment holds.
        ORB orb = TestSupport.peer();
        Request r = manager._request("locate");
        r.add_in_arg().insert_string(repId);
        r.add_in_arg().insert_string(name);
        r.add_in_arg().insert_string(host);
        r.add_in_arg().insert_boolean(false);
        r.set_return_type(orb.get_primitive_tc(TCKind.tk_objref));
        Interior.invoke(r);
        return r.return_value().extract_Object();
    }

    private static void locateFails(Class<? extends SystemException> expected, org.omg.CORBA.Object manager,
            String repId, String name, String host) throws Exception {
        // fail() throws an AssertionError, which the catch does not take, so a locate that
        // succeeds fails the test; the exact class is compared, so a subclass would not match.
        try {
            locate(manager, repId, name, host);
            fail("located " + repId + " " + name + " on '" + host + "'");
        } catch (SystemException e) {
            assertEquals(name + " on '" + host + "'", expected, e.getClass());
        }
    }

    @Test
    public void locatesBoundInteriorObject() throws Exception {
        ORB orb = TestSupport.peer();
        // An empty host; the found reference must stringify the same as the bound target.
        // Importing it and echoing "outside" gives "echo:outside/7", 7 being the input's length.
        org.omg.CORBA.Object found = locate(gk.manager(), Interior.ECHO, NAME, "");
        assertEquals(orb.object_to_string(target), orb.object_to_string(found));
        org.omg.CORBA.Object fwd = Interior.importOrbProxyAs(gk.manager(), found, Interior.ECHO);
        assertEquals("echo:outside/7", Interior.echo(fwd, "outside"));
    }

    @Test
    public void unboundNameWrongTypeOrHostLocateNothing() throws Exception {
        org.omg.CORBA.Object manager = gk.manager();
        // An unbound name or an unknown repository id gives NO_IMPLEMENT, an unresolvable host
        // gives BAD_PARAM plus a log line, and another loopback address that resolves gives
        // NO_IMPLEMENT.
        locateFails(NO_IMPLEMENT.class, manager, Interior.ECHO, "Unbound.obj", "");
        locateFails(NO_IMPLEMENT.class, manager, "IDL:test/Other:1.0", NAME, "");
        locateFails(BAD_PARAM.class, manager, Interior.ECHO, NAME, "no-such-host.invalid");
        assertTrue(gk.waitFor("Unknown hostname : no-such-host.invalid", 5));
        locateFails(NO_IMPLEMENT.class, manager, Interior.ECHO, NAME, "127.0.0.2");
    }

    @Test
    public void disabledLocationServiceDenies() throws Exception {
        // A separate GateKeeper with the location service disabled; finally stops it even when the
        // assertion fails.
        TestSupport.Run off = TestSupport.startGateKeeper(
            TestSupport.props("ORBInitRef.NameService", nameService, "disable_location_service", "true"));
        try {
            locateFails(NO_PERMISSION.class, off.manager(), Interior.ECHO, NAME, "");
        } finally {
            off.stop();
        }
    }

    @Test
    public void withoutNameServiceLocatesNothingAndKeepsServing() throws Exception {
        // With no NameService reference, locate gives NO_IMPLEMENT while proxying still works:
        // "still" has 5 characters, giving "/5".
        TestSupport.Run plain = TestSupport.startGateKeeper(TestSupport.props());
        try {
            locateFails(NO_IMPLEMENT.class, plain.manager(), Interior.ECHO, NAME, "");
            org.omg.CORBA.Object fwd = Interior.importOrbProxyAs(plain.manager(), target, Interior.ECHO);
            assertEquals("echo:still/5", Interior.echo(fwd, "still"));
        } finally {
            plain.stop();
        }
    }
}
