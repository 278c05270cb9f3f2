// Stand-in written from the gatekeeper's callers (Forwarder, MessageProtocolAdapter) and the GIOP specification
// (body of a SYSTEM_EXCEPTION reply).
package com.valrovio.vbroker.orb;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/** System exceptions on the wire: repository id "IDL:omg.org/CORBA/NAME:1.0", ulong minor, ulong completed. */
public class SE {
    private static final String PREFIX = "IDL:omg.org/CORBA/";
    private static final String SUFFIX = ":1.0";

    public static SystemException read(InputStream in) {
        String id = in.read_string();
        int minor = in.read_ulong();
        CompletionStatus completed = CompletionStatus.from_int(in.read_ulong());
        if (id.startsWith(PREFIX) && id.endsWith(SUFFIX)) {
            String name = id.substring(PREFIX.length(), id.length() - SUFFIX.length());
            try {
                Class<?> c = Class.forName("org.omg.CORBA." + name);
                if (SystemException.class.isAssignableFrom(c)) {
                    return (SystemException) c.getConstructor(String.class, int.class, CompletionStatus.class)
                        .newInstance("", minor, completed);
                }
            } catch (ReflectiveOperationException e) {
                // not a standard exception: UNKNOWN below
            }
        }
        return new UNKNOWN(id, minor, completed);
    }

    /** A subclass outside org.omg.CORBA is written as its nearest standard superclass. */
    public static void write(OutputStream out, SystemException e) {
        Class<?> c = e.getClass();
        while (!c.getName().equals("org.omg.CORBA." + c.getSimpleName())) {
            c = c.getSuperclass();
        }
        out.write_string(PREFIX + c.getSimpleName() + SUFFIX);
        out.write_ulong(e.minor);
        out.write_ulong(e.completed.value());
    }
}
