// Stand-in written from the gatekeeper's callers (Forwarder, MessageProtocolAdapter) and the CDR 1.0 rules of the
// GIOP specification.
package com.valrovio.vbroker.orb;

import com.valrovio.vbroker.GIOP.RequestHeader;
import com.valrovio.vbroker.IOP.IORHelper;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.omg.CORBA.NO_IMPLEMENT;

/**
 * CDR 1.0 writer of a whole GIOP message (or an encapsulation): positions are absolute from the message start, and
 * alignment is relative to it. Setting offset() back lets a writer patch earlier bytes; size() is the high-water mark.
 */
public class GiopOutputStream extends org.omg.CORBA.portable.OutputStream {
    private final ORB _orb;
    private final boolean _little;
    private byte[] _buf = new byte[256];
    private int _pos;
    private int _size;
    private RequestHeader _request;

    public GiopOutputStream(ORB orb, boolean littleEndian) {
        _orb = orb;
        _little = littleEndian;
    }

    public int offset() {
        return _pos;
    }

    public void offset(int pos) {
        _pos = pos;
    }

    public int size() {
        return _size;
    }

    /** true = little endian. */
    public boolean byteOrder() {
        return _little;
    }

    public void request(RequestHeader hdr) {
        _request = hdr;
    }

    public RequestHeader request() {
        return _request;
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(_buf, _size);
    }

    public org.omg.CORBA.ORB orb() {
        return _orb;
    }

    public org.omg.CORBA.portable.InputStream create_input_stream() {
        return new GiopInputStream(_orb, toByteArray(), _size, _little);
    }

    private void ensure(int n) {
        if (_pos + n > _buf.length) {
            _buf = Arrays.copyOf(_buf, Math.max(2 * _buf.length, _pos + n));
        }
    }

    private void moved() {
        _size = Math.max(_size, _pos);
    }

    private void write(long v, int size) {
        int aligned = (_pos + size - 1) & -size;
        ensure(aligned - _pos + size);
        while (_pos < aligned) {
            _buf[_pos++] = 0;
        }
        for (int i = 0; i < size; i++) {
            _buf[_pos + (_little ? i : size - 1 - i)] = (byte) (v >> (8 * i));
        }
        _pos += size;
        moved();
    }

    public void write_boolean(boolean v) {
        write_octet((byte) (v ? 1 : 0));
    }

    public void write_char(char v) {
        write_octet((byte) v);
    }

    public void write_wchar(char v) {
        throw new NO_IMPLEMENT("wchar");
    }

    public void write_octet(byte v) {
        ensure(1);
        _buf[_pos++] = v;
        moved();
    }

    public void write_short(short v) {
        write(v, 2);
    }

    public void write_ushort(short v) {
        write(v, 2);
    }

    public void write_long(int v) {
        write(v, 4);
    }

    public void write_ulong(int v) {
        write(v, 4);
    }

    public void write_longlong(long v) {
        write(v, 8);
    }

    public void write_ulonglong(long v) {
        write(v, 8);
    }

    public void write_float(float v) {
        write_long(Float.floatToIntBits(v));
    }

    public void write_double(double v) {
        write_longlong(Double.doubleToLongBits(v));
    }

    /** Length including the terminating NUL, then the ISO 8859-1 characters and the NUL. */
    public void write_string(String v) {
        byte[] b = v.getBytes(StandardCharsets.ISO_8859_1);
        write_ulong(b.length + 1);
        write_octet_array(b, 0, b.length);
        write_octet((byte) 0);
    }

    public void write_wstring(String v) {
        throw new NO_IMPLEMENT("wstring");
    }

    public void write_boolean_array(boolean[] v, int off, int len) {
        for (int i = 0; i < len; i++) {
            write_boolean(v[off + i]);
        }
    }

    public void write_char_array(char[] v, int off, int len) {
        for (int i = 0; i < len; i++) {
            write_char(v[off + i]);
        }
    }

    public void write_wchar_array(char[] v, int off, int len) {
        throw new NO_IMPLEMENT("wchar");
    }

    public void write_octet_array(byte[] v, int off, int len) {
        ensure(len);
        System.arraycopy(v, off, _buf, _pos, len);
        _pos += len;
        moved();
    }

    public void write_short_array(short[] v, int off, int len) {
        for (int i = 0; i < len; i++) {
            write_short(v[off + i]);
        }
    }

    public void write_ushort_array(short[] v, int off, int len) {
        write_short_array(v, off, len);
    }

    public void write_long_array(int[] v, int off, int len) {
        for (int i = 0; i < len; i++) {
            write_long(v[off + i]);
        }
    }

    public void write_ulong_array(int[] v, int off, int len) {
        write_long_array(v, off, len);
    }

    public void write_longlong_array(long[] v, int off, int len) {
        for (int i = 0; i < len; i++) {
            write_longlong(v[off + i]);
        }
    }

    public void write_ulonglong_array(long[] v, int off, int len) {
        write_longlong_array(v, off, len);
    }

    public void write_float_array(float[] v, int off, int len) {
        for (int i = 0; i < len; i++) {
            write_float(v[off + i]);
        }
    }

    public void write_double_array(double[] v, int off, int len) {
        for (int i = 0; i < len; i++) {
            write_double(v[off + i]);
        }
    }

    /** null gives the nil reference: an empty type id and no profiles. */
    public void write_Object(org.omg.CORBA.Object obj) {
        if (obj == null) {
            write_string("");
            write_ulong(0);
        } else {
            IORHelper.write(this, _orb.getDelegate(obj).ior(obj));
        }
    }

    /**
     * A TypeCode is not encoded in this stub, which throws NO_IMPLEMENT, unlike the CDR output
     * stream of a full ORB, which marshals it into the message.
     */
    public void write_TypeCode(org.omg.CORBA.TypeCode tc) {
        throw new NO_IMPLEMENT("TypeCode");
    }

    /**
     * An any value is not encoded in this stub, which throws NO_IMPLEMENT, unlike the CDR output
     * stream of a full ORB, which writes the TypeCode and then the value.
     */
    public void write_any(org.omg.CORBA.Any any) {
        throw new NO_IMPLEMENT("any");
    }
}
