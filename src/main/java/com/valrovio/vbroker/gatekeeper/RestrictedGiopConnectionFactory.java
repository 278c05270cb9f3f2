package com.valrovio.vbroker.gatekeeper;

import com.valrovio.vbroker.IOP.TaggedProfile;
import com.valrovio.vbroker.orb.Connection;
import com.valrovio.vbroker.orb.ConnectionFactory;
import com.valrovio.vbroker.orb.GiopConnection;
import com.valrovio.vbroker.orb.GiopConnectionFactoryImpl;
import com.valrovio.vbroker.orb.ORB;
import com.valrovio.vbroker.orb.SocketConnection;
import com.valrovio.vbroker.orb.SocketConnectionFactory;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.SystemException;

/**
 * RestrictedGiopConnectionFactory restricts forwarding gatekeepers to use 
 * outgoing ports specified by interior_min_forwarding_port and interior_max_forwarding_port
 */

public class RestrictedGiopConnectionFactory extends GiopConnectionFactoryImpl {



    /**
     * Local host address every outgoing connection is bound to.
     */
    protected String _outAddr;
    
    /**
     * Port number to UNUSED_SOCKET or USED_SOCKET. Only ports of the configured range are keys.
     */
    protected Dictionary _outPorts;

    protected String UNUSED_SOCKET = "unused";
    protected String USED_SOCKET = "used";



    public void init(ORB orb, Object[] options) {
    
        super.init(orb, options);



    
        /* Initialize outgoing address and port info */
        int lower = super._orb.getInt("interior_min_forwarding_port");
        int upper = super._orb.getInt("interior_max_forwarding_port");

        /*
         * If no interior address is configured, the outgoing address
         * falls back to the local host name
         */

        String outAddr = super._orb.getString("interior_address");


            try {
                // An unset or empty interior_address makes connections bind to the local host
                // name.
                _outAddr = (outAddr == null || outAddr.equals(""))
                    ? InetAddress.getLocalHost().getHostName()
                    : outAddr; 
                
            } catch (UnknownHostException ue) {
                // The host lookup failure is reported as a CORBA system exception.
                throw new COMM_FAILURE(ue.toString());
            }


            
        
        /*
         * Port numbers are defined as unsigned short, so ensure range 
         */
        int lowerVal = Math.max(0,Math.min(lower,65535));
        int upperVal = Math.max(0,Math.min(upper,65535));
		// If lower exceeds upper, both end up at upper: 5000 and 4000 give the single port 4000.
		lowerVal = Math.min(lowerVal,upperVal);
        upperVal = Math.max(lowerVal,upperVal);
        
        /*
         * If a range was specified (lower < upper),
         * then ensure that the number of available 
         * connections available is at least the number
         * of ports specified (upper-lower+1)
         */
        if (upperVal-lowerVal > 0)
            super._maxConnections = Math.max(super._maxConnections,upperVal-lowerVal+1);

        // Even a single port (lower == upper) yields one entry. With both values clamped to 0 the
        // only entry is port 0.
        _outPorts = new Hashtable(upperVal - lowerVal + 1);
        
        /* Populate the dictionary with ports */
        Integer value;
        // Every port from lowerVal to upperVal inclusive starts out free. 5000..5009 gives 10
        // entries and _maxConnections of at least 10.
        for (int i = lowerVal; i <= upperVal; i++) {
            value = new Integer(i);
            _outPorts.put(value,UNUSED_SOCKET);
        }
        
    }

    public void close(GiopConnection conn) {
        // The release happens under connectionLock, together with the superclass close.
        synchronized (connectionLock) {
            super.close(conn);
            /*
             * Only 'put' port back in queue, if it was part of the
             * configured range
             */
           Integer key = new Integer(((SocketConnection) conn.connection()).getLocalPortNumber());
            // A local port outside the range is one the system chose for the entry 0, so that
            // entry is freed; without an entry 0 nothing is added.
            if (_outPorts.get(key) == null) key = new Integer(0);
            if (_outPorts.get(key) != null)
                _outPorts.put(key,UNUSED_SOCKET);
        }
    }

    protected com.valrovio.vbroker.orb.Connection connect(ConnectionFactory cf, TaggedProfile profile) {
        // Hashtable enumeration order is unspecified, so which free port is chosen is not
        // predictable.
        for (Enumeration e = _outPorts.keys();e.hasMoreElements();) {
            Object key = e.nextElement();
            if (_outPorts.get(key) == UNUSED_SOCKET) {
                /* Mark the socket as 'taken' */
                _outPorts.put(key,USED_SOCKET);
                // The port is marked taken before connecting so the same port is not handed out
                // twice.
                try {
                    return ((SocketConnectionFactory) cf).connect(_outAddr,(Integer)key,profile);
                } catch (SystemException se) {
                    /* Mark the socket as 'free', if the connection request failed */
                    _outPorts.put(key,UNUSED_SOCKET);
                    // A failure restores the port and is passed on; the remaining free ports are
                    // not tried.
                    throw se;
                }
            }
        }
        /* No ports available ! */
        throw new INTERNAL("No ports available");
    }

}
