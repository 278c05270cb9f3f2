// Stand-in written from the gatekeeper's callers (Forwarder, MessageProtocolAdapter) and the GIOP 1.0 specification.
package com.valrovio.vbroker.GIOP;

import com.valrovio.vbroker.IOP.ServiceContext;

/** GIOP 1.0/1.1 ReplyHeader, fields in wire order. */
public class ReplyHeader {
    public ServiceContext[] service_context;
    public int request_id;
    public ReplyStatusType reply_status;

    public ReplyHeader(ServiceContext[] service_context, int request_id, ReplyStatusType reply_status) {
        this.service_context = service_context;
        this.request_id = request_id;
        this.reply_status = reply_status;
    }

    public ReplyHeader() {
    }

    public String toString() {
        return "Reply[id=" + request_id + ", status=" + reply_status + "]";
    }
}
