/*
 * Runs TcpConnectionTestServer and TcpConnectionTestClient as separate processes through
 * TestSupport.run and judges them by their log output and exit codes. Two clients in turn must
 * each get their message back from one server, and a client missing -remotePort must exit with
 * status 1 after printing its usage.
 */
package com.valrovio.vbroker.gatekeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TcpConnectionTest {
    @Test
    public void serverEchoesEachClientMessage() throws Exception {
        String port = "" + TestSupport.freePort();
        TestSupport.Run server = TestSupport.run(TcpConnectionTestServer.class.getName(), "-host", "127.0.0.1", "-port", port);
        try {
            assertTrue(server.waitFor("Test Server is listening", 20));
            // Two clients one after another show that the server keeps accepting after the first
            // connection ends.
            for (int i = 0; i < 2; i++) {
                TestSupport.Run client = TestSupport.run(TcpConnectionTestClient.class.getName(),
                    "-remoteHost", "127.0.0.1", "-remotePort", port, "-localHost", "127.0.0.1", "-message", "hello");
                // waitExit gives -1 for a client still running after 20 seconds, so a hung client
                // fails here.
                assertEquals(0, client.waitExit(20));
                assertTrue(client.output(), client.output().contains("Client received the message: hello"));
            }
        } finally {
            server.stop();
        }
    }

    @Test
    public void clientWithoutRemotePortPrintsUsage() throws Exception {
        TestSupport.Run client = TestSupport.run(TcpConnectionTestClient.class.getName(), "-remoteHost", "127.0.0.1");
        assertEquals(1, client.waitExit(20));
        assertTrue(client.output().contains("usage:"));
    }
}
