// Stand-in written from the ORB's own callers and the GIOP 1.0 specification.
package com.valrovio.vbroker.GIOP;

/** locate_status: 0 UNKNOWN_OBJECT, 1 OBJECT_HERE, 2 OBJECT_FORWARD (an IOR follows in the body). */
public class LocateReplyHeader {
    public int request_id;
    public int locate_status;

    public LocateReplyHeader(int request_id, int locate_status) {
        this.request_id = request_id;
        this.locate_status = locate_status;
    }

    public String toString() {
        return "LocateReply[id=" + request_id + ", status=" + locate_status + "]";
    }
}
