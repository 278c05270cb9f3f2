// Stand-in written from its callers (the gatekeeper sources and the other stand-in classes): the
// original ORB runtime cannot be had.
package com.valrovio.vbroker.orb;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The id of an object key. A key is: kind octet ('P' persistent, 'T' transient), id length (2 octets,
 * big endian), the id, then zero octets up to length() (padding, see proxyLength).
 */
public class ObjectId {
    static final byte PERSISTENT = 'P';
    static final byte TRANSIENT = 'T';

    private final byte _kind;
    private final byte[] _id;
    private int _length;

    ObjectId(byte kind, byte[] id) {
        _kind = kind;
        _id = id;
        _length = 3 + id.length;
    }

    /** The length of the object key made from this id. */
    public int length() {
        return _length;
    }

    /** Pads the key to n octets, or to n plus a multiple of 16 when the id needs more room. */
    public void proxyLength(int n) {
        while (n < 3 + _id.length) {
            n += 16;
        }
        _length = n;
    }

    byte[] key() {
        byte[] key = new byte[_length];
        key[0] = _kind;
        key[1] = (byte) (_id.length >> 8);
        key[2] = (byte) _id.length;
        System.arraycopy(_id, 0, key, 3, _id.length);
        return key;
    }

    /** The key without its padding, as a map key. */
    String core() {
        return (char) _kind + new String(_id, StandardCharsets.ISO_8859_1);
    }

    /** The name a persistent id was made from, else null. */
    String name() {
        return _kind == PERSISTENT ? new String(_id, StandardCharsets.UTF_8) : null;
    }

    /** Parses a key of this ORB; null for any other key. */
    static ObjectId parse(byte[] key) {
        if (key == null || key.length < 3 || (key[0] != PERSISTENT && key[0] != TRANSIENT)) {
            return null;
        }
        int n = ((key[1] & 0xff) << 8) | (key[2] & 0xff);
        if (3 + n > key.length) {
            return null;
        }
        for (int i = 3 + n; i < key.length; i++) {
            if (key[i] != 0) {
                return null;
            }
        }
        byte[] id = Arrays.copyOfRange(key, 3, 3 + n);
        return key[0] == TRANSIENT ? new TransientId(id) : new ObjectId(PERSISTENT, id);
    }
}
