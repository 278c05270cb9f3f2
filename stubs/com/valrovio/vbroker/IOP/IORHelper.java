// Stand-in written from the gatekeeper's callers (Forwarder, MessageProtocolAdapter) and the CORBA specification
// (CDR encoding of IOP::IOR, stringified "IOR:" references).
package com.valrovio.vbroker.IOP;

import com.valrovio.vbroker.orb.GiopInputStream;
import com.valrovio.vbroker.orb.GiopOutputStream;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * This stub has toString and fromString, which an IDL-generated helper lacks (there the ORB's
 * object_to_string and string_to_object do that job), and it has none of the helper's insert,
 * extract, type or id methods.
 */
public class IORHelper {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static IOR read(InputStream in) {
        String typeId = in.read_string();
        TaggedProfile[] profiles = new TaggedProfile[in.read_ulong()];
        for (int i = 0; i < profiles.length; i++) {
            int tag = in.read_ulong();
            byte[] data = new byte[in.read_ulong()];
            in.read_octet_array(data, 0, data.length);
            profiles[i] = new TaggedProfile(tag, data);
        }
        return new IOR(typeId, profiles);
    }

    public static void write(OutputStream out, IOR ior) {
        out.write_string(ior.type_id);
        out.write_ulong(ior.profiles.length);
        for (TaggedProfile p : ior.profiles) {
            out.write_ulong(p.tag);
            out.write_ulong(p.profile_data.length);
            out.write_octet_array(p.profile_data, 0, p.profile_data.length);
        }
    }

    /** "IOR:" followed by the hex digits of a big-endian encapsulation of the IOR. */
    public static String toString(IOR ior) {
        GiopOutputStream out = new GiopOutputStream(null, false);
        out.write_octet((byte) 0);
        write(out, ior);
        byte[] data = out.toByteArray();
        StringBuilder b = new StringBuilder("IOR:");
        for (byte x : data) {
            b.append(HEX[(x >> 4) & 15]).append(HEX[x & 15]);
        }
        return b.toString();
    }

    public static IOR fromString(String s) {
        if (s == null || !s.regionMatches(true, 0, "IOR:", 0, 4) || s.length() % 2 != 0 || s.length() < 6) {
            throw new BAD_PARAM("not a stringified IOR: " + s);
        }
        byte[] data = new byte[(s.length() - 4) / 2];
        for (int i = 0; i < data.length; i++) {
            int hi = Character.digit(s.charAt(4 + 2 * i), 16);
            int lo = Character.digit(s.charAt(5 + 2 * i), 16);
            if (hi < 0 || lo < 0) {
                throw new BAD_PARAM("bad hex digit in stringified IOR");
            }
            data[i] = (byte) (hi << 4 | lo);
        }
        try {
            GiopInputStream in = new GiopInputStream(null, data, data.length, (data[0] & 1) != 0);
            in.offset(1);
            return read(in);
        } catch (SystemException e) {
            throw new BAD_PARAM("malformed stringified IOR: " + e);
        }
    }
}
