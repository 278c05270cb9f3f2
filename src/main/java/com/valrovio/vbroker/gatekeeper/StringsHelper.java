/*
 * Reads a string sequence out of an Any: a ulong count, then that many strings in order; a count
 * of 0 gives an empty array.
 */
package com.valrovio.vbroker.gatekeeper;

/**
 * Helper for the IDL type Strings (sequence&lt;string&gt;).
 */
public final class StringsHelper {
    public static String[] extract(org.omg.CORBA.Any any) {
        org.omg.CORBA.portable.InputStream in = any.create_input_stream();
        String[] result = new String[in.read_ulong()];
        for(int i = 0; i < result.length; i++) {
            result[i] = in.read_string();
        }
        return result;
    }
}
