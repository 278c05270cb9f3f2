/*
 * Serves a dynamic (DSI) servant on the peer ORB that decodes each request's arguments by
 * operation name, computes a reply and raises a user or system exception where asked. It also
 * gives tests static DII helpers that call this servant or the GateKeeper's manager. Every Any,
 * NVList and TypeCode comes from TestSupport.peer(), so servant and helpers share the one peer ORB
 * of the test process. The ping counter is the only state kept between requests. References are
 * made on the root POA, whose manager root() activates before any reference is handed out.
 */
package com.valrovio.vbroker.gatekeeper;

import java.util.concurrent.atomic.AtomicInteger;

import org.omg.CORBA.ARG_IN;
import org.omg.CORBA.ARG_OUT;
import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.NVList;
import org.omg.CORBA.ORB;
import org.omg.CORBA.Request;
import org.omg.CORBA.ServerRequest;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.PortableServer.ForwardRequest;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.RequestProcessingPolicyValue;
import org.omg.PortableServer.Servant;
import org.omg.PortableServer.ServantLocator;
import org.omg.PortableServer.ServantLocatorPackage.CookieHolder;
import org.omg.PortableServer.ServantRetentionPolicyValue;

/**
 * An interior server on the peer ORB: a DSI servant "IDL:test/Echo:1.0" (also "IDL:test/Base:1.0")
 * with echo(in string, out long) -> string, add(in long, in long) -> long,
 * scale(in double, in long long) -> double, fail() raising the user exception IDL:test/Oops:1.0,
 * deny() raising NO_PERMISSION, oneway ping() and pings() -> long. Plus the DII calls the tests make.
 */
class Interior extends org.omg.PortableServer.DynamicImplementation {
    /**
     * The repository id listed first by _all_interfaces and stamped on forwarding references.
     */
    static final String ECHO = "IDL:test/Echo:1.0";
    /**
     * Used both as the repository id written into the fail reply and as the id of the TypeCode
     * built by oops(), so the two agree.
     */
    static final String OOPS = "IDL:test/Oops:1.0";

    /**
     * Counts oneway ping calls; atomic so that concurrent dispatches cannot lose increments.
     */
    final AtomicInteger pings = new AtomicInteger();

    /**
     * Ignores poa and id, so the servant claims both interfaces for every object it is activated
     * under.
     */
    public String[] _all_interfaces(POA poa, byte[] id) {
        return new String[] {ECHO, "IDL:test/Base:1.0"};
    }

    /**
     * Each case fills the NVList with typed Anys in IDL parameter order before r.arguments(l),
     * which unmarshals the in values into them; only after that may they be read, and out values
     * written into them go back with the reply. Every case calls r.arguments, even with an empty
     * list, before it sets a result or exception or returns.
     */
    public void invoke(ServerRequest r) {
        ORB orb = orb();
        NVList l = orb.create_list(0);
        Any result = orb.create_any();
        switch (r.operation()) {
            case "echo": {
                Any s = arg(l, TCKind.tk_string, ARG_IN.value);
                Any n = arg(l, TCKind.tk_long, ARG_OUT.value);
                r.arguments(l);
                // The out long is the input's length, e.g. "outside" gives 7, which the echo
                // helper shows as "/7".
                n.insert_long(s.extract_string().length());
                result.insert_string("echo:" + s.extract_string());
                break;
            }
            case "add": {
                Any a = arg(l, TCKind.tk_long, ARG_IN.value);
                Any b = arg(l, TCKind.tk_long, ARG_IN.value);
                r.arguments(l);
                // Plain Java int addition, so an overflowing sum wraps instead of failing.
                result.insert_long(a.extract_long() + b.extract_long());
                break;
            }
            case "scale": {
                Any x = arg(l, TCKind.tk_double, ARG_IN.value);
                Any y = arg(l, TCKind.tk_longlong, ARG_IN.value);
                r.arguments(l);
                // The long long is widened to double before multiplying, e.g. 1.5 and 4 give 6.0.
                result.insert_double(x.extract_double() * y.extract_longlong());
                break;
            }
            case "fail": {
                r.arguments(l);
                Any e = orb.create_any();
                // The exception value is marshalled in CDR order, repository id then the reason
                // member, and read back against the Oops TypeCode so the Any carries that type.
                org.omg.CORBA.portable.OutputStream out = e.create_output_stream();
                out.write_string(OOPS);
                out.write_string("interior failed");
                e.read_value(out.create_input_stream(), oops(orb));
                r.set_exception(e);
                // Returns before set_result, because the reply carries only the exception.
                return;
            }
            case "deny":
                r.arguments(l);
                // A system exception thrown from invoke goes back to the caller with minor code 7
                // and COMPLETED_YES.
                throw new NO_PERMISSION("interior denies", 7, CompletionStatus.COMPLETED_YES);
            case "ping":
                r.arguments(l);
                // A oneway call gets no reply, so the increment is its only effect, visible later
                // through pings.
                pings.incrementAndGet();
                return;
            case "pings":
                r.arguments(l);
                result.insert_long(pings.get());
                break;
            default:
                throw new BAD_OPERATION(r.operation());
        }
        r.set_result(result);
    }

    /**
     * Sets the TypeCode before the list reaches r.arguments, so the ORB knows how to unmarshal the
     * value; the order of calls fixes the parameter order.
     */
    private Any arg(NVList l, TCKind kind, int flags) {
        Any a = orb().create_any();
        a.type(orb().get_primitive_tc(kind));
        l.add_value("", a, flags);
        return a;
    }

