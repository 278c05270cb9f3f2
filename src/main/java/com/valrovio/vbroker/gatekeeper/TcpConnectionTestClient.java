/*
 * Command-line TCP client that connects to a given host and port, sends one string with writeUTF,
 * waits for one string back with readUTF, prints both and closes the socket. A missing remote host
 * or port, an unknown option, or an option with no value after it prints the usage text and exits
 * with status 1.
 */
package com.valrovio.vbroker.gatekeeper;

public class TcpConnectionTestClient {
    public static void main(String args[]) {
        try {
            java.net.InetAddress remoteHost = null;
            // -1 marks the remote port as not given, and the check after the loop relies on it.
            int remotePort = -1;
            java.net.InetAddress localHost = java.net.InetAddress.getLocalHost();
            // Port 0 lets the system choose any free local port for the socket.
            int localPort = 0;
            String message = "test";

            for (int i=0;i<args.length;++i) {
                // Each option needs a following argument, and the i < args.length-1 test sends a
                // trailing option to usage instead of reading past the end.
                if (args[i].equals("-remoteHost") && i < args.length-1) {
                    remoteHost = java.net.InetAddress.getByName(args[++i]);
                } else if (args[i].equals("-localHost") && i < args.length-1) {
                    localHost = java.net.InetAddress.getByName(args[++i]);
                } else if (args[i].equals("-remotePort") && i < args.length-1) {
                    remotePort = Integer.valueOf(args[++i]).intValue();
                } else if (args[i].equals("-localPort") && i < args.length-1) {
                    // A non-numeric port makes Integer.valueOf throw NumberFormatException, which
                    // the outer catch prints.
                    localPort = Integer.valueOf(args[++i]).intValue();
                } else if (args[i].equals("-message") && i < args.length-1) {
                    message = args[++i];
                } else {
                    usage();
                }
            }
            if (remoteHost==null || remotePort==-1) {
                System.out.println("You must specify both remote host and port number.");
                usage();
            }
            java.net.Socket socket = new java.net.Socket(remoteHost, remotePort, localHost, localPort);
            System.out.println("Test Client connected\n  to   "+socket.getInetAddress()+":"+socket.getPort()+"\n  from "+socket.getLocalAddress()+":"+socket.getLocalPort());

            java.io.DataOutputStream os = new java.io.DataOutputStream(socket.getOutputStream());
            java.io.DataInputStream  is = new java.io.DataInputStream(socket.getInputStream());

            os.writeUTF(message);
            System.out.println("Client sent the message:     "+message);
            // readUTF blocks until the peer sends a complete length-prefixed string; if the
            // connection closes first, the outer catch prints the exception.
            message = is.readUTF();
            System.out.println("Client received the message: "+message);
            socket.close();
            System.out.println("Client closed the connection");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void usage() {
        System.out.println("usage:\n  java com.valrovio.vbroker.gatekeeper.TcpConnectionTestClient [-options]\n     where options include:\n       -remoteHost <IP address>  mandatory option\n       -remotePort <port number> mandatory option\n       -localHost  <IP address>\n       -localPort  <port number>\n       -message    <message string>\n");
        System.exit(1);
    }
}
