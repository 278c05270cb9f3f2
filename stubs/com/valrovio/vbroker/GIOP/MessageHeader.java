// Stand-in written from the gatekeeper's callers (Forwarder, MessageProtocolAdapter) and the GIOP specification.
package com.valrovio.vbroker.GIOP;

/** The 12-byte GIOP message header: magic, version, byte order (1.0 boolean, 1.1 flags bit 0), type, body size. */
public class MessageHeader {
    public byte[] magic;
    public byte major;
    public byte minor;
    public boolean littleEndian;
    public byte message_type;
    public int message_size;

    public String toString() {
        return "GIOP " + major + "." + minor + " type " + message_type + " size " + message_size
            + (littleEndian ? " little endian" : " big endian");
    }
}
