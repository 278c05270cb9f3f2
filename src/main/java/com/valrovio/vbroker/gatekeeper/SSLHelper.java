/*
 * Declares the SSL set-up applied to an ORB: init with the settings, then add certificates and
 * request client certificates.
 */
package com.valrovio.vbroker.gatekeeper;

/**
 * SSL set-up of an ORB, implemented by com.valrovio.vbroker.ssl.GateKeeperHelper.
 */
public interface SSLHelper {
    void init(com.valrovio.vbroker.orb.ORB orb, java.util.Properties props);

    void addCertificate(String certificate, String keyAndPassword);

    void requestClientCertificate();
}
