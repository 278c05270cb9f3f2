/*
 * Single-threaded TCP echo server that binds to a given host and port, then accepts one client at
 * a time. For each client it reads one writeUTF string, sends the same string back and closes that
 * client. Any exception, whether from binding or from a client, leaves the loop and ends the
 * program after the stack trace is printed.
 */
package com.valrovio.vbroker.gatekeeper;

public class TcpConnectionTestServer {
    public static void main(String[] args) {
        try {
            java.net.InetAddress localHost = java.net.InetAddress.getLocalHost();
            // Port 0 binds any free port, and the port actually chosen is printed from
            // getLocalPort.
            int localPort = 0;

            for (int i=0; i<args.length; ++i) {
                if (args[i].equals("-host") && i < args.length-1) {
                    localHost = java.net.InetAddress.getByName(args[++i]);
                } else if (args[i].equals("-port") && i < args.length-1) {
                    localPort = Integer.valueOf(args[++i]).intValue();
                } else {
                    System.out.println("usage:\n  java com.valrovio.vbroker.gatekeeper.TcpConnectionTestServer [-host <host name>] [-port <port number>]");
                    System.exit(i);
                }
            }
            // The backlog of 5 caps how many pending connections are queued while the loop is busy
            // with a client.
            java.net.ServerSocket server = new java.net.ServerSocket(localPort, 5, localHost);

            while (true) {
                System.out.println("\nTest Server is listening at "+server.getInetAddress()+":"+server.getLocalPort()+" ...");
                java.net.Socket client = server.accept();
                System.out.println("Test Server accepted a connection from "+client.getInetAddress()+":"+client.getPort());

                java.io.DataInputStream  is = new java.io.DataInputStream(client.getInputStream());
                java.io.DataOutputStream os = new java.io.DataOutputStream(client.getOutputStream());

                String msg = is.readUTF();
                System.out.println("Test Server received a message : "+msg);
                os.writeUTF(msg);
                System.out.println("Test Server sent a message :     "+msg);
                client.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
