// Stand-in written from the gatekeeper's callers (Forwarder, MessageProtocolAdapter) and the GIOP 1.0 specification.
package com.valrovio.vbroker.GIOP;

import org.omg.CORBA.BAD_PARAM;

/** The GIOP 1.0 reply status enum (wire values 0..3). */
public class ReplyStatusType {
    private static final String[] NAMES = {"NO_EXCEPTION", "USER_EXCEPTION", "SYSTEM_EXCEPTION", "LOCATION_FORWARD"};

    /**
     * Only these objects are given in this stub; the standard IDL enum mapping also declares int
     * constants such as _NO_EXCEPTION for use in switch statements.
     */
    public static final ReplyStatusType NO_EXCEPTION = new ReplyStatusType(0);
    public static final ReplyStatusType USER_EXCEPTION = new ReplyStatusType(1);
    public static final ReplyStatusType SYSTEM_EXCEPTION = new ReplyStatusType(2);
    public static final ReplyStatusType LOCATION_FORWARD = new ReplyStatusType(3);

    private static final ReplyStatusType[] VALUES = {NO_EXCEPTION, USER_EXCEPTION, SYSTEM_EXCEPTION, LOCATION_FORWARD};

    private final int value;

    private ReplyStatusType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static ReplyStatusType from_int(int value) {
        if (value < 0 || value >= VALUES.length) {
            throw new BAD_PARAM("reply status " + value);
        }
        return VALUES[value];
    }

    public String toString() {
        return NAMES[value];
    }
}
