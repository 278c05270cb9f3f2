// Stand-in written from its callers (the gatekeeper sources and the other stand-in classes): the
// original ORB runtime cannot be had.
package com.valrovio.vbroker.orb;

import com.valrovio.vbroker.GIOP.MessageHeader;
import com.valrovio.vbroker.IIOP_1_1.ProfileBody;
import com.valrovio.vbroker.IOP.IOR;
import com.valrovio.vbroker.IOP.IORHelper;
import com.valrovio.vbroker.IOP.TaggedProfile;
import com.valrovio.vbroker.interceptor.BindInterceptor;
import com.valrovio.vbroker.interceptor.BindInterceptorChain;
import com.valrovio.vbroker.interceptor.ClientInterceptorFactory;
import com.valrovio.vbroker.interceptor.HandlerRegistry;
import com.valrovio.vbroker.interceptor.ImplEventHandler;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ServerSocketFactory;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.INITIALIZE;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.ORBPackage.InvalidName;

/**
 * The ORB: properties from ORB.init, the log stream, BOAs listening for IIOP, object references
 * and the client side (protocol manager, connection factory).
 */
public class ORB extends org.omg.CORBA.ORB {
    /** Verbose traces (property ORBdebug). */
    public boolean debug;
    /** Set by the SSL helper; BOA_init("SSL" + kind) listens with it. */
    public ServerSocketFactory sslServerSocketFactory;

    private static final Map<String, PrintStream> LOGS = new HashMap<>();
    private static final String[] MESSAGE_TYPES =
        {"Request", "Reply", "CancelRequest", "LocateRequest", "LocateReply", "CloseConnection", "MessageError"};
    static final int FACTORY_SLOT = 28;

    private final Properties _props = new Properties();
    private PrintStream _out = System.out;
    private final AdapterManager _adapterManager = new AdapterManager();
    private final Map<Integer, String> _classes = new HashMap<>();
    private final List<Class> _protocolHandlers = new CopyOnWriteArrayList<>();
    private final BindInterceptorChain _bindInterceptor = new BindInterceptorChain();
    private final ClientInterceptorFactory _clientInterceptorFactory = new ClientInterceptorFactory();
    private final ProtocolManager _protocolManager = new ProtocolManager(this);
    private final GarbageCollector _garbageCollector = new GarbageCollector();
    private final Handlers _handlers = new Handlers();
    private final List<BOA> _boas = new CopyOnWriteArrayList<>();

    public ORB() {
    }

    protected void set_parameters(String[] args, Properties props) {
        if (props != null) {
            for (String name : props.stringPropertyNames()) {
                _props.put(name, props.getProperty(name));
            }
        }
        for (int i = 0; args != null && i + 1 < args.length; i++) {
            if (args[i].startsWith("-")) {
                _props.put(args[i].substring(1), args[++i]);
            }
        }
        debug = getBoolean("ORBdebug");
        String file = getString("ORBdebugOutput");
        if (file != null && !file.isEmpty()) {
            _out = log(file);
        }
        if (proxy()) {
            _bindInterceptor.add(new GateKeeperBinder(this, getString("ORBgatekeeperIOR").trim()));
        }
        if (!blank(getString("ORBInitRef.NameService"))) {
            _bindInterceptor.add(new NameServiceLocator(this, getString("ORBInitRef.NameService").trim()));
        }
    }

    protected void set_parameters(java.applet.Applet app, Properties props) {
        // The applet is ignored in this stub, so its parameters never become ORB properties,
        // unlike a full ORB, which also reads its settings from the applet's parameters.
        set_parameters((String[]) null, props);
    }

    private static PrintStream log(String file) {
        synchronized (LOGS) {
            return LOGS.computeIfAbsent(file, f -> {
                try {
                    return new PrintStream(new FileOutputStream(f, true), true);
                } catch (IOException e) {
                    throw new INITIALIZE("Can not open " + f + ": " + e);
                }
            });
        }
    }

    // properties and log

    public String getString(String name) {
        return _props.getProperty(name);
    }

    public int getInt(String name) {
        return parseInt(getString(name));
    }

    public boolean getBoolean(String name) {
        String value = getString(name);
        return value != null && Boolean.parseBoolean(value.trim());
    }

    static int parseInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public PrintStream printStream() {
        return _out;
    }

    public void print(String s) {
        _out.print(s);
    }

