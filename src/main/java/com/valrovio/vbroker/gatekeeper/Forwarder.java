package com.valrovio.vbroker.gatekeeper;

import com.inprise.vbroker.CORBA.portable.Skeleton;
import com.valrovio.vbroker.GIOP.ReplyHeader;
import com.valrovio.vbroker.GIOP.RequestHeader;
import com.valrovio.vbroker.GIOP.RequestHeaderHolder;
import com.valrovio.vbroker.IOP.IOR;
import com.valrovio.vbroker.IOP.IORHolder;
import com.valrovio.vbroker.IOP.ServiceContext;
import com.valrovio.vbroker.interceptor.BindInterceptor;
import com.valrovio.vbroker.interceptor.ClientInterceptor;
import com.valrovio.vbroker.interceptor.Closure;
import com.valrovio.vbroker.interceptor.UserException;
import com.valrovio.vbroker.orb.GarbageCollector;
import com.valrovio.vbroker.orb.GiopConnection;
import com.valrovio.vbroker.orb.GiopConnectionFactory;
import com.valrovio.vbroker.orb.GiopInputStream;
import com.valrovio.vbroker.orb.GiopMessage;
import com.valrovio.vbroker.orb.GiopOutputStream;
import com.valrovio.vbroker.orb.GiopProtocol;
import com.valrovio.vbroker.orb.ORB;
import com.valrovio.vbroker.orb.SE;
import com.valrovio.vbroker.orb.SocketConnection;

import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.OutputStream;

