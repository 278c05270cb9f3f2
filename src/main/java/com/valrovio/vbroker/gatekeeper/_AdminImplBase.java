/*
 * Server-side dynamic skeleton for the Admin interface: invoke maps the request's operation name
 * to an index through _methods and calls the matching abstract method on the object itself.
 * Subclasses supply start and shutdown, and since both take no arguments and return nothing,
 * invoke neither reads parameters nor sets a result.
 */
package com.valrovio.vbroker.gatekeeper;

import java.util.Dictionary;
import java.util.Hashtable;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.MARSHAL;

public abstract class _AdminImplBase 
        extends org.omg.CORBA.DynamicImplementation 
        implements com.valrovio.vbroker.gatekeeper.Admin {
                protected com.valrovio.vbroker.gatekeeper.Admin _wrapper;
                private String _name;
                public Admin _this() { return this; }
                public String _object_name() { return _name; }
                /**
                 * Only this constructor sets _name; with the no-argument constructor, _object_name
                 * returns null.
                 */
                protected _AdminImplBase( String name ) { _name = name; }
                public _AdminImplBase() {}
                public String toString() {
                    // If super.toString throws a CORBA SystemException, as it can for an object
                    // not yet bound to an ORB, a fixed label is returned instead.
                    try { return super.toString(); }
                    catch( org.omg.CORBA.SystemException ex ) {
                        return "Unbound instance of com.valrovio.vbroker.gatekeeper.Admin";
                    }
                }
                public String[] _ids() { return __ids; }
                private static String[] __ids = { 
                "IDL:valrovio.com/gatekeeper/Admin:1.0" };
                public void invoke ( org.omg.CORBA.ServerRequest request ) {
                        com.valrovio.vbroker.gatekeeper.Admin target = _this() ;
                        Object method = _methods.get(request.op_name() );
                        if (method == null) {
                                // An operation name missing from _methods is answered with
                                // BAD_OPERATION carrying that name.
                                throw new BAD_OPERATION(request.op_name());
                        }
                        switch(((Integer) method).intValue()) {
                                case 0:{
                                        target.start();
                                        break;
                                }
                                case 1:{
                                        target.shutdown();
                                        break;
                                }
                                default:{
                                        // Reached only if _methods holds an index that has no case
                                        // here.
                                        throw new MARSHAL();
                                }
                        }
                }
                private static Dictionary _methods = new Hashtable();
                static {
                        _methods.put("start", new Integer(0));
                        _methods.put("shutdown", new Integer(1));
                }
                public abstract void start();
                public abstract void shutdown();
}
