// Stand-in written from the gatekeeper's callers (_AliasManagerImplBase: ORB.create_list(0), add_value).
package com.valrovio.vbroker.orb;

import java.util.ArrayList;
import java.util.List;

import org.omg.CORBA.Any;
import org.omg.CORBA.Bounds;
import org.omg.CORBA.NamedValue;

public class NVListImpl extends org.omg.CORBA.NVList {
    private final ORB _orb;
    private final List<NamedValue> _items = new ArrayList<>();

    public NVListImpl(ORB orb) {
        _orb = orb;
    }

    public int count() {
        return _items.size();
    }

    public NamedValue add(int flags) {
        return add_item("", flags);
    }

    public NamedValue add_item(String name, int flags) {
        return add_value(name, new AnyImpl(_orb), flags);
    }

    public NamedValue add_value(String name, Any value, int flags) {
        NamedValue nv = new NamedValueImpl(name, value, flags);
        _items.add(nv);
        return nv;
    }

    public NamedValue item(int index) throws Bounds {
        if (index < 0 || index >= _items.size()) {
            throw new Bounds();
        }
        return _items.get(index);
    }

    public void remove(int index) throws Bounds {
        item(index);
        _items.remove(index);
    }
}
