// Stand-in written from the gatekeeper's callers (_AliasManagerImplBase through NVList.add_value).
package com.valrovio.vbroker.orb;

import org.omg.CORBA.Any;

public class NamedValueImpl extends org.omg.CORBA.NamedValue {
    private final String _name;
    private final Any _value;
    private final int _flags;

    public NamedValueImpl(String name, Any value, int flags) {
        _name = name;
        _value = value;
        _flags = flags;
    }

    public String name() {
        return _name;
    }

    public Any value() {
        return _value;
    }

    public int flags() {
        return _flags;
    }
}
