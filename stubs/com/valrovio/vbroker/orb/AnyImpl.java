// Stand-in written from the gatekeeper's callers (_AliasManagerImplBase, StringsHelper) and the Any interface of
// the CORBA specification.
package com.valrovio.vbroker.orb;

import java.io.Serializable;
import java.util.Objects;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.TypeCodePackage.BadKind;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * An Any of the kinds the gatekeeper's skeletons use: null/void, string, boolean, long, ulong, short, objref and
 * sequences of those. The value is held as a Java object (a sequence as an Object[]).
 */
public class AnyImpl extends Any {
    private final ORB _orb;
    private TypeCode _type = new TypeCodeImpl(TCKind.tk_null);
    private Object _value;

    public AnyImpl(ORB orb) {
        _orb = orb;
    }

    public TypeCode type() {
        return _type;
    }

    public void type(TypeCode tc) {
        _type = tc;
        _value = null;
    }

    public boolean equal(Any a) {
        // Only another AnyImpl can compare equal in this stub, whereas the CORBA Any compares type
        // and value for an Any of any implementation.
        return a instanceof AnyImpl && _type.equal(a.type()) && Objects.deepEquals(_value, ((AnyImpl) a)._value);
    }

    public void read_value(InputStream in, TypeCode tc) {
        _type = tc;
        _value = read(in, tc);
    }

    public void write_value(OutputStream out) {
        write(out, _type, _value);
    }

    public OutputStream create_output_stream() {
        return new GiopOutputStream(_orb, false);
    }

    /** A stream over the marshalled value (a sequence reads as a ulong count, then its elements). */
    public InputStream create_input_stream() {
        GiopOutputStream out = new GiopOutputStream(_orb, false);
        write_value(out);
        return out.create_input_stream();
    }

    private static Object read(InputStream in, TypeCode tc) {
        switch (tc.kind().value()) {
            case TCKind._tk_null:
            case TCKind._tk_void:
                return null;
            case TCKind._tk_string:
                return in.read_string();
            case TCKind._tk_boolean:
                return in.read_boolean();
            case TCKind._tk_long:
            case TCKind._tk_ulong:
                return in.read_long();
            case TCKind._tk_short:
                return in.read_short();
            case TCKind._tk_objref:
                return in.read_Object();
            case TCKind._tk_sequence:
                Object[] v = new Object[in.read_ulong()];
                int bound = length(tc);
                if (bound > 0 && v.length > bound) {
                    throw new MARSHAL("sequence of " + v.length + " exceeds its bound " + bound);
                }
                for (int i = 0; i < v.length; i++) {
                    v[i] = read(in, content(tc));
                }
                return v;
            // Kinds not listed above, such as structs, enums, unions, arrays and the wider numeric
            // kinds, throw NO_IMPLEMENT in this stub, whereas the CORBA Any marshals a value of
            // any TypeCode.
            default:
                throw new NO_IMPLEMENT("Any of " + tc);
        }
    }

    private static void write(OutputStream out, TypeCode tc, Object v) {
        switch (tc.kind().value()) {
            case TCKind._tk_null:
            case TCKind._tk_void:
                return;
            case TCKind._tk_string:
                out.write_string((String) v);
                return;
            case TCKind._tk_boolean:
                out.write_boolean((Boolean) v);
                return;
            case TCKind._tk_long:
            case TCKind._tk_ulong:
                out.write_long((Integer) v);
                return;
            case TCKind._tk_short:
                out.write_short((Short) v);
                return;
            case TCKind._tk_objref:
                out.write_Object((org.omg.CORBA.Object) v);
                return;
            case TCKind._tk_sequence:
                Object[] a = (Object[]) v;
                out.write_ulong(a.length);
                for (Object e : a) {
                    write(out, content(tc), e);
                }
                return;
            default:
                throw new NO_IMPLEMENT("Any of " + tc);
        }
    }

    private static int length(TypeCode tc) {
        try {
            return tc.length();
        } catch (BadKind e) {
            throw new MARSHAL(e.toString());
        }
    }

    private static TypeCode content(TypeCode tc) {
        try {
            return tc.content_type();
        } catch (BadKind e) {
            throw new MARSHAL(e.toString());
        }
    }

