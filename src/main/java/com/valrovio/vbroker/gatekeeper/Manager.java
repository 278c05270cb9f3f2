/*
 * Serves the gatekeeper's alias-manager operations. It locates objects through the ORB's bind
 * interceptor. It wraps remote objects in Forwarder proxies: imports go onto this servant's own
 * BOA, and exports for web servers go onto a second callback ORB and BOA tied to one client
 * connection. initCallback must run with callbacks enabled before exportWebServerAs,
 * deactivateWebServer or getEndpoint can succeed; until then they throw NO_PERMISSION. Exported
 * forwarders are tracked in a shared Vector that callbackProxies snapshots and removeCallbackProxy
 * prunes. The ImportGarbageCollector is given this manager.
 */
package com.valrovio.vbroker.gatekeeper;

import com.valrovio.vbroker.IOP.IORHolder;
import com.valrovio.vbroker.interceptor.Closure;
import com.valrovio.vbroker.interceptor.HandlerRegistry;
import com.valrovio.vbroker.interceptor.HandlerRegistryHelper;
import com.valrovio.vbroker.orb.BOA;
import com.valrovio.vbroker.orb.Delegate;
import com.valrovio.vbroker.orb.GiopConnection;
import com.valrovio.vbroker.orb.ORB;

import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.INITIALIZE;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.StringHolder;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.Skeleton;

