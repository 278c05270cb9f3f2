// Stand-in written from the gatekeeper's callers (Forwarder) and the IOP module of the CORBA specification.
package com.valrovio.vbroker.IOP;

import com.valrovio.vbroker.IIOP_1_1.ProfileBody;

public class TaggedProfile {
    public static final int TAG_INTERNET_IOP = 0;

    public int tag;
    public byte[] profile_data;

    public TaggedProfile(int tag, byte[] profile_data) {
        this.tag = tag;
        this.profile_data = profile_data;
    }

    public String toString() {
        if (tag == TAG_INTERNET_IOP) {
            try {
                return ProfileBody.decode(profile_data).toString();
            } catch (org.omg.CORBA.SystemException e) {
                return "IIOP (undecodable, " + profile_data.length + " bytes)";
            }
        }
        return "tag " + tag + " (" + profile_data.length + " bytes)";
    }
}
