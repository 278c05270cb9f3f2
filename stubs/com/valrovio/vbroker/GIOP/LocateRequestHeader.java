// Stand-in written from the ORB's own callers and the GIOP 1.0 specification.
package com.valrovio.vbroker.GIOP;

import com.valrovio.vbroker.orb.OctetSequence;

public class LocateRequestHeader {
    public int request_id;
    public byte[] object_key;

    public LocateRequestHeader(int request_id, byte[] object_key) {
        this.request_id = request_id;
        this.object_key = object_key;
    }

    public String toString() {
        return "LocateRequest[id=" + request_id + ", key=" + new OctetSequence(object_key) + "]";
    }
}