class Manager
    extends _AliasManagerImplBase
{
    private ORB _orb;
    private Properties _props;
    /**
     * Passed to every Forwarder built by importOrbProxyAs; it comes from enable_clone_connection
     * and defaults to false.
     */
    private boolean _clone;
    /**
     * When true, locate refuses every call with NO_PERMISSION; it comes from
     * disable_location_service and defaults to false.
     */
    private boolean _noloc;
    private HandlerRegistry _reg;
    private ORB _callbackORB;
    private BOA _callbackBOA;
    private Helper _callbackHelper;
    /**
     * Holds only forwarders created by exportWebServerAs whose bind succeeded; import forwarders
     * are never added here.
     */
    private Vector _imports = new Vector();
    /**
     * Log levels work as two separate tiers: exactly 2 prints short tab-separated lines and
     * anything above 2 prints verbose messages, so the two kinds of output never mix.
     */
    private int _debugLevel;
    /**
     * Set only once initCallback has passed the callback ORB setup, which is why shutdown checks
     * this field.
     */
    private ImportGarbageCollector _collector;

    public Manager(ORB orb, Properties props)
    {
        super("IIOP Gate-Keeper");

        _orb = orb;
        // Working on a copy keeps the ORBdebugOutput entry added in initCallback out of the
        // caller's Properties.
        _props = (Properties) props.clone();
        _clone = PropertiesHelper.getBooleanProperty(_props, "enable_clone_connection", false);
        _noloc = PropertiesHelper.getBooleanProperty(_props, "disable_location_service", false);
        _debugLevel = GateKeeperProperties.getDebugLevel(_props.getProperty("log_level"));

        try
        {
            // Any failure to resolve or narrow the registry aborts construction with INITIALIZE,
            // which carries the original exception text.
            _reg = HandlerRegistryHelper.narrow(_orb.resolve_initial_references("HandlerRegistry"));
        }
        catch(Exception e)
        {
            throw new INITIALIZE(e.toString());
        }
    }
    
    public void initCallback()
    {
	// Callbacks are on unless enable_callbacks is false. The early return leaves the helper,
	// callback ORB and BOA null, so export, deactivate and endpoint calls later throw
	// NO_PERMISSION.
	if(!PropertiesHelper.getBooleanProperty(_props, "enable_callbacks", true))
	{
	    if(_debugLevel > 2)
		_orb.println("Callback is disabled");
	    return;
	}

	_callbackHelper = new Helper(_orb, _props);
	// As a daemon thread the helper cannot keep the JVM alive by itself.
	_callbackHelper.setDaemon(true);
	_callbackHelper.start();

        // The log file must be copied into ORBdebugOutput before the callback ORB is initialised
        // from these properties on the next step.
        if(_props.getProperty("log_file") != null)
        {
            _props.put("ORBdebugOutput", _props.getProperty("log_file"));
        }

	_callbackORB = (ORB) org.omg.CORBA.ORB.init((String[]) null, _props);
        // Registering the Message factory here lets the non-SSL BOA_init below find an adapter
        // named Message.
        _callbackORB.adapterManager().addAdapterFactory("Message", new MessageAdapter());

        // SSL ?
        
        if(PropertiesHelper.getBooleanProperty(_props, "enable_ssl_on_interior", false))
        {
	    SSLHelper ssl;
	    
	    try
	    {
		// Loading the SSL helper by class name keeps the SSL package optional; if it cannot be
		// loaded or instantiated, startup fails with INITIALIZE.
		ssl = (SSLHelper) Class.forName("com.valrovio.vbroker.ssl.GateKeeperHelper").newInstance();
	    }
	    catch(Exception e)
	    {
		throw new INITIALIZE("No SSL package is available");
	    }

            String cert = PropertiesHelper.getStringProperty(_props, "ssl_certificate", "");
            String key = PropertiesHelper.getStringProperty(_props, "ssl_private_key", "");
            String passwd = PropertiesHelper.getStringProperty(_props, "ssl_key_password", "");
            boolean reqcert = PropertiesHelper.getBooleanProperty(_props, "ssl_request_client_certificate", false);

            // Certificate and key are required, but the password may be empty. Key and password
            // are joined with an exclamation mark, so key k and password p become k!p.
            if(cert.equals("") || key.equals("")){
                throw new INITIALIZE("No SSL certificates or key are specified");
            }

            // initialize ssl
            ssl.init(_callbackORB, null);

            // add certificates
            ssl.addCertificate(cert, key + "!" + passwd);

            // reqcert ?
            if(reqcert)
            {
                ssl.requestClientCertificate();
            }
        }

        // set BOA properties

        GateKeeperProperties boaProps = new GateKeeperProperties();

        try
        {
            // Every property whose name starts with OA passes through to the callback BOA. Any
            // failure while copying is swallowed and keeps what was already copied.
            Enumeration e = _props.propertyNames();
            while(e.hasMoreElements()){
                String name = (String) e.nextElement();
                if(name.startsWith("OA")){
                    boaProps.put(name, _props.getProperty(name));
                }
            }
        }
        catch(Exception e){}

        // These interior settings are put after the pass-through, so they override any OAipAddr,
        // OAproxyIPaddr or OAproxyPort copied above.
        boaProps.put("OAipAddr", _props.getProperty("interior_address"));

        boaProps.put("OAproxyIPaddr", _props.getProperty("interior_proxy_address"));

        boaProps.put("OAproxyPort", _props.getProperty("interior_proxy_port"));

        // ImportGarbageCollector
        _collector = new ImportGarbageCollector(_callbackORB, this);
        // The collector starts before the BOA exists, so a BOA_init failure still leaves it
        // running until shutdown.
        _collector.start();

        // The SSL flag is read again to choose the port key and adapter: OAsslPort with
        // SSLMessage, or OAport with Message. In both cases interior_port defaults to the string
        // 0.
        if(PropertiesHelper.getBooleanProperty(_props, "enable_ssl_on_interior", false))
        {
            // start BOA
            boaProps.put("OAsslPort", PropertiesHelper.getStringProperty(_props, "interior_port", "0"));
            _callbackBOA = (BOA) _callbackORB.BOA_init("SSLMessage", boaProps);
        }
        else{
            // start BOA
            boaProps.put("OAport", PropertiesHelper.getStringProperty(_props, "interior_port", "0"));
            _callbackBOA = (BOA) _callbackORB.BOA_init("Message", boaProps);
        }
    }

    /**
     * Builds an IOR from the repository id, name and optional host, and lets the bind interceptor
     * rewrite it in place through the holder. A true result returns the bound object; false throws
     * NO_IMPLEMENT.
     */
    public org.omg.CORBA.Object locate(String rep_id, String obj_name, String host, boolean obsolete)
    {
        if(_noloc)
            throw new NO_PERMISSION();

        if(_debugLevel > 2)
        {
            _orb.println("Manager.locate: attempting to locate " + rep_id + "::" + obj_name);
        }

        // Only a non-empty host is canonized; null or empty goes into the IOR unchanged. A name
        // that cannot be resolved becomes BAD_PARAM.
        if(host != null && !host.equals(""))
        {
            try
            {
                host = _orb.canonize(host);
            }
            catch(UnknownHostException e)
            {
                throw new BAD_PARAM("Unknown hostname : " + host);
            }
        }

        IORHolder ior = new IORHolder(_orb.newIor(rep_id, obj_name, host));

        if(_orb.bindInterceptor().bind(ior, (com.valrovio.vbroker.orb.ObjectImpl) _orb.create(0), new Closure()))
        {
            if(_debugLevel > 2)
            {
                _orb.println("Manager.locate: object located " + ior.value);
            }
            if(_debugLevel == 2)
            {
                _orb.println();
                _orb.println("locate\t\t" + ior.value);
            }

            return _orb.iorToObject(ior.value);
        }

        throw new NO_IMPLEMENT("repositoryId=" + rep_id + ", name=" + obj_name + ", host=" + host); // no satisfactory implementation
    }

    /**
     * Local servants are returned as they are. Any other object is wrapped in a Forwarder
     * registered on this manager's own BOA, bound, and given an ImplEventHandler, and that
     * forwarder is returned in place of the original.
     */
    public org.omg.CORBA.Object importOrbProxyAs(org.omg.CORBA.Object obj, String[] intfs, boolean enable_callback)
    {
        if(_debugLevel > 2)
        {
            _orb.println("Manager.importOrbProxyAs(" + obj + ")");
        }

        if(obj instanceof Skeleton)
        {
            // the object is a local one
            return obj;
        }

        // Create a Forwarder
        Forwarder fwd = new Forwarder(_orb, obj, intfs, null, _clone, _debugLevel);
        // register the forwarder to engage it in the dispatch path.
        ((Delegate) _get_delegate()).boa(this).obj_is_ready(fwd); // register to the GateKeeper BOA

        if(_debugLevel > 2)
        {
            _orb.println("importForwarder: " + obj + " -> " + fwd);
        }

	// The forwarder is registered before bind so it is reachable at once. If bind or handler
	// registration fails it is deactivated again; system exceptions pass through unchanged and any
	// other exception becomes INTERNAL.
	try
	{
	    // Bind forwarder to the interceptor chain
	    fwd.bind();
	    //register ImplEventHandler - implement callback interceptor
	    _reg.reg_obj_impl_handler(fwd, new ImplEventHandler(_orb, this));
	}
	catch(SystemException se)
	{
	    ((Delegate) _get_delegate()).boa(this).deactivate_obj(fwd); // de-register
	    throw se;
	}
	catch(Exception e)
	{
	    ((Delegate) _get_delegate()).boa(this).deactivate_obj(fwd); // de-register
	    throw new INTERNAL(e.toString());
	}

        if(_debugLevel == 2)
        {
            _orb.println();
            _orb.println("import\t\t" + fwd);
        }

        return fwd;
    }

    /**
     * Unlike importOrbProxyAs, a local servant is rejected with BAD_PARAM. The remote object is
     * wrapped in a Forwarder on the callback ORB, which sends through the client connection picked
     * by connidx from the helper.
     */
    public org.omg.CORBA.Object exportWebServerAs(org.omg.CORBA.Object obj, String[] intfs, int connidx)
    {
	if(_callbackBOA == null)
	{
	    throw new NO_PERMISSION();
	}

	if(_debugLevel > 2)
        {
            _callbackORB.println(this + ".exportWebServerAs(" + obj + ")");
        }

        if(obj instanceof Skeleton)
        {
            throw new BAD_PARAM();
        }

	// Identify the target client connection
	GiopConnection connection = _callbackHelper.getStream(connidx);

        // Create a Forwarder which use GiopConnection as a transport
        Forwarder fwd = new Forwarder(_callbackORB, obj, intfs, ((com.inprise.vbroker.CORBA.Object)obj)._object_name(), connection, _debugLevel);
	// register the forwarder to engage it in the dispatch path.
	_callbackBOA.obj_is_ready(fwd); // register to the GateKeeper BOA

        if(_debugLevel > 2)
        {
            _callbackORB.println("exportForwarder: " + obj + " -> " + fwd);
        }

	try
	{
	    // Bind the forwarder to the interceptor chain
	    fwd.bind();
            // Only a forwarder whose bind succeeded is tracked, so the list never holds one that
            // the failure paths below have deactivated.
            _imports.addElement(fwd);
	}
	catch(SystemException se)
	{
	    _callbackBOA.deactivate_obj(fwd); // de-register
	    throw se;
	}
	catch(Exception e)
	{
	    _callbackBOA.deactivate_obj(fwd); // de-register
	    throw new INTERNAL(e.toString());
	}

	if(_debugLevel == 2)
        {
            _callbackORB.println();
            _callbackORB.println("export\t\t" + fwd);
        }

        return fwd;
    }

    /**
     * Deactivates the forwarder when a callback BOA exists, and in every case drops it from the
     * tracked list; a forwarder that is not in the list is ignored by removeElement.
     */
    void removeCallbackProxy(Forwarder fwd)
    {
	if(_callbackBOA != null)
	{
	    if(_debugLevel == 2)
	    {
		_callbackORB.println();
		_callbackORB.println("deactivate proxy\t" + fwd);
	    }

	    _callbackBOA.deactivate_obj(fwd);
	}

        _imports.removeElement(fwd);
    }

    Enumeration callbackProxies()
    {
        // Enumerates a shallow copy, so callers can call removeCallbackProxy while iterating
        // without changing the sequence they walk.
        return ((Vector)_imports.clone()).elements();
    }

    public void deactivateWebServer(org.omg.CORBA.Object webServer)
    {
	if(_callbackBOA == null)
	{
	    throw new NO_PERMISSION();
	}
        
	// Only the first forwarder equivalent to the given object is removed. The break is needed
	// because removeCallbackProxy changes the Vector this enumeration walks. With no match,
	// nothing changes.
	for(Enumeration e = _imports.elements(); e.hasMoreElements(); )
	{
	    Forwarder fwd = (Forwarder)e.nextElement();
	    if(fwd._is_equivalent(webServer))
	    {
                removeCallbackProxy(fwd);
		break;
	    }
	}
    }

    public void getEnv(StringHolder banner,
                       StringHolder java,
                       StringHolder platform)
    {
        banner.value = _orb.banner();
        java.value = _orb.java();
        platform.value = _orb.platform();
    }

    public void getEndpoint(StringHolder host, IntHolder port)
    {
	// The helper exists only after initCallback ran with callbacks enabled, and the host and port
	// returned come straight from it.
	if(_callbackHelper == null)
	{
	    throw new NO_PERMISSION();
	}
	host.value = _callbackHelper.getHost();
	port.value = _callbackHelper.getPort();

	if(_debugLevel == 2)
        {
            _callbackORB.println();
            _callbackORB.println("endpoint\t\t" + host.value + ":" + port.value);
        }
    }

    public void shutdown()
    {
	// The collector is started only after the helper and the callback ORB exist, so this one
	// check guards all three calls, even when the callback BOA failed to start.
	if(_collector != null)
	{
	    _callbackHelper.stop();
	    _collector.stop();
	    _callbackORB.shutdown();
	}
    }

    int debugLevel()
    {
        return _debugLevel;
    }

}
