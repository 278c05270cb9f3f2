package com.valrovio.vbroker.gatekeeper;

//
//    A skeleton for (start, shutdown) services exposed for
//    remote management of gatekeeper service
//
public class AdminImpl extends _AdminImplBase {

    /**
     * The given GateKeeper receives every start and shutdown call unchanged.
     */
    public AdminImpl(GateKeeper gk) {
        _gatekeeper = gk;
    }

    public void start() {
        _gatekeeper.start();
    }

    public void shutdown() {
        _gatekeeper.shutdown();
    }

    private GateKeeper _gatekeeper;
}