    public void println() {
        _out.println();
    }

    public void println(Object o) {
        _out.println(o);
    }

    public String java() {
        return "Java " + System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ", "
            + System.getProperty("java.vm.name") + ")";
    }

    public String platform() {
        return System.getProperty("os.name") + " " + System.getProperty("os.version") + " ("
            + System.getProperty("os.arch") + ")";
    }

    public String banner() {
        return "GIOP 1.0 stand-in ORB for the IIOP GateKeeper";
    }

    // configuration

    public AdapterManager adapterManager() {
        return _adapterManager;
    }

    /** Replaces the implementation class of a slot (28: the GIOP connection factory). */
    public void updateClass(int slot, String className) {
        synchronized (_classes) {
            _classes.put(slot, className);
        }
    }

    String className(int slot, String dflt) {
        synchronized (_classes) {
            return _classes.getOrDefault(slot, dflt);
        }
    }

    /** Registers a handler class for non-GIOP traffic on the server ports of this ORB. */
    public void protocolHandler(Class handlerClass) {
        _protocolHandlers.add(handlerClass);
    }

    List<Class> protocolHandlers() {
        return _protocolHandlers;
    }

    public BindInterceptor bindInterceptor() {
        return _bindInterceptor;
    }

    public ClientInterceptorFactory clientInterceptorFactory() {
        return _clientInterceptorFactory;
    }

    public ProtocolManager protocolManager() {
        return _protocolManager;
    }

    public GarbageCollector garbageCollector() {
        return _garbageCollector;
    }

    /** True when this ORB reaches servers through another gatekeeper (ORBgatekeeperIOR). */
    public boolean proxy() {
        return !blank(getString("ORBgatekeeperIOR"));
    }

    /** The handler registered for a servant, or null. */
    ImplEventHandler handler(org.omg.CORBA.Object servant) {
        return _handlers.get(servant);
    }

    void removeHandler(org.omg.CORBA.Object servant) {
        _handlers.remove(servant);
    }

    // object adapters

