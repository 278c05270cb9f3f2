/*
 * Runs a listener thread that hands each outside client a stream id and keeps its connection for
 * later calls back to it. The constructor binds the listener and works out the advertised host and
 * port. setDaemon must come before start, which launches run. getStream looks up a kept connection
 * by id. stop closes the listener, which ends run, and then every stored connection. The stream
 * table is shared by the accepting thread and the callers of getStream and stop.
 */
package com.valrovio.vbroker.gatekeeper;

import com.valrovio.vbroker.orb.GiopConnection;
import com.valrovio.vbroker.orb.ORB;

import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.INITIALIZE;

/**
 * Callback endpoint for outside clients that cannot accept connections. Each client connects to
 * exterior_address:exterior_callback_port and receives its stream id (a 4-byte big-endian int);
 * exportWebServerAs then calls the client back over that connection.
 */
class Helper implements Runnable
{
    private ORB _orb;
    private ServerSocket _server;
    private String _host;
    private int _port;
    private Thread _thread = new Thread(this, "GateKeeper callback helper");
    private Hashtable _streams = new Hashtable();
    private int _nextId = 1;

    public Helper(ORB orb, Properties props)
    {
        _orb = orb;
        try
        {
            String address = props.getProperty("exterior_address");
            // An empty or missing exterior_address binds on all local addresses and advertises the
            // local host name instead.
            InetAddress bindAddr = (address == null || address.equals("")) ? null : InetAddress.getByName(address);
            // Port 0 from exterior_callback_port lets the system pick a free port; 50 is the
            // backlog.
            _server = new ServerSocket(PropertiesHelper.getIntProperty(props, "exterior_callback_port", 0), 50, bindAddr);
            _host = bindAddr == null ? InetAddress.getLocalHost().getHostName() : address;
        }
        catch(Exception e)
        {
            throw new INITIALIZE("Can not open the callback endpoint: " + e);
        }
        String proxyHost = props.getProperty("exterior_proxy_address");
        if(proxyHost != null && !proxyHost.equals(""))
        {
            _host = proxyHost;
        }
        // The advertised port is exterior_callback_proxy_port when set; otherwise the 0 falls back
        // to the bound port, so with both ports unset getPort reports whatever port the system
        // chose.
        _port = PropertiesHelper.getIntProperty(props, "exterior_callback_proxy_port", 0);
        if(_port == 0)
        {
            _port = _server.getLocalPort();
        }
    }

    public void setDaemon(boolean on)
    {
        _thread.setDaemon(on);
    }

    public void start()
    {
        _thread.start();
    }

    public void run()
    {
        try
        {
            while(true)
            {
                Socket s = _server.accept();
                // Ids start at 1 and only grow; an id is used up even when the connection fails
                // below.
                int id = _nextId++;
                try
                {
                    // The id goes out as four big-endian bytes before the socket is handed to
                    // GiopConnection, so the client can read it first.
                    new DataOutputStream(s.getOutputStream()).writeInt(id);
                    _streams.put(new Integer(id), GiopConnection.client(_orb, s));
                }
                catch(Exception e)
                {
                    s.close();
                }
            }
        }
        catch(Exception e)
        {
            // the listener was closed by stop()
        }
    }

    public GiopConnection getStream(int streamId)
    {
        GiopConnection conn = (GiopConnection) _streams.get(new Integer(streamId));
        if(conn == null)
        {
            // An id that was never issued, or one cleared by stop, is rejected with BAD_PARAM.
            throw new BAD_PARAM("Unknown callback stream " + streamId);
        }
        return conn;
    }

    public String getHost()
    {
        return _host;
    }

    public int getPort()
    {
        return _port;
    }

    public void stop()
    {
        try
        {
            _server.close();
        }
        catch(Exception e)
        {
            // Do nothing
        }
        for(Enumeration e = _streams.elements(); e.hasMoreElements(); )
        {
            ((GiopConnection) e.nextElement()).close();
        }
        _streams.clear();
    }
}
