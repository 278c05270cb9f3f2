/*
 * Declares a CORBA object interface offering two operations, start and shutdown, which take no
 * arguments and return nothing.
 */
package com.valrovio.vbroker.gatekeeper;

public interface Admin extends org.omg.CORBA.Object {
    void start();

    void shutdown();
}
