// Stand-in written from the gatekeeper's callers (Forwarder, Manager).
package com.valrovio.vbroker.IOP;

public class IORHolder {
    public IOR value;

    public IORHolder(IOR value) {
        this.value = value;
    }
}
