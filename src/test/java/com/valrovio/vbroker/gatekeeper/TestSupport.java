/*
 * Launches programs as child JVMs, each in a new temporary directory with its merged output in
 * out.log, and returns a Run that tests poll by reading that log. GateKeeper starts first write a
 * properties file into that directory and wait for the line announcing the IOR. After that, the
 * IOR file, the manager reference and, for AdminLauncher runs, the Admin reference are read from
 * the same directory or log. One lazily created peer ORB in the test process is shared by every
 * test as DII client and POA server.
 */
package com.valrovio.vbroker.gatekeeper;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * Starts the programs as their README commands do, each in a process of its own, and gives tests
 * the peer ORB (the served ORB that plays interior server and exterior client).
 */
public class TestSupport {
    /**
     * Passed to every child JVM; the peer ORB of the test process sets a different ORBClass of its
     * own.
     */
    public static final String ORB_CLASS = "-Dorg.omg.CORBA.ORBClass=com.valrovio.vbroker.orb.ORB";

    /** A program started in its own working directory; its output goes to out.log there. */
    public static class Run {
        public final File dir;
        public final Process process;

        Run(File dir, Process process) {
            this.dir = dir;
            this.process = process;
        }

        public String output() {
            try {
                // Before the log file exists, or on any read error, the output is empty.
                return new String(Files.readAllBytes(new File(dir, "out.log").toPath()));
            } catch (Exception e) {
                return "";
            }
        }

        /** Waits until the output holds text; false after the time is up or when the process ended without it. */
        public boolean waitFor(String text, int seconds) throws Exception {
            // Re-reads the whole log every 100 ms; when the process has ended, one last read still
            // counts text written just before exit.
            for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; Thread.sleep(100)) {
                if (output().contains(text)) {
                    return true;
                }
                if (!process.isAlive()) {
                    return output().contains(text);
                }
            }
            return false;
        }

        /** The exit status, or -1 if the process is still running after the given time. */
        public int waitExit(int seconds) throws Exception {
            return process.waitFor(seconds, java.util.concurrent.TimeUnit.SECONDS) ? process.exitValue() : -1;
        }

        /** The IOR the GateKeeper wrote (ior_file_name, relative to its working directory). */
        public String ior() throws Exception {
            // Trimmed because the file may end with a line break.
            return new String(Files.readAllBytes(new File(dir, "gatekeeper.ior").toPath())).trim();
        }

        /** The AliasManager's reference on the peer ORB. */
        public org.omg.CORBA.Object manager() throws Exception {
            return peer().string_to_object(ior());
        }

