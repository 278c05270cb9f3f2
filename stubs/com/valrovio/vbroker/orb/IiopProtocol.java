// Stand-in written from its callers (the gatekeeper sources and the other stand-in classes): the
// original ORB runtime cannot be had.
package com.valrovio.vbroker.orb;

import com.valrovio.vbroker.IIOP_1_1.ProfileBody;
import com.valrovio.vbroker.IOP.TaggedProfile;

/** IIOP: GIOP over TCP, profiles of tag 0. */
public class IiopProtocol extends GiopProtocol {
    IiopProtocol(ORB orb) {
        super(orb);
    }

    public ProfileBody profileBody(TaggedProfile profile) {
        return ProfileBody.decode(profile.profile_data);
    }

    public int port(ProfileBody body) {
        return body.port & 0xffff;
    }

    public byte[] objectKey(TaggedProfile profile) {
        return profileBody(profile).object_key;
    }
}
