// Stand-in written from the gatekeeper's callers (Forwarder).
package com.valrovio.vbroker.GIOP;

public class RequestHeaderHolder {
    public RequestHeader value;

    public RequestHeaderHolder(RequestHeader value) {
        this.value = value;
    }
}