//
//      Forwarder --  a class emulating shared behaviour of
//      client- and server-side proxy objects.
//      Forwarder does not specialise on the type of proxy-ed
//      object.
//
final class Forwarder extends Skeleton
    implements MessageObject, GarbageCollector.Collectable {
    
    Forwarder(ORB orb, org.omg.CORBA.Object target, String id[], String name, int debugLevel) {
    	super(name);
	_orb = orb;
	_target = target;
	// _forward_ior starts as the target's own IOR and later follows location forwards.
	_ior = _orb.getDelegate(_target).ior(_target);
  	_forward_ior = _ior; 
	__ids = id;
	_protocol = (GiopProtocol) _orb.protocolManager().getProtocol(_ior);
	_factory = _protocol == null ? null : _protocol.giopConnectionFactory();
	_bindInterceptor = _orb.bindInterceptor();
	_clientInterceptor = _orb.clientInterceptorFactory().create(_target);
        _debugLevel = debugLevel;

	// Checked only after the fields are set, so a forwarder with no GIOP protocol for its IOR is
	// never usable.
	if(_protocol == null) {
            if(_debugLevel > 0)warning ("Invalid target object");
	    throw new org.omg.CORBA.INV_OBJREF(
		"Invalid IOR: " +_ior);
	}
    }
    
    Forwarder(ORB orb, org.omg.CORBA.Object target, String id[], String name, 
	boolean clone, int debugLevel) {
        this(orb, target, id, name, debugLevel);
	_clone = clone;
    }
    
    /**
     * A supplied connection marks it as set: bind() then skips the bind interceptors and padding,
     * and locate() neither reconnects nor retries.
     */
    Forwarder(ORB orb, org.omg.CORBA.Object target, String id[], String name, 
	GiopConnection con, int debugLevel) {
    	this(orb, target, id, name, debugLevel);
	_connection = con;
	_connectionSet = true;
    }

    void bind() {
	
	IORHolder holder = new IORHolder(_ior);
	Closure closure = new Closure();
	boolean resolveAgain = false;

        org.omg.CORBA.Object target = null;

	if(_debugLevel > 2) {
	    _orb.println("Forwarder." +(_firstTime ? "":"re")
		+"bind: connection is" 
		+(_connectionSet ? "" :"not") +" set");
	}
	if(!_connectionSet) {
	    _orb.getDelegate(_target).bind_options(_target, 
		new org.omg.CORBA.BindOptions(false, true));
	    // The first bind goes to bind() and later ones to rebind(); a true result means the
	    // interceptor put a new IOR in the holder.
	    resolveAgain = 
		(_firstTime 
		    ? _bindInterceptor.bind(holder, _target, closure)
		    : _bindInterceptor.rebind(holder, _target, closure));
	    if(resolveAgain) {
		_ior = holder.value;
		_forward_ior = _ior;
	    } 
	}

	// With proxying on, the first pass fails on purpose so the bind-failure interceptors can
	// supply another IOR; if none does, the failure propagates.
	boolean forwardMode = (_orb.proxy() 
	    | _orb.getBoolean("ORBalwaysProxy")) 
		&& !_connectionSet 
		&& !(_target instanceof AliasManager);	
	   
	//    bind (locate) sub-loop
	do {
	    resolveAgain = false;

	    try {
		if(forwardMode) {
		    forwardMode = false;
		    throw new org.omg.CORBA.COMM_FAILURE("Proxying is enabled");
		}
		locate(); 	
	    }

	    //
	    //     We will go though the failure interceptors for
	    //      this bind operation
	    //
	    catch(org.omg.CORBA.SystemException ex) {                              
		if(_debugLevel > 2) {
		    _orb.println("Forwarder." +(_firstTime ? "":"re") +
			    "bind failed: " +ex);
		}
		
		//    Shall forward bind failure to the interceptors
		if(!_connectionSet) {
		    //     Source selection for the interceptor
		    target = _target;               
		    // A true result from the failure interceptor retries the locate with its IOR;
		    // otherwise the original exception leaves bind().
		    resolveAgain = (_firstTime 
			? _bindInterceptor.bind_failed(holder,
			    target, closure)
			: _bindInterceptor.rebind_failed(holder,
			    target, closure));
		    if(resolveAgain) {
			_ior = holder.value;
			_forward_ior = _ior;
		    } 
		}
		if(!resolveAgain) {
		    throw ex; // propagate
		}
	    }  
	}
	while(resolveAgain); // now lets notify interceptor
                             // of this bind's success 
	if(_debugLevel > 2) {
            _orb.println("Forwarder." +(_firstTime ? "":"re")
                + "bind succeeded: " +_forward_ior);

        }
	if(!_connectionSet) {   

   	    //    Target selection for the interceptor in 
	    //    case of a succeed bind
            target = _target;                     
            if(_firstTime) _bindInterceptor.bind_succeeded(_ior, target, closure);
            else _bindInterceptor.rebind_succeeded(_ior, target, closure);
	}

	// Cleared only after a successful bind, so a failed first bind keeps calling bind() rather
	// than rebind() on the interceptors.
	if(_firstTime) _firstTime = false;

	//
	//      Make the lengths of ObjectId and KeyId
	//      conform to the server side rules.
	//      Here only the length is affected.
	//

	if(!_connectionSet) {
	    int keyId;
	    int objId;

	    com.valrovio.vbroker.orb.SkeletonDelegate del 
		= (com.valrovio.vbroker.orb.SkeletonDelegate) _get_delegate();
	    //   see whether padding is needed

	    com.valrovio.vbroker.orb.ObjectId ooid  
		= del.object_id(this);
	    com.valrovio.vbroker.orb.ObjectId okeyId 
		= del.key_id(this);
	    // Example: a 37-byte object key gives pad 5; a 32-byte ObjectId gives 0, so its length is
	    // set to 37.
	    int pad = _object_key.length % 16;

	    objId = ooid.length(); keyId= okeyId.length();	
	    if(objId % 16  != pad) { //  Invalidate the cache and reset length
		ooid.proxyLength(_object_key.length);
		del.ior(this, null);
		if(_debugLevel > 2) {
		    _orb.println("Forward: ObjectId has been padded from "
			+objId +" to " +ooid.length());
		}
	    }
	    if(keyId % 16  != pad) {
		okeyId.proxyLength(_object_key.length);
		del.ior(this, null);
		if(_debugLevel > 2) {
		    _orb.println("Forward: KeyId has been padded from "
			+keyId +" to " +okeyId.length());
		}
	    }
        }

	//  Give this forwarder a connection of its own
	//  when cloning was requested.
	if(_clone) _connection = (GiopConnection) _connection.clone();

	//   We shall set _xxxHost, _xxxPort to 
	//   yield correct values at tracing, the "unknown"
	//   defaults stay for all parameters otherwise.

	try {
            // A non-IIOP protocol or a connection without a peer profile fails a cast or a lookup
            // here, and the defaults stay.
            SocketConnection scon =
                (SocketConnection) _connection.connection();
	    _localHost = scon.getLocalHostName();
	    _localPort = String.valueOf(scon.getLocalPortNumber());

            com.valrovio.vbroker.IOP.TaggedProfile profile 
	        = scon.getPeerProfile();

            com.valrovio.vbroker.IIOP_1_1.ProfileBody body 
	        = ((com.valrovio.vbroker.orb.IiopProtocol)_protocol)
                    .profileBody(profile);	

       	    _remoteHost = body.host;
	    _remotePort = 
		String.valueOf(((com.valrovio.vbroker.orb.IiopProtocol)_protocol).
		    port(body));

        } catch (Exception e) {
	     //      default values will fill in the gaps & null pointers.
        }    
    }
    
    //  Locates the target through the profiles of the forward IOR;
    //  a location forward starts over with the first profile, and a
    //  failed connect or locate moves on to the next one.
    void locate() {
        if(_debugLevel > 2) {
            _orb.println("Forward: trying to locate the following object: ");
            _orb.println(_orb.protocolManager().prettyPrint(_forward_ior));
       	}
	while(true) {
	    for(int i=0; ; i++) {
		// Running out of profiles ends the search; each attempt starts over at the first profile
		// of the current forward IOR.
		if(i >= _forward_ior.profiles.length) {
		    throw new org.omg.CORBA.NO_IMPLEMENT(
			"No valid profile has been found: " 
			    +_forward_ior);
		}
		// profiles carrying this tag are skipped
		if(_forward_ior.profiles[i].tag == 1447645953) continue;
                IOR ior;
		if(!_connectionSet) {
                    // continue if receive cannot connect
		    try
	  	    {
			if(_connection != null) {
			    // The previous connection is released before connecting to the next profile.
			    _connection.release();
			}  

                   _connection =
			_factory.connect(_forward_ior.profiles[i]);
		    }
		    catch (org.omg.CORBA.SystemException e) {
			// continue looking for else one more profile
			continue;
		    }
	        }

	       // The object key belongs to the profile just tried, so after a successful return it
	       // matches the connection.
	       _object_key = 
                   _protocol.objectKey(_forward_ior.profiles[i]);
               try {
                   ior = _connection.locate(_object_key);
               } catch (org.omg.CORBA.COMM_FAILURE ex) {
                   // connection failure, try the next profile
		   _connection.close();
		   if(_connectionSet) {
		       // A supplied connection cannot be replaced, so the failure propagates; otherwise
		       // the search goes on with the next profile.
		       throw ex; 
		   }
		   continue; 
               }
               // behave as core does
               if(ior == null) return;
               // The server named another location; the search restarts on the profiles of that
               // IOR.
               _forward_ior = ior;
               break;
           }
       }
    }

    public GiopMessage execute(RequestHeader request, 
        GiopInputStream in) 
    {
    	GiopConnection con; 
    	GiopOutputStream out;
	boolean sending = true;

	// Also true after a location forward or a communication failure, both of which clear a
	// connection that was not supplied.
	if(_connection == null) {
            if(_debugLevel > 2) _orb.println("bind before the execution");
	    bind();
	}	

	//    First, we are forking agent's connection
	con = _connection.duplicate();

	UserException   uex;
	SystemException sex;
	GiopMessage msg = null;

	//    The duplicated connection is released whichever
	//    way this method is left.
	
	Closure closure = null;
	RequestHeader reqhdr = null;

	try {
	    // The request id comes from the duplicated connection and the object key from this
	    // forwarder, not from the incoming request.
	    reqhdr = new RequestHeader(request.service_context, 
		con.requestId(), request.response_expected, 
		_object_key, request.operation, 
		request.requesting_principal); 
	
	    //    Invoke client-side interceptors

	    if(_clientInterceptor != null) {
		RequestHeaderHolder holder = new RequestHeaderHolder(reqhdr);
		closure = new Closure();
		_clientInterceptor.prepare_request(holder, closure);
		reqhdr = holder.value;
	    }
	
	    // The body is copied by rewinding to the data offset and reading up to the position
	    // already reached, e.g. 24 and 60 copy 36 bytes.
	    int offset = in.offset();
	    int dataOffset = in.dataOffset();
	    in.offset(dataOffset);
	    
	    out = con.createRequest(reqhdr, in.byteOrder());
	    byte[] b = in.readByteArray(offset -dataOffset);
	    out.write_octet_array(b, 0, b.length);

	    //
	    //    OutputStream should be returned
	    //    by a wrapper for client-side interceptors
	    //
	
	    if(_clientInterceptor != null) {
                OutputStream stream = _clientInterceptor.send_request(reqhdr, out, closure);
                if(stream != null) {
                    if(!(stream instanceof GiopOutputStream)) {
                        if(_debugLevel > 0) {
                            warning("Invalid output stream has been returned by client interceptors");
                        }
                        throw new org.omg.CORBA.INTERNAL(
                            "Invalid output stream : " + stream);
                    }
                    out = (GiopOutputStream) stream;
                    out.request(reqhdr); // override header if needed
                }
            }
	    msg = null;
	    try {
		con.send_request(reqhdr.request_id, out, reqhdr.response_expected);
		if(_debugLevel > 1) trace(reqhdr);
		if(_clientInterceptor != null) {
		    _clientInterceptor.send_request_succeeded(reqhdr, closure);
		}
		if(reqhdr.response_expected) {
		    // From here a communication failure is reported as a failed reply rather than a failed
		    // send.
		    sending = false;
		    msg = con.receive_reply(reqhdr.request_id); 
		    if(msg.header().message_type != GiopMessage.REPLY) {
                        if(_debugLevel > 0) {
                            warning("Unexpected reply is received: " +msg.toString());
                        }
			throw new org.omg.CORBA.MARSHAL("Expected a reply: "
			    +_orb.messageType(msg.header()));
		    }	

		    GiopInputStream replyStream = msg.buffer();	 
		    ReplyHeader replyHeader = (ReplyHeader) msg.operationHeader();
		    if(_debugLevel > 1) trace(replyHeader);
		
		    //    Invoke interceptor first with GiopInputStream:
		    if(_clientInterceptor != null) {
			org.omg.CORBA.Environment env 
			    = _orb.create_environment();
			try {
			    // NO_EXCEPTION matches no case, so the environment passed on carries no exception.
			    switch(replyHeader.reply_status.value()) {
				case 3: // LOCATION_FORWARD
				    // The next execute() binds anew as a first bind, and its locate starts from
				    // this IOR unless a bind interceptor supplies another.
				    _forward_ior =
					com.valrovio.vbroker.IOP.IORHelper.read(replyStream);
				    _connection.release();
				    _connection = null;
				    _firstTime = true; 
				    // TRANSIENT is not caught below; the finally block still shows the reply to
				    // the interceptor before it propagates.
				    throw new org.omg.CORBA.TRANSIENT();
				case 2: // SYSTEM_EXCEPTION
				    sex = SE.read(replyStream); 
				    env.exception(sex);
				    break;
				case 1: // USER_EXCEPTION
				    int offsetPosition =
					replyStream.offset();
				    uex = new UserException(
					replyStream.read_string(), 
					replyStream);
				    replyStream.offset(offsetPosition); // return
				    env.exception(uex);
				    break;
			    }
			}
			finally 
			{
			    // The whole reply is marked as consumed before the interceptor may substitute its
			    // own stream.
			    replyStream.offset(replyStream.length());
			    org.omg.CORBA.portable.InputStream reply =
				_clientInterceptor.receive_reply(
				    replyHeader, replyStream, env, closure);
			    //    Bind the GiopInputStream returned
			    //    to the reply message
			    if(reply != null) {
				if(!(reply instanceof GiopInputStream)) {
				    if(_debugLevel > 0) {
					warning("Invalid input stream has been returned by client interceptors");
				    }
				    throw new org.omg.CORBA.INTERNAL(
					"Invalid input stream: " + reply);
				}
				msg.buffer((GiopInputStream) reply);
			    }
			}
		    }
		    else { //    Skip to the end of the reply
			replyStream.offset(replyStream.length());
		    }
		}
	    }
	    catch(org.omg.CORBA.COMM_FAILURE ex) {
		// Dropping the shared connection makes the next execute() bind again; a supplied
		// connection cannot be replaced, so it stays and later calls fail the same way.
		con.close();
		if(!_connectionSet) _connection = null;
		//    Shall forward errors to interceptors
		if(_clientInterceptor != null) {
		    org.omg.CORBA.Environment env = _orb.create_environment();
		    env.exception(ex);
		    if(sending) {
			_clientInterceptor.send_request_failed(reqhdr, env, closure);
		    }
		    else {
			_clientInterceptor.receive_reply_failed(reqhdr.request_id, env, closure);
		    }
		}
		throw ex; // propagate
	    }
	
	    //  Outgoing input stream should be returned:
	    return msg;
	}
	finally {
            // Only the duplicate is released; _connection stays with the forwarder.
            con.release();
        }
    };
    
    //
    //    Requests are dispatched through execute() instead
    //
    
    public boolean _execute(org.omg.CORBA.portable.MethodPointer method,
	org.omg.CORBA.portable.InputStream in, org.omg.CORBA.portable.OutputStream out) 
    {
       throw new org.omg.CORBA.INTERNAL("Invalid code path");
    };

    org.omg.CORBA.Object target() {
	return _target;
    }

    public org.omg.CORBA.portable.MethodPointer[] _methods() {
        return null;
    }

    public String[] _ids() {
        return __ids;
    }

    //
    //  Asks the server whether the target object still exists;
    //  any system exception counts as non-existent
    //
    public boolean _non_existent() {
        try {
	    GiopInputStream in = 
		execute(
		    new RequestHeader(SERVICE_CONTEXTS, -1, true,
		            _object_key, "_non_existent", EMPTY_BYTES), 
		    _orb.newGiopInputStream(EMPTY_BYTES)).buffer();
            in.offset(in.dataOffset());
            return in.read_boolean();
	} catch(org.omg.CORBA.SystemException ex) {
            // A failed call, whatever the cause, reports the object as non-existent.
            return true;
        }
    }
    
   /**
     * Hands this forwarder to the ORB's garbage collector
     */
    
    public void finalize() {
	// The connection is not released here; the garbage collector later calls collect().
	_orb.garbageCollector().addCollectable(this);
    }

    public void collect(long nanosLeft) {
	// Releases the connection and unregisters, so each forwarder is collected once.
	if(_connection != null) _connection.release();
	_orb.garbageCollector().removeCollectable(this);
    };
    
    // Connection Info for tracing
    
    private void trace(Object header) {
       _orb.println(); 
            _orb.print(
                 _localHost +":" +_localPort + "\t");
            _orb.print(
	         _remoteHost+ ":" +_remotePort +"\t");
	_orb.println(header);
    }
    
    private void warning(String warning) {
	_orb.println();
	_orb.print("WARNING: ");
	_orb.println(warning);
    }
    
    private ORB                     _orb;
    private String                  __ids[];
    private GiopConnection          _connection;
    
    //    IOR used for the target, might be a location forwarded one:
    private IOR                     _ior;
    private IOR			    _forward_ior;
    private boolean		    _firstTime = true;    
 
    private boolean                 _connectionSet;
    private GiopProtocol            _protocol;
    private byte[]                  _object_key;
    
   //   Some performance-sensitive interceptor
   //   related structures:
   
   private BindInterceptor		   _bindInterceptor;
   private ClientInterceptor	   _clientInterceptor;
   private org.omg.CORBA.Object _target;
   private GiopConnectionFactory _factory;
   
   // When set, bind() clones the connection so that this
   // Forwarder keeps a connection of its own.
   
   private boolean _clone;
   
   //  
   //    A group of parameters used at tracing:
   
   private int    _debugLevel;
   private String _remoteHost = "unknown.remote.host";
   private String _remotePort = "unknown.remote.port";
   private String _localHost  = "unknown.local.host";
   private String _localPort  = "unknow.local.port";

    /**
     * Empty set of service contexts for internally built requests.
     */

    private static final ServiceContext[] SERVICE_CONTEXTS =
        new ServiceContext[0];

    /** Empty byte array */
    private static final byte[] EMPTY_BYTES = new byte[0];
}
