// Stand-in written from its callers (the gatekeeper sources and the other stand-in classes): the
// original ORB runtime cannot be had.
package com.valrovio.vbroker.orb;

import com.valrovio.vbroker.IIOP_1_1.ProfileBody;
import com.valrovio.vbroker.IOP.TaggedProfile;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.omg.CORBA.COMM_FAILURE;

/** Opens TCP connections to the endpoints of IIOP profiles. */
public class SocketConnectionFactory implements ConnectionFactory {
    /** Connects to the profile's host and port, bound locally to localHost:localPort when localHost is not null. */
    public Connection connect(String localHost, int localPort, TaggedProfile profile) {
        ProfileBody body = ProfileBody.decode(profile.profile_data);
        Socket socket = new Socket();
        try {
            if (localHost != null) {
                socket.setReuseAddress(true);
                socket.bind(new InetSocketAddress(localHost, localPort));
            }
            socket.connect(new InetSocketAddress(body.host, body.port & 0xffff));
            socket.setTcpNoDelay(true);
            return new SocketConnection(socket);
        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // nothing more to do
            }
            throw new COMM_FAILURE("Can not connect to " + body.host + ":" + (body.port & 0xffff) + ": " + e);
        }
    }
}
