/*
 * Keeps one constant stamp string and its length, both fixed at class load, and exposes them with
 * a length check that the gatekeeper runs before it parses tags out of the stamp.
 */
package com.valrovio.vbroker.gatekeeper;

public class GKstamp {

    /* **************************** *
       Gatekeeper Evaluation Stamp          
     * **************************** */
    private final static String _evalStampString =
    "";

    private final static int _evalStampStringLength = _evalStampString.length();

    public static String getStampString(){
        return _evalStampString;
    }

    public static int getStampStringLength(){
        return _evalStampStringLength;
    }

    /**
     * Returns true only when the current length differs from the cached one, and callers read true
     * as "no usable stamp".
     */
    public static boolean checkStampStringLength(){
    if(_evalStampString.length() == _evalStampStringLength){
        return false;
    }
        return true;
    }
}
