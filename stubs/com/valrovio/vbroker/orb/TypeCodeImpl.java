// Stand-in written from the gatekeeper's callers (_AliasManagerImplBase: get_primitive_tc incl. tk_objref,
// create_sequence_tc) and the TypeCode interface of the CORBA specification.
package com.valrovio.vbroker.orb;

import org.omg.CORBA.Any;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.TypeCodePackage.BadKind;

/** Basic kinds, object references (id, name) and sequences (bound, content type). */
public class TypeCodeImpl extends TypeCode {
    private static final String[] NAMES = {"null", "void", "short", "long", "ushort", "ulong", "float", "double",
        "boolean", "char", "octet", "any", "TypeCode", "Principal", "objref", "struct", "union", "enum", "string"};

    private final TCKind _kind;
    private int _length;
    private TypeCode _content;
    private String _id;
    private String _name;

    public TypeCodeImpl(TCKind kind) {
        _kind = kind;
        if (kind.value() == TCKind._tk_objref) {
            _id = "IDL:omg.org/CORBA/Object:1.0";
            _name = "Object";
        }
    }

    public static TypeCode sequence(int bound, TypeCode content) {
        TypeCodeImpl tc = new TypeCodeImpl(TCKind.tk_sequence);
        tc._length = bound;
        tc._content = content;
        return tc;
    }

    public static TypeCode objref(String id, String name) {
        TypeCodeImpl tc = new TypeCodeImpl(TCKind.tk_objref);
        tc._id = id;
        tc._name = name;
        return tc;
    }

    public TCKind kind() {
        return _kind;
    }

    public boolean equal(TypeCode tc) {
        try {
            switch (_kind.value()) {
                case TCKind._tk_objref:
                    return tc.kind() == _kind && _id.equals(tc.id()) && _name.equals(tc.name());
                case TCKind._tk_sequence:
                    return tc.kind() == _kind && _length == tc.length() && _content.equal(tc.content_type());
                case TCKind._tk_string:
                    return tc.kind() == _kind && _length == tc.length();
                default:
                    return tc.kind() == _kind;
            }
        } catch (BadKind e) {
            return false;
        }
    }

    public boolean equivalent(TypeCode tc) {
        return equal(tc);
    }

    public TypeCode get_compact_typecode() {
        return this;
    }

    /**
     * This stub throws BadKind for every kind but objref, because only objref TypeCodes get an id
     * here; a struct, union or enum TypeCode made with the public constructor therefore has no
     * repository id, unlike CORBA, where those kinds return one.
     */
    public String id() throws BadKind {
        if (_id == null) {
            throw new BadKind();
        }
        return _id;
    }

    public String name() throws BadKind {
        if (_name == null) {
            throw new BadKind();
        }
        return _name;
    }

    public int length() throws BadKind {
        if (_kind.value() != TCKind._tk_sequence && _kind.value() != TCKind._tk_string) {
            throw new BadKind();
        }
        return _length;
    }

    public TypeCode content_type() throws BadKind {
        if (_content == null) {
            throw new BadKind();
        }
        return _content;
    }

    /**
     * This and the member queries below always throw BadKind in this stub, for struct, union and
     * enum too, whereas a CORBA TypeCode of those kinds answers member_count, member_name and
     * member_type.
     */
    public int member_count() throws BadKind {
        throw new BadKind();
    }

    public String member_name(int index) throws BadKind {
        throw new BadKind();
    }

    public TypeCode member_type(int index) throws BadKind {
        throw new BadKind();
    }

    public Any member_label(int index) throws BadKind {
        throw new BadKind();
    }

    public TypeCode discriminator_type() throws BadKind {
        throw new BadKind();
    }

    public int default_index() throws BadKind {
        throw new BadKind();
    }

    public short fixed_digits() throws BadKind {
        throw new BadKind();
    }

    public short fixed_scale() throws BadKind {
        throw new BadKind();
    }

    public short member_visibility(int index) throws BadKind {
        throw new BadKind();
    }

    public short type_modifier() throws BadKind {
        throw new BadKind();
    }

    public TypeCode concrete_base_type() throws BadKind {
        throw new BadKind();
    }

    public String toString() {
        int k = _kind.value();
        return k == TCKind._tk_sequence ? "sequence<" + _content + (_length > 0 ? ", " + _length : "") + ">"
            : _id != null ? _id : k < NAMES.length ? NAMES[k] : "TCKind " + k;
    }
}
