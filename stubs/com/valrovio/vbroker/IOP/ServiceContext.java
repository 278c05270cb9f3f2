// Stand-in written from the gatekeeper's callers (Forwarder, MessageProtocolAdapter) and the IOP module of the CORBA specification.
package com.valrovio.vbroker.IOP;

public class ServiceContext {
    public int context_id;
    public byte[] context_data;

    public ServiceContext(int context_id, byte[] context_data) {
        this.context_id = context_id;
        this.context_data = context_data;
    }
}