    private void set(TCKind kind, Object value) {
        _type = new TypeCodeImpl(kind);
        _value = value;
    }

    private Object get(TCKind kind) {
        if (_type.kind() != kind || (_value == null && kind != TCKind.tk_objref)) {
            throw new BAD_OPERATION("the Any holds " + _type + (_value == null ? " without a value" : ""));
        }
        return _value;
    }

    public short extract_short() {
        return (Short) get(TCKind.tk_short);
    }

    public void insert_short(short v) {
        set(TCKind.tk_short, v);
    }

    public int extract_long() {
        return (Integer) get(TCKind.tk_long);
    }

    public void insert_long(int v) {
        set(TCKind.tk_long, v);
    }

    public int extract_ulong() {
        return (Integer) get(TCKind.tk_ulong);
    }

    public void insert_ulong(int v) {
        set(TCKind.tk_ulong, v);
    }

    public boolean extract_boolean() {
        return (Boolean) get(TCKind.tk_boolean);
    }

    public void insert_boolean(boolean v) {
        set(TCKind.tk_boolean, v);
    }

    public String extract_string() {
        return (String) get(TCKind.tk_string);
    }

    public void insert_string(String v) {
        set(TCKind.tk_string, v);
    }

    /** null for the nil reference. */
    public org.omg.CORBA.Object extract_Object() {
        return (org.omg.CORBA.Object) get(TCKind.tk_objref);
    }

    /** null inserts the nil reference. */
    public void insert_Object(org.omg.CORBA.Object v) {
        set(TCKind.tk_objref, v);
    }

    public void insert_Object(org.omg.CORBA.Object v, TypeCode tc) {
        if (tc.kind() != TCKind.tk_objref) {
            throw new org.omg.CORBA.BAD_PARAM("not an object reference TypeCode: " + tc);
        }
        _type = tc;
        _value = v;
    }

    /**
     * This and every accessor below it (long long, unsigned short, unsigned long long, float,
     * double, char, wchar, octet, any, value, wstring and TypeCode) always throw NO_IMPLEMENT in
     * this stub, unlike the CORBA Any, which inserts and extracts all these kinds.
     */
    public long extract_longlong() {
        throw new NO_IMPLEMENT();
    }

    public void insert_longlong(long v) {
        throw new NO_IMPLEMENT();
    }

    public short extract_ushort() {
        throw new NO_IMPLEMENT();
    }

    public void insert_ushort(short v) {
        throw new NO_IMPLEMENT();
    }

    public long extract_ulonglong() {
        throw new NO_IMPLEMENT();
    }

    public void insert_ulonglong(long v) {
        throw new NO_IMPLEMENT();
    }

    public float extract_float() {
        throw new NO_IMPLEMENT();
    }

    public void insert_float(float v) {
        throw new NO_IMPLEMENT();
    }

    public double extract_double() {
        throw new NO_IMPLEMENT();
    }

    public void insert_double(double v) {
        throw new NO_IMPLEMENT();
    }

    public char extract_char() {
        throw new NO_IMPLEMENT();
    }

    public void insert_char(char v) {
        throw new NO_IMPLEMENT();
    }

    public char extract_wchar() {
        throw new NO_IMPLEMENT();
    }

    public void insert_wchar(char v) {
        throw new NO_IMPLEMENT();
    }

    public byte extract_octet() {
        throw new NO_IMPLEMENT();
    }

    public void insert_octet(byte v) {
        throw new NO_IMPLEMENT();
    }

    public Any extract_any() {
        throw new NO_IMPLEMENT();
    }

    public void insert_any(Any v) {
        throw new NO_IMPLEMENT();
    }

    public Serializable extract_Value() {
        throw new NO_IMPLEMENT();
    }

    public void insert_Value(Serializable v) {
        throw new NO_IMPLEMENT();
    }

    public void insert_Value(Serializable v, TypeCode tc) {
        throw new NO_IMPLEMENT();
    }

    public String extract_wstring() {
        throw new NO_IMPLEMENT();
    }

    public void insert_wstring(String v) {
        throw new NO_IMPLEMENT();
    }

    public TypeCode extract_TypeCode() {
        throw new NO_IMPLEMENT();
    }

    public void insert_TypeCode(TypeCode v) {
        throw new NO_IMPLEMENT();
    }
}