        public void stop() {
            // Kills the process without a clean shutdown; the working directory and its files stay
            // on disk.
            process.destroyForcibly();
        }
    }

    /** Starts a main class with the ORB class property, in a new directory, with the test class path. */
    public static Run run(String mainClass, String... args) throws Exception {
        // A fresh directory per run keeps concurrent runs from sharing out.log or gatekeeper.ior.
        return runIn(Files.createTempDirectory("gk").toFile(), mainClass, args);
    }

    /**
     * Starts `GateKeeper -props gatekeeper.properties` with the given properties (over the
     * defaults of {@link #props}) and waits until it has written its IOR.
     */
    public static Run startGateKeeper(Properties props) throws Exception {
        return start(GateKeeper.class.getName(), props);
    }

    static Run start(String mainClass, Properties props) throws Exception {
        File dir = Files.createTempDirectory("gk").toFile();
        try (FileWriter w = new FileWriter(new File(dir, "gatekeeper.properties"))) {
            // Properties.store escapes characters such as backslashes and colons in values like
            // file paths.
            props.store(w, null);
        }
        Run run = runIn(dir, mainClass, "-props", "gatekeeper.properties");
        // After 30 seconds without the line, the process is killed and its log goes into the
        // AssertionError, which SslTest.failure reads.
        if (!run.waitFor("IOR is written in", 30)) {
            run.stop();
            throw new AssertionError("GateKeeper did not start:\n" + run.output());
        }
        return run;
    }

    static Run runIn(File dir, String mainClass, String... args) throws Exception {
        // The running JVM's own java binary and class path, so the child sees the same classes as
        // the tests.
        List<String> cmd = new ArrayList<>(Arrays.asList(
            new File(System.getProperty("java.home"), "bin/java").getPath(), ORB_CLASS,
            "-cp", System.getProperty("java.class.path"), mainClass));
        cmd.addAll(Arrays.asList(args));
        // stderr is merged into out.log, so waitFor sees messages written to either stream.
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
            .redirectOutput(new File(dir, "out.log"));
        return new Run(dir, pb.start());
    }

    /** Loopback settings on free ports, callbacks off; the pairs given override them. */
    public static Properties props(String... pairs) throws Exception {
        Properties p = new Properties();
        // No interior_port is set here; tests that must connect to the interior port pass one.
        p.put("log_level", "normal");
        p.put("admin_server_address", "127.0.0.1");
        p.put("admin_server_port", "" + freePort());
        p.put("exterior_address", "127.0.0.1");
        p.put("exterior_port", "" + freePort());
        p.put("interior_address", "127.0.0.1");
        p.put("enable_callbacks", "false");
        // Pairs are read two at a time, so an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) {
            p.put(pairs[i], pairs[i + 1]);
        }
        return p;
    }

    public static int freePort() throws Exception {
        // Port 0 lets the system choose; the socket closes on return, so the port is free but not
        // held.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private static org.omg.CORBA.ORB peer;

    /** The peer ORB of this test process (DII client, DSI/POA server). */
    public static synchronized org.omg.CORBA.ORB peer() throws Exception {
        // Created once per test process under the class lock, bound to loopback.
        if (peer == null) {
            Properties p = new Properties();
            p.put("org.omg.CORBA.ORBClass", "com.sun.corba.ee.impl.orb.ORBImpl");
            p.put("com.sun.corba.ee.ORBInitialHost", "127.0.0.1");
            p.put("com.sun.corba.ee.ORBServerHost", "127.0.0.1");
            peer = org.omg.CORBA.ORB.init(new String[0], p);
        }
        return peer;
    }

    /**
     * Run by {@link #startWithAdmin}: starts a GateKeeper as main does and prints its Admin
     * object's IOR, taken by reflection, since the GateKeeper publishes it nowhere.
     */
    public static class AdminLauncher {
        public static void main(String[] args) throws Exception {
            // args[1] is the properties file name, since start passes "-props" followed by that
            // name.
            GateKeeper gk = new GateKeeper(args[1]);
            gk.start();
            // Reads the private _admin and _orb fields by reflection.
            Field admin = GateKeeper.class.getDeclaredField("_admin");
            Field orb = GateKeeper.class.getDeclaredField("_orb");
            admin.setAccessible(true);
            orb.setAccessible(true);
            System.out.println("ADMIN " + ((org.omg.CORBA.ORB) orb.get(gk)).object_to_string((org.omg.CORBA.Object) admin.get(gk)));
            gk.ready();
            System.out.println(GateKeeper._me + " completed");
        }
    }

    /** A GateKeeper started by {@link AdminLauncher}; {@link #admin} reads its Admin reference. */
    public static Run startWithAdmin(Properties props) throws Exception {
        return start(AdminLauncher.class.getName(), props);
    }

    public static org.omg.CORBA.Object admin(Run run) throws Exception {
        run.waitFor("ADMIN ", 10);
        String out = run.output();
        // 6 is the length of "ADMIN "; the reference runs to the next line break and is trimmed to
        // drop a trailing carriage return.
        int i = out.indexOf("ADMIN ") + 6;
        return peer().string_to_object(out.substring(i, out.indexOf('\n', i)).trim());
    }
}