    /** "TPool" or a kind registered with adapterManager(); "SSL" + kind listens with TLS on OAsslPort. */
    public BOA BOA_init(String kind, Properties props) {
        boolean ssl = kind.startsWith("SSL");
        String base = ssl ? kind.substring(3) : kind;
        TPIiopAdapter adapter;
        if (base.equals("TPool")) {
            adapter = new TPIiopAdapter();
        } else {
            TPIiopAdapter factory = _adapterManager.factory(base);
            if (factory == null) {
                throw new INITIALIZE("No adapter factory for " + kind);
            }
            adapter = (TPIiopAdapter) factory.create("IIOP");
        }
        ServerSocketFactory sockets = ssl ? sslServerSocketFactory : ServerSocketFactory.getDefault();
        if (sockets == null) {
            throw new INITIALIZE("SSL is not initialized");
        }
        String address = props.getProperty("OAipAddr");
        int port = parseInt(props.getProperty(ssl ? "OAsslPort" : "OAport"));
        ServerSocket server;
        try {
            server = sockets.createServerSocket(port, 50, blank(address) ? null : InetAddress.getByName(address));
        } catch (IOException e) {
            throw new INITIALIZE("Can not listen on " + address + ":" + port + ": " + e);
        }
        String host = props.getProperty("OAproxyIPaddr");
        if (blank(host)) {
            host = blank(address) ? localHost() : address;
        }
        int proxyPort = parseInt(props.getProperty("OAproxyPort"));
        BOA boa = new BOA(this, adapter, host, proxyPort != 0 ? proxyPort : server.getLocalPort());
        _boas.add(boa);
        adapter.start(this, _protocolManager.iiop(), boa, server);
        return boa;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String localHost() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return "localhost";
        }
    }

    // object references

    public Delegate getDelegate(org.omg.CORBA.Object obj) {
        if (obj instanceof org.omg.CORBA.portable.ObjectImpl) {
            org.omg.CORBA.portable.Delegate d = ((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate();
            if (d instanceof Delegate) {
                return (Delegate) d;
            }
        }
        throw new BAD_PARAM("Not an object of this ORB: " + obj);
    }

    /** A servant of this ORB when the IOR names one, else a stub. */
    public org.omg.CORBA.Object iorToObject(IOR ior) {
        for (BOA boa : _boas) {
            org.omg.CORBA.Object servant = boa.servant(ior);
            if (servant != null) {
                return servant;
            }
        }
        ObjectImpl stub = new ObjectImpl();
        stub._set_delegate(new StubDelegate(this, ior));
        return stub;
    }

    /** Slot 0: an empty object reference, the target of a bind. */
    public Object create(int slot) {
        return iorToObject(new IOR("", new TaggedProfile[0]));
    }

    /** An unresolved IOR naming an object for the bind interceptors: a profile of tag "VIS\1" holding name and host. */
    public IOR newIor(String repId, String objectName, String host) {
        GiopOutputStream out = new GiopOutputStream(this, false);
        out.write_boolean(false);
        out.write_string(objectName == null ? "" : objectName);
        out.write_string(host == null ? "" : host);
        return new IOR(repId, new TaggedProfile[] {new TaggedProfile(0x56495301, out.toByteArray())});
    }

    public String canonize(String host) throws UnknownHostException {
        return InetAddress.getByName(host).getCanonicalHostName();
    }

    public ObjectId toObjectId(byte[] objectKey) {
        return ObjectId.parse(objectKey);
    }

    public String messageType(MessageHeader header) {
        int type = header.message_type;
        return type >= 0 && type < MESSAGE_TYPES.length ? MESSAGE_TYPES[type] : "unknown message type " + type;
    }

    /** A stream over raw body bytes, positioned at its data offset. */
    public GiopInputStream newGiopInputStream(byte[] data) {
        return new GiopInputStream(this, data, data.length, false);
    }

    public String object_to_string(org.omg.CORBA.Object obj) {
        return IORHelper.toString(getDelegate(obj).ior(obj));
    }

    /** "IOR:..." or "corbaloc::host:port/key". */
    public org.omg.CORBA.Object string_to_object(String str) {
        if (str.startsWith("IOR:")) {
            return iorToObject(IORHelper.fromString(str));
        }
        // Only the "IOR:" form and the "corbaloc::" form with one address are accepted. A
        // "corbaloc:iiop:" or "corbaname:" string ends in BAD_PARAM in this stub, though a full
        // org.omg.CORBA.ORB also resolves those interoperable naming forms.
        if (!str.startsWith("corbaloc::") || str.indexOf('/') < 0) {
            throw new BAD_PARAM("Bad object reference: " + str);
        }
        String address = str.substring(10, str.indexOf('/'));
        int colon = address.lastIndexOf(':');
        String host = colon < 0 ? address : address.substring(0, colon);
        int port = colon < 0 ? 2809 : parseInt(address.substring(colon + 1));
        ByteArrayOutputStream key = new ByteArrayOutputStream();
        String k = str.substring(str.indexOf('/') + 1);
        for (int i = 0; i < k.length(); i++) {
            if (k.charAt(i) == '%' && i + 2 < k.length()) {
                key.write(Integer.parseInt(k.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                key.write(k.charAt(i));
            }
        }
        byte[] profile = new ProfileBody((byte) 1, (byte) 0, host, port, key.toByteArray()).encode();
        return iorToObject(new IOR("", new TaggedProfile[] {new TaggedProfile(0, profile)}));
    }

    public String[] list_initial_services() {
        return new String[] {"HandlerRegistry"};
    }

    public org.omg.CORBA.Object resolve_initial_references(String name) throws InvalidName {
        if (name.equals("HandlerRegistry")) {
            return _handlers;
        }
        // Only "HandlerRegistry" resolves in this stub, so "NameService" gives InvalidName even
        // when ORBInitRef.NameService is set. A full org.omg.CORBA.ORB returns the object that an
        // ORBInitRef entry names; here that property only installs the NameServiceLocator bind
        // interceptor.
        throw new InvalidName(name);
    }

    // shutdown

    public void shutdown() {
        shutdown(false);
    }

    /** Closes listeners and connections; a request being served by the calling thread still gets its reply. */
    public void shutdown(boolean waitForCompletion) {
        // waitForCompletion is ignored in this stub, and both forms only close the adapters, the
        // protocol manager and the collector. Under the org.omg.CORBA.ORB contract, shutdown(true)
        // instead blocks until all request processing and object deactivation have finished.
        for (BOA boa : _boas) {
            boa.shutdown();
        }
        _boas.clear();
        _protocolManager.shutdown();
        _garbageCollector.shutdown();
    }

    // factories of the data layer

    public org.omg.CORBA.Any create_any() {
        return new AnyImpl(this);
    }

    public org.omg.CORBA.NVList create_list(int count) {
        return new NVListImpl(this);
    }

    public org.omg.CORBA.NamedValue create_named_value(String name, org.omg.CORBA.Any value, int flags) {
        return new NamedValueImpl(name, value, flags);
    }

    public org.omg.CORBA.TypeCode get_primitive_tc(org.omg.CORBA.TCKind kind) {
        return new TypeCodeImpl(kind);
    }

    public org.omg.CORBA.TypeCode create_sequence_tc(int bound, org.omg.CORBA.TypeCode content) {
        return TypeCodeImpl.sequence(bound, content);
    }

    public org.omg.CORBA.TypeCode create_interface_tc(String id, String name) {
        return TypeCodeImpl.objref(id, name);
    }

    public org.omg.CORBA.Environment create_environment() {
        return new EnvironmentImpl();
    }

    public org.omg.CORBA.portable.OutputStream create_output_stream() {
        return new GiopOutputStream(this, false);
    }

    // the rest of the standard API is not used by the gatekeeper

    public org.omg.CORBA.ExceptionList create_exception_list() {
        throw new NO_IMPLEMENT();
    }

    public org.omg.CORBA.ContextList create_context_list() {
        throw new NO_IMPLEMENT();
    }

    public org.omg.CORBA.Context get_default_context() {
        throw new NO_IMPLEMENT();
    }

    public void send_multiple_requests_oneway(org.omg.CORBA.Request[] requests) {
        throw new NO_IMPLEMENT();
    }

    public void send_multiple_requests_deferred(org.omg.CORBA.Request[] requests) {
        throw new NO_IMPLEMENT();
    }

    public boolean poll_next_response() {
        throw new NO_IMPLEMENT();
    }

    public org.omg.CORBA.Request get_next_response() {
        throw new NO_IMPLEMENT();
    }

    /**
     * This TypeCode factory and the ones after it throw NO_IMPLEMENT in this stub, where a full
     * org.omg.CORBA.ORB returns a TypeCode built from the given id, name and members.
     */
    public org.omg.CORBA.TypeCode create_struct_tc(String id, String name, org.omg.CORBA.StructMember[] members) {
        throw new NO_IMPLEMENT();
    }

    public org.omg.CORBA.TypeCode create_union_tc(String id, String name, org.omg.CORBA.TypeCode discriminator,
            org.omg.CORBA.UnionMember[] members) {
        throw new NO_IMPLEMENT();
    }

    public org.omg.CORBA.TypeCode create_enum_tc(String id, String name, String[] members) {
        throw new NO_IMPLEMENT();
    }

    public org.omg.CORBA.TypeCode create_alias_tc(String id, String name, org.omg.CORBA.TypeCode original) {
        throw new NO_IMPLEMENT();
    }

    public org.omg.CORBA.TypeCode create_exception_tc(String id, String name, org.omg.CORBA.StructMember[] members) {
        throw new NO_IMPLEMENT();
    }

    public org.omg.CORBA.TypeCode create_string_tc(int bound) {
        throw new NO_IMPLEMENT();
    }

    public org.omg.CORBA.TypeCode create_wstring_tc(int bound) {
        throw new NO_IMPLEMENT();
    }

    public org.omg.CORBA.TypeCode create_recursive_sequence_tc(int bound, int offset) {
        throw new NO_IMPLEMENT();
    }

    public org.omg.CORBA.TypeCode create_array_tc(int length, org.omg.CORBA.TypeCode element) {
        throw new NO_IMPLEMENT();
    }

    /** The HandlerRegistry initial reference: servant -> ImplEventHandler. */
    private static class Handlers extends org.omg.CORBA.LocalObject implements HandlerRegistry {
        private final Map<org.omg.CORBA.Object, ImplEventHandler> _map =
            Collections.synchronizedMap(new IdentityHashMap<>());

        public void reg_obj_impl_handler(org.omg.CORBA.Object servant, ImplEventHandler handler) {
            _map.put(servant, handler);
        }

        ImplEventHandler get(org.omg.CORBA.Object servant) {
            return _map.get(servant);
        }

        void remove(org.omg.CORBA.Object servant) {
            _map.remove(servant);
        }
    }
}