    /**
     * Wraps the checked exception of TestSupport.peer so invoke, which declares none, can call it.
     */
    private ORB orb() {
        try {
            return TestSupport.peer();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * An exception TypeCode with one string member, matching the id and reason string written in
     * the fail case.
     */
    static TypeCode oops(ORB orb) {
        return orb.create_exception_tc(OOPS, "Oops",
            new StructMember[] {new StructMember("reason", orb.get_primitive_tc(TCKind.tk_string), null)});
    }

    /**
     * Activating the manager lets requests to references made from the root POA be dispatched
     * rather than held.
     */
    static POA root() throws Exception {
        POA root = POAHelper.narrow(TestSupport.peer().resolve_initial_references("RootPOA"));
        root.the_POAManager().activate();
        return root;
    }

    /** A new Echo servant on the peer's root POA. */
    static org.omg.CORBA.Object start(Interior servant) throws Exception {
        return root().servant_to_reference(servant);
    }

    /** A reference whose server answers every request with LOCATION_FORWARD to target (a forwarding servant locator). */
    static org.omg.CORBA.Object forwarding(String poaName, org.omg.CORBA.Object target) throws Exception {
        // A child POA with USE_SERVANT_MANAGER and NON_RETAIN sends every request through the
        // locator's preinvoke, which never yields a servant and raises ForwardRequest, so clients
        // get LOCATION_FORWARD to target. poaName must be new on the root POA, or create_POA
        // fails.
        POA root = root();
        POA poa = root.create_POA(poaName, root.the_POAManager(), new org.omg.CORBA.Policy[] {
            root.create_request_processing_policy(RequestProcessingPolicyValue.USE_SERVANT_MANAGER),
            root.create_servant_retention_policy(ServantRetentionPolicyValue.NON_RETAIN)});
        poa.set_servant_manager(new Forwarding(target));
        // The fixed object id names no servant; the ECHO type id only lets clients treat the
        // reference as an Echo.
        return poa.create_reference_with_id("forwarded".getBytes(), ECHO);
    }

    static class Forwarding extends org.omg.CORBA.LocalObject implements ServantLocator {
        private final org.omg.CORBA.Object _target;

        Forwarding(org.omg.CORBA.Object target) {
            _target = target;
        }

        /**
         * Ignores oid and operation, so every call on every object id is forwarded and postinvoke
         * has nothing to release.
         */
        public Servant preinvoke(byte[] oid, POA poa, String operation, CookieHolder cookie) throws ForwardRequest {
            throw new ForwardRequest(_target);
        }

        public void postinvoke(byte[] oid, POA poa, String operation, java.lang.Object cookie, Servant servant) {
        }
    }

    // DII calls of the outside client

    /** Manager.importOrbProxyAs(target, {ids}, false). */
    static org.omg.CORBA.Object importOrbProxyAs(org.omg.CORBA.Object manager, org.omg.CORBA.Object target, String... ids)
            throws Exception {
        ORB orb = TestSupport.peer();
        Request r = manager._request("importOrbProxyAs");
        r.add_in_arg().insert_Object(target);
        Any seq = orb.create_any();
        // A sequence<string> has no DII insert helper, so it is marshalled by hand as a ulong
        // count then each string, and read back with an unbounded (bound 0) sequence TypeCode.
        org.omg.CORBA.portable.OutputStream out = seq.create_output_stream();
        out.write_ulong(ids.length);
        for (String id : ids) {
            out.write_string(id);
        }
        seq.read_value(out.create_input_stream(), orb.create_sequence_tc(0, orb.get_primitive_tc(TCKind.tk_string)));
        // Added between the two add_in_arg calls, which keeps the IDL order: object, sequence,
        // boolean.
        r.arguments().add_value("repIds", seq, ARG_IN.value);
        r.add_in_arg().insert_boolean(false);
        // The return type must be declared before invoke so the reply's object reference can be
        // decoded.
        r.set_return_type(orb.get_primitive_tc(TCKind.tk_objref));
        invoke(r);
        return r.return_value().extract_Object();
    }

    /** echo(s, out n): "echo:" + s + "/" + n. */
    static String echo(org.omg.CORBA.Object o, String s) throws Exception {
        Request r = o._request("echo");
        r.add_in_arg().insert_string(s);
        Any n = r.add_out_arg();
        // The out Any needs its TypeCode before invoke so the reply's long can be decoded into it;
        // echo(o, "outside") returns "echo:outside/7".
        n.type(TestSupport.peer().get_primitive_tc(TCKind.tk_long));
        r.set_return_type(TestSupport.peer().get_primitive_tc(TCKind.tk_string));
        invoke(r);
        return r.return_value().extract_string() + "/" + n.extract_long();
    }

    static int add(org.omg.CORBA.Object o, int a, int b) throws Exception {
        Request r = o._request("add");
        r.add_in_arg().insert_long(a);
        r.add_in_arg().insert_long(b);
        r.set_return_type(TestSupport.peer().get_primitive_tc(TCKind.tk_long));
        invoke(r);
        return r.return_value().extract_long();
    }

    /** Invokes and throws what the environment holds (a SystemException or UnknownUserException). */
    static Request invoke(Request r) throws Exception {
        // A DII request records a failure in its Environment instead of throwing; the check turns
        // a system exception, or a user exception wrapped as UnknownUserException, into a throw,
        // so callers never read an unset return value.
        r.invoke();
        if (r.env().exception() != null) {
            throw r.env().exception();
        }
        return r;
    }
}
