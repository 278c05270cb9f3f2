// Stand-in written from the gatekeeper's callers (Forwarder, MessageProtocolAdapter) and the IIOP specification
// (ProfileBody_1_0 / ProfileBody_1_1, the latter also used by IIOP 1.2).
package com.valrovio.vbroker.IIOP_1_1;

import com.valrovio.vbroker.orb.GiopInputStream;
import com.valrovio.vbroker.orb.GiopOutputStream;
import com.valrovio.vbroker.orb.OctetSequence;

import org.omg.CORBA.MARSHAL;

public class ProfileBody {
    public byte major;
    public byte minor;
    public String host;
    public short port;
    public byte[] object_key;

    public ProfileBody(byte major, byte minor, String host, int port, byte[] object_key) {
        this.major = major;
        this.minor = minor;
        this.host = host;
        this.port = (short) port;
        this.object_key = object_key;
    }

    /** Decodes an IIOP profile encapsulation of either byte order; tagged components (IIOP 1.1+) are skipped. */
    public static ProfileBody decode(byte[] profile_data) {
        if (profile_data.length == 0) {
            throw new MARSHAL("empty IIOP profile");
        }
        GiopInputStream in = new GiopInputStream(null, profile_data, profile_data.length, (profile_data[0] & 1) != 0);
        in.offset(1);
        byte major = in.read_octet();
        byte minor = in.read_octet();
        if (major != 1) {
            throw new MARSHAL("IIOP version " + major + "." + minor);
        }
        String host = in.read_string();
        int port = in.read_ushort() & 0xffff;
        byte[] key = in.readByteArray(in.read_ulong());
        return new ProfileBody(major, minor, host, port, key);
    }

    /** A big-endian encapsulation with the fields' version (1.0: no component list; 1.1 and later: an empty one). */
    public byte[] encode() {
        GiopOutputStream out = new GiopOutputStream(null, false);
        out.write_octet((byte) 0);
        out.write_octet(major);
        out.write_octet(minor);
        out.write_string(host);
        out.write_ushort(port);
        out.write_ulong(object_key.length);
        out.write_octet_array(object_key, 0, object_key.length);
        if (minor >= 1) {
            out.write_ulong(0);
        }
        return out.toByteArray();
    }

    public String toString() {
        return "IIOP " + major + "." + minor + " " + host + ":" + (port & 0xffff) + " key " + new OctetSequence(object_key);
    }
}
