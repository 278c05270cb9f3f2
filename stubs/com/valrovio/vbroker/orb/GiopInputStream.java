// Stand-in written from the gatekeeper's callers (Forwarder, MessageProtocolAdapter) and the CDR 1.0 rules of the
// GIOP specification.
package com.valrovio.vbroker.orb;

import com.valrovio.vbroker.IOP.IOR;
import com.valrovio.vbroker.IOP.IORHelper;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.NO_IMPLEMENT;

/**
 * CDR 1.0 reader over a whole GIOP message (or an encapsulation): data[0] is the message start, every position is
 * absolute and alignment is relative to data[0]. The body is the range [dataOffset(), offset()).
 */
public class GiopInputStream extends org.omg.CORBA.portable.InputStream {
    private final ORB _orb;
    private final byte[] _data;
    private final int _length;
    private final boolean _little;
    private int _pos;
    private int _dataOffset;

    public GiopInputStream(ORB orb, byte[] data, int length, boolean littleEndian) {
        _orb = orb;
        _data = data;
        _length = length;
        _little = littleEndian;
    }

    public int offset() {
        return _pos;
    }

    public void offset(int pos) {
        _pos = pos;
    }

    public int dataOffset() {
        return _dataOffset;
    }

    public void dataOffset(int pos) {
        _dataOffset = pos;
    }

    public int length() {
        return _length;
    }

    /** true = little endian. */
    public boolean byteOrder() {
        return _little;
    }

    public byte[] data() {
        return _data;
    }

    public org.omg.CORBA.ORB orb() {
        return _orb;
    }

    public byte[] readByteArray(int n) {
        need(n);
        byte[] b = Arrays.copyOfRange(_data, _pos, _pos + n);
        _pos += n;
        return b;
    }

    private void need(int n) {
        if (n < 0 || n > _length - _pos) {
            throw new MARSHAL("read of " + n + " bytes at " + _pos + " past the end " + _length);
        }
    }

    private long read(int size) {
        _pos = (_pos + size - 1) & -size;
        need(size);
        long v = 0;
        for (int i = 0; i < size; i++) {
            v = v << 8 | (_data[_pos + (_little ? size - 1 - i : i)] & 0xff);
        }
        _pos += size;
        return v;
    }

    public boolean read_boolean() {
        return read_octet() != 0;
    }

    public char read_char() {
        return (char) (read_octet() & 0xff);
    }

    public char read_wchar() {
        throw new NO_IMPLEMENT("wchar");
    }

    public byte read_octet() {
        need(1);
        return _data[_pos++];
    }

    public short read_short() {
        return (short) read(2);
    }

    public short read_ushort() {
        return (short) read(2);
    }

    public int read_long() {
        return (int) read(4);
    }

    public int read_ulong() {
        return (int) read(4);
    }

    public long read_longlong() {
        return read(8);
    }

    public long read_ulonglong() {
        return read(8);
    }

    public float read_float() {
        return Float.intBitsToFloat(read_long());
    }

    public double read_double() {
        return Double.longBitsToDouble(read_longlong());
    }

    /** Length including the terminating NUL, then the ISO 8859-1 characters and the NUL (a length of 0 reads as ""). */
    public String read_string() {
        int n = read_ulong();
        if (n == 0) {
            return "";
        }
        need(n);
        if (_data[_pos + n - 1] != 0) {
            throw new MARSHAL("string not terminated by NUL");
        }
        String s = new String(_data, _pos, n - 1, StandardCharsets.ISO_8859_1);
        _pos += n;
        return s;
    }

    public String read_wstring() {
        throw new NO_IMPLEMENT("wstring");
    }

    public void read_boolean_array(boolean[] v, int off, int len) {
        for (int i = 0; i < len; i++) {
            v[off + i] = read_boolean();
        }
    }

    public void read_char_array(char[] v, int off, int len) {
        for (int i = 0; i < len; i++) {
            v[off + i] = read_char();
        }
    }

    public void read_wchar_array(char[] v, int off, int len) {
        throw new NO_IMPLEMENT("wchar");
    }

    public void read_octet_array(byte[] v, int off, int len) {
        need(len);
        System.arraycopy(_data, _pos, v, off, len);
        _pos += len;
    }

    public void read_short_array(short[] v, int off, int len) {
        for (int i = 0; i < len; i++) {
            v[off + i] = read_short();
        }
    }

    public void read_ushort_array(short[] v, int off, int len) {
        read_short_array(v, off, len);
    }

    public void read_long_array(int[] v, int off, int len) {
        for (int i = 0; i < len; i++) {
            v[off + i] = read_long();
        }
    }

    public void read_ulong_array(int[] v, int off, int len) {
        read_long_array(v, off, len);
    }

    public void read_longlong_array(long[] v, int off, int len) {
        for (int i = 0; i < len; i++) {
            v[off + i] = read_longlong();
        }
    }

    public void read_ulonglong_array(long[] v, int off, int len) {
        read_longlong_array(v, off, len);
    }

    public void read_float_array(float[] v, int off, int len) {
        for (int i = 0; i < len; i++) {
            v[off + i] = read_float();
        }
    }

    public void read_double_array(double[] v, int off, int len) {
        for (int i = 0; i < len; i++) {
            v[off + i] = read_double();
        }
    }

    /** An IOR; the nil reference (no profiles) reads as null. */
    public org.omg.CORBA.Object read_Object() {
        IOR ior = IORHelper.read(this);
        return ior.profiles.length == 0 ? null : _orb.iorToObject(ior);
    }

    /**
     * A TypeCode is not decoded in this stub, which throws NO_IMPLEMENT, unlike the CDR input
     * stream of a full ORB, which reads the TypeCode from the message.
     */
    public org.omg.CORBA.TypeCode read_TypeCode() {
        throw new NO_IMPLEMENT("TypeCode");
    }

    /**
     * An any value is not decoded in this stub, which throws NO_IMPLEMENT, unlike the CDR input
     * stream of a full ORB, which reads the TypeCode and then the value it describes.
     */
    public org.omg.CORBA.Any read_any() {
        throw new NO_IMPLEMENT("any");
    }
}
