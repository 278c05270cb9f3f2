// Stand-in written from its callers (the gatekeeper sources and the other stand-in classes): the
// original ORB runtime cannot be had.
package com.valrovio.vbroker.orb;

import com.valrovio.vbroker.IIOP_1_1.ProfileBody;
import com.valrovio.vbroker.IOP.IOR;
import com.valrovio.vbroker.IOP.TaggedProfile;

/** The protocols of an ORB: IIOP only. */
public class ProtocolManager {
    private final IiopProtocol _iiop;

    ProtocolManager(ORB orb) {
        _iiop = new IiopProtocol(orb);
    }

    /** The protocol that can reach the IOR (one with an IIOP profile), or null. */
    public GiopProtocol getProtocol(IOR ior) {
        for (TaggedProfile p : ior.profiles) {
            if (p.tag == 0) {
                return _iiop;
            }
        }
        return null;
    }

    public String prettyPrint(IOR ior) {
        StringBuilder s = new StringBuilder("IOR type " + ior.type_id);
        for (TaggedProfile p : ior.profiles) {
            s.append("\n  ");
            if (p.tag == 0) {
                ProfileBody body = ProfileBody.decode(p.profile_data);
                s.append("IIOP ").append(body.major).append('.').append(body.minor).append(' ').append(body.host).append(':')
                    .append(body.port & 0xffff).append(" key ").append(new OctetSequence(body.object_key));
            } else {
                s.append("profile tag ").append(p.tag).append(", ").append(p.profile_data.length).append(" bytes");
            }
        }
        return s.toString();
    }

    IiopProtocol iiop() {
        return _iiop;
    }

    void shutdown() {
        _iiop.shutdown();
    }
}
