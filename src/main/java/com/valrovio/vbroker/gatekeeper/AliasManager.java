/*
 * Declares the gatekeeper's remote operations: locating a named object, putting interior
 * references behind proxies, exporting outside objects over a callback stream and withdrawing
 * them, and returning environment strings and the callback endpoint through holders.
 */
package com.valrovio.vbroker.gatekeeper;

import org.omg.CORBA.IntHolder;
import org.omg.CORBA.StringHolder;

/**
 * The gatekeeper's exterior interface (IDL:valrovio.com/gatekeeper/AliasManager:1.0).
 */
public interface AliasManager extends org.omg.CORBA.Object {
    org.omg.CORBA.Object locate(String repId, String objectName, String hostName, boolean proxy);

    org.omg.CORBA.Object importOrbProxyAs(org.omg.CORBA.Object orbObject, String[] repIds, boolean proxy);

    org.omg.CORBA.Object exportWebServerAs(org.omg.CORBA.Object webObject, String[] repIds, int streamId);

    void deactivateWebServer(org.omg.CORBA.Object webObject);

    void getEnv(StringHolder banner, StringHolder java, StringHolder platform);

    void getEndpoint(StringHolder host, IntHolder port);
}
