/*
 * Server-side dynamic skeleton for the AliasManager interface. invoke looks up the operation name
 * in _methods, and for each of the six operations it builds an NVList of typed Anys in parameter
 * order and hands it to request.params so the ORB fills in the in-values. It then extracts those
 * values, calls the abstract method on the object itself and, where there is a return value, wraps
 * it in an Any for request.result. Out parameters go the other way: their Anys are registered
 * first, and the values the method leaves in holders are inserted into them afterwards.
 */
package com.valrovio.vbroker.gatekeeper;

import java.util.Dictionary;
import java.util.Hashtable;

import org.omg.CORBA.ARG_IN;
import org.omg.CORBA.ARG_OUT;
import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.NVList;
import org.omg.CORBA.StringHolder;
import org.omg.CORBA.TCKind;

public abstract class _AliasManagerImplBase 
        extends org.omg.CORBA.DynamicImplementation 
        implements com.valrovio.vbroker.gatekeeper.AliasManager {
                protected com.valrovio.vbroker.gatekeeper.AliasManager _wrapper;
                private String _name;
                public AliasManager _this() { return this; }
                /**
                 * _name is set only through the protected constructor; the public no-argument
                 * constructor leaves it null.
                 */
                public String _object_name() { return _name; }
                protected _AliasManagerImplBase( String name ) { _name = name; }
                public _AliasManagerImplBase() {}
                public String toString() {
                    // A SystemException from super.toString, as can happen before the object is
                    // bound to an ORB, yields this fixed label instead.
                    try { return super.toString(); }
                    catch( org.omg.CORBA.SystemException ex ) {
                        return "Unbound instance of com.valrovio.vbroker.gatekeeper.AliasManager";
                    }
                }
                public String[] _ids() { return __ids; }
                private static String[] __ids = { 
                "IDL:valrovio.com/gatekeeper/AliasManager:1.0" };
                public void invoke ( org.omg.CORBA.ServerRequest request ) {
                        // _this returns the object itself, so every operation runs the subclass's
                        // implementation on this instance.
                        com.valrovio.vbroker.gatekeeper.AliasManager target = _this() ;
                        Object method = _methods.get(request.op_name() );
                        if (method == null) {
                                // Names absent from _methods get BAD_OPERATION with the name;
                                // otherwise the index from the table picks the case below, so each
                                // entry must match its case.
                                throw new BAD_OPERATION(request.op_name());
                        }
                        switch(((Integer) method).intValue()) {
                                case 0:{
                                        // The list starts empty, and add_value calls must follow
                                        // the IDL parameter order, since the ORB reads the
                                        // arguments in that order.
                                        NVList listArg0 = _orb().create_list(0);
                                        Any anyArg0 = _orb().create_any();
                                        // The TypeCode set here is what the ORB uses to unmarshal
                                        // the incoming string into this Any.
                                        anyArg0.type(_orb().get_primitive_tc(TCKind.tk_string));
                                        listArg0.add_value("repId", anyArg0, ARG_IN.value);
                                        Any anyArg1 = _orb().create_any();
                                        anyArg1.type(_orb().get_primitive_tc(TCKind.tk_string));
                                        listArg0.add_value("objectName", anyArg1, ARG_IN.value);
                                        Any anyArg2 = _orb().create_any();
                                        anyArg2.type(_orb().get_primitive_tc(TCKind.tk_string));
                                        listArg0.add_value("hostName", anyArg2, ARG_IN.value);
                                        Any anyArg3 = _orb().create_any();
                                        anyArg3.type(_orb().get_primitive_tc(TCKind.tk_boolean));
                                        listArg0.add_value("proxy", anyArg3, ARG_IN.value);
                                        // params must run before any extract, because until then
                                        // the Anys hold only a type and no value.
                                        request.params(listArg0);
                                        String arg0 = anyArg0.extract_string();
                                        String arg1 = anyArg1.extract_string();
                                        String arg2 = anyArg2.extract_string();
                                        boolean arg3 = anyArg3.extract_boolean();
                                        // The returned reference is wrapped with insert_Object and
                                        // handed to request.result, which the ORB accepts only
                                        // after params has been called.
                                        org.omg.CORBA.Object result = target.locate(arg0, arg1, arg2, arg3);
                                        Any resultAny = _orb().create_any();
                                        resultAny.insert_Object(result);
                                        request.result(resultAny);
                                        break;
                                }
                                case 1:{
                                        // importOrbProxyAs takes an object reference, a string
                                        // sequence and a flag, which are again added in call
                                        // order.
                                        NVList listArg0 = _orb().create_list(0);
                                        Any anyArg0 = _orb().create_any();
                                        anyArg0.type(_orb().get_primitive_tc(TCKind.tk_objref));
                                        listArg0.add_value("orbObject", anyArg0, ARG_IN.value);
                                        Any anyArg1 = _orb().create_any();
                                        // A bound of 0 makes the sequence<string> unbounded to
                                        // match repIds, and StringsHelper turns the filled Any
                                        // into a String[].
                                        anyArg1.type(_orb().create_sequence_tc(0, _orb().get_primitive_tc(TCKind.tk_string)));
                                        listArg0.add_value("repIds", anyArg1, ARG_IN.value);
                                        Any anyArg2 = _orb().create_any();
                                        anyArg2.type(_orb().get_primitive_tc(TCKind.tk_boolean));
                                        listArg0.add_value("proxy", anyArg2, ARG_IN.value);
                                        request.params(listArg0);
                                        org.omg.CORBA.Object arg0 = anyArg0.extract_Object();
                                        String[] arg1 = StringsHelper.extract(anyArg1);
                                        boolean arg2 = anyArg2.extract_boolean();
                                        // The reference the implementation returns is sent back
                                        // the same way as for locate.
                                        org.omg.CORBA.Object result = target.importOrbProxyAs(arg0, arg1, arg2);
                                        Any resultAny = _orb().create_any();
                                        resultAny.insert_Object(result);
                                        request.result(resultAny);
                                        break;
                                }
                                case 2:{
                                        // exportWebServerAs follows the same shape, except that
                                        // its third argument is an IDL long stream id instead of a
                                        // flag.
                                        NVList listArg0 = _orb().create_list(0);
                                        Any anyArg0 = _orb().create_any();
                                        anyArg0.type(_orb().get_primitive_tc(TCKind.tk_objref));
                                        listArg0.add_value("webObject", anyArg0, ARG_IN.value);
                                        Any anyArg1 = _orb().create_any();
                                        anyArg1.type(_orb().create_sequence_tc(0, _orb().get_primitive_tc(TCKind.tk_string)));
                                        listArg0.add_value("repIds", anyArg1, ARG_IN.value);
                                        Any anyArg2 = _orb().create_any();
                                        // IDL long is 32 bits, so streamId is read with
                                        // extract_long into a Java int.
                                        anyArg2.type(_orb().get_primitive_tc(TCKind.tk_long));
                                        listArg0.add_value("streamId", anyArg2, ARG_IN.value);
                                        request.params(listArg0);
                                        org.omg.CORBA.Object arg0 = anyArg0.extract_Object();
                                        String[] arg1 = StringsHelper.extract(anyArg1);
                                        int arg2 = anyArg2.extract_long();
                                        org.omg.CORBA.Object result = target.exportWebServerAs(arg0, arg1, arg2);
                                        Any resultAny = _orb().create_any();
                                        resultAny.insert_Object(result);
                                        request.result(resultAny);
                                        break;
                                }
                                case 3:{
                                        NVList listArg0 = _orb().create_list(0);
                                        Any anyArg0 = _orb().create_any();
                                        anyArg0.type(_orb().get_primitive_tc(TCKind.tk_objref));
                                        listArg0.add_value("webObject", anyArg0, ARG_IN.value);
                                        // deactivateWebServer takes one object and returns
                                        // nothing, so no result Any is set.
                                        request.params(listArg0);
                                        org.omg.CORBA.Object arg0 = anyArg0.extract_Object();
                                        target.deactivateWebServer(arg0);
                                        break;
                                }
                                case 4:{
                                        NVList listArg0 = _orb().create_list(0);
                                        Any anyArg0 = _orb().create_any();
                                        anyArg0.type(_orb().get_primitive_tc(TCKind.tk_string));
                                        // ARG_OUT entries carry no value from the caller; the Any
                                        // holds only the type so the ORB can marshal the reply.
                                        listArg0.add_value("banner", anyArg0, ARG_OUT.value);
                                        // Each holder is created right after its Any: the holder
                                        // is what the implementation writes to, and the Any is
                                        // what goes on the wire.
                                        StringHolder arg0 = new StringHolder();
                                        Any anyArg1 = _orb().create_any();
                                        anyArg1.type(_orb().get_primitive_tc(TCKind.tk_string));
                                        listArg0.add_value("java", anyArg1, ARG_OUT.value);
                                        StringHolder arg1 = new StringHolder();
                                        Any anyArg2 = _orb().create_any();
                                        anyArg2.type(_orb().get_primitive_tc(TCKind.tk_string));
                                        listArg0.add_value("platform", anyArg2, ARG_OUT.value);
                                        StringHolder arg2 = new StringHolder();
                                        request.params(listArg0);
                                        // getEnv fills the three StringHolders, and their values
                                        // are copied into the Anys already given to
                                        // request.params, which is how they reach the caller, so
                                        // these inserts must follow the call.
                                        target.getEnv(arg0, arg1, arg2);
                                        anyArg0.insert_string(arg0.value);
                                        anyArg1.insert_string(arg1.value);
                                        anyArg2.insert_string(arg2.value);
                                        break;
                                }
                                case 5:{
                                        // getEndpoint has only out parameters, so params is called
                                        // before the method runs and nothing is extracted.
                                        NVList listArg0 = _orb().create_list(0);
                                        Any anyArg0 = _orb().create_any();
                                        anyArg0.type(_orb().get_primitive_tc(TCKind.tk_string));
                                        listArg0.add_value("host", anyArg0, ARG_OUT.value);
                                        StringHolder arg0 = new StringHolder();
                                        Any anyArg1 = _orb().create_any();
                                        // The port travels as an IDL long, so the IntHolder value
                                        // goes back through insert_long.
                                        anyArg1.type(_orb().get_primitive_tc(TCKind.tk_long));
                                        listArg0.add_value("port", anyArg1, ARG_OUT.value);
                                        IntHolder arg1 = new IntHolder();
                                        request.params(listArg0);
                                        // The holders start empty, so the port stays 0 and the
                                        // host stays null unless getEndpoint sets them.
                                        target.getEndpoint(arg0, arg1);
                                        anyArg0.insert_string(arg0.value);
                                        anyArg1.insert_long(arg1.value);
                                        break;
                                }
                                default:{
                                        // Reached only if _methods maps a name to an index that
                                        // has no case.
                                        throw new MARSHAL();
                                }
                        }
                }
                /**
                 * Shared by all instances and filled once in the static block, it maps each
                 * operation name to the case number used in invoke.
                 */
                private static Dictionary _methods = new Hashtable();
                static {
                        _methods.put("locate", new Integer(0));
                        _methods.put("importOrbProxyAs", new Integer(1));
                        _methods.put("exportWebServerAs", new Integer(2));
                        _methods.put("deactivateWebServer", new Integer(3));
                        _methods.put("getEnv", new Integer(4));
                        _methods.put("getEndpoint", new Integer(5));
                }
                /**
                 * Each abstract method is one IDL operation, and adding one needs a matching
                 * _methods entry and a case in invoke.
                 */
                public abstract org.omg.CORBA.Object locate(String repId, String objectName, String hostName, boolean proxy);
                public abstract org.omg.CORBA.Object importOrbProxyAs(org.omg.CORBA.Object orbObject, String[] repIds, boolean proxy);
                public abstract org.omg.CORBA.Object exportWebServerAs(org.omg.CORBA.Object webObject, String[] repIds, int streamId);
                public abstract void deactivateWebServer(org.omg.CORBA.Object webObject);
                /**
                 * Out parameters appear as holders: the implementation sets their value fields,
                 * and invoke copies them into the reply.
                 */
                public abstract void getEnv(StringHolder banner, StringHolder java, StringHolder platform);
                public abstract void getEndpoint(StringHolder host, IntHolder port);
}
