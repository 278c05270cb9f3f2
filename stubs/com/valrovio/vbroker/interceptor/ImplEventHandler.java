// Stand-in written from its callers (the gatekeeper sources and the other stand-in classes): the
// original ORB runtime cannot be had.
package com.valrovio.vbroker.interceptor;

import org.omg.CORBA.Principal;

/**
 * Events about a servant registered with HandlerRegistry.reg_obj_impl_handler. The ORB calls unbind
 * when a client connection that located or called it is closed with CloseConnection, and
 * client_aborted when such a connection breaks.
 */
public interface ImplEventHandler {
    void bind(ConnectionInfo info, Principal principal, org.omg.CORBA.Object servant);

    void unbind(ConnectionInfo info, Principal principal, org.omg.CORBA.Object servant);

    void client_aborted(ConnectionInfo info, org.omg.CORBA.Object servant);

    void pre_method(ConnectionInfo info, Principal principal, String operation, org.omg.CORBA.Object servant);

    void post_method(ConnectionInfo info, Principal principal, String operation, org.omg.CORBA.Object servant);

    void post_method_exception(ConnectionInfo info, Principal principal, String operation, String exception,
            org.omg.CORBA.Object servant);
}
