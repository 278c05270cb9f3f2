// Stand-in written from the gatekeeper's callers (Forwarder, MessageProtocolAdapter) and the GIOP 1.0 specification.
package com.valrovio.vbroker.GIOP;

import com.valrovio.vbroker.IOP.ServiceContext;
import com.valrovio.vbroker.orb.OctetSequence;

/** GIOP 1.0 RequestHeader, fields in wire order. */
public class RequestHeader {
    public ServiceContext[] service_context;
    public int request_id;
    public boolean response_expected;
    public byte[] object_key;
    public String operation;
    public byte[] requesting_principal;

    /**
     * This stub has only the full constructor; an IDL-generated struct also has a no-argument one.
     */
    public RequestHeader(ServiceContext[] service_context, int request_id, boolean response_expected,
                         byte[] object_key, String operation, byte[] requesting_principal) {
        this.service_context = service_context;
        this.request_id = request_id;
        this.response_expected = response_expected;
        this.object_key = object_key;
        this.operation = operation;
        this.requesting_principal = requesting_principal;
    }

    public String toString() {
        return "Request[id=" + request_id + ", op=" + operation + (response_expected ? "" : ", oneway")
            + ", contexts=" + service_context.length + ", key=" + new OctetSequence(object_key) + "]";
    }
}
