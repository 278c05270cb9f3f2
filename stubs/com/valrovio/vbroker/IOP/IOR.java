// Stand-in written from the gatekeeper's callers (Forwarder, Manager) and the IOP module of the CORBA specification.
package com.valrovio.vbroker.IOP;

public class IOR {
    public String type_id;
    public TaggedProfile[] profiles;

    public IOR(String type_id, TaggedProfile[] profiles) {
        this.type_id = type_id;
        this.profiles = profiles;
    }

    public String toString() {
        StringBuilder b = new StringBuilder("IOR[").append(type_id.isEmpty() ? "nil" : type_id);
        for (TaggedProfile p : profiles) {
            b.append(", ").append(p);
        }
        return b.append("]").toString();
    }
}
