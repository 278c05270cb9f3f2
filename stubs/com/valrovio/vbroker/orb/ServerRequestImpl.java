// Stand-in written from its callers (the gatekeeper sources and the other stand-in classes): the
// original ORB runtime cannot be had.
package com.valrovio.vbroker.orb;

import org.omg.CORBA.ARG_IN;
import org.omg.CORBA.ARG_INOUT;
import org.omg.CORBA.ARG_OUT;
import org.omg.CORBA.Any;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.NVList;
import org.omg.CORBA.NamedValue;
import org.omg.CORBA.TCKind;

/** The ServerRequest a DynamicImplementation servant sees; the reply body is written by finish(). */
class ServerRequestImpl extends org.omg.CORBA.ServerRequest {
    private final String _operation;
    private final GiopInputStream _in;
    private final GiopOutputStream _out;
    private NVList _params;
    private Any _result;
    private Any _exception;

    ServerRequestImpl(String operation, GiopInputStream in, GiopOutputStream out) {
        _operation = operation;
        _in = in;
        _out = out;
    }

    public String op_name() {
        return _operation;
    }

    public String operation() {
        return _operation;
    }

    /** Unmarshals the in and inout values in list order; out values are marshalled by finish(). */
    public void params(NVList params) {
        _params = params;
        try {
            for (int i = 0; i < params.count(); i++) {
                NamedValue nv = params.item(i);
                if (nv.flags() == ARG_IN.value || nv.flags() == ARG_INOUT.value) {
                    nv.value().read_value(_in, nv.value().type());
                }
            }
        } catch (org.omg.CORBA.Bounds e) {
            throw new org.omg.CORBA.INTERNAL(e.toString());
        }
    }

    public void arguments(NVList params) {
        params(params);
    }

    public void result(Any any) {
        _result = any;
    }

    public void set_result(Any any) {
        _result = any;
    }

    public void except(Any any) {
        _exception = any;
    }

    public void set_exception(Any any) {
        _exception = any;
    }

    /**
     * This stub always throws NO_IMPLEMENT, whereas the CORBA ServerRequest contract has ctx()
     * return the Context sent with the request.
     */
    public org.omg.CORBA.Context ctx() {
        throw new NO_IMPLEMENT();
    }

    /** Writes the exception, or the result then the out and inout values; true for a user exception. */
    boolean finish() {
        if (_exception != null) {
            _exception.write_value(_out);
            return true;
        }
        if (_result != null && _result.type().kind() != TCKind.tk_void && _result.type().kind() != TCKind.tk_null) {
            _result.write_value(_out);
        }
        try {
            for (int i = 0; _params != null && i < _params.count(); i++) {
                NamedValue nv = _params.item(i);
                if (nv.flags() == ARG_OUT.value || nv.flags() == ARG_INOUT.value) {
                    nv.value().write_value(_out);
                }
            }
        } catch (org.omg.CORBA.Bounds e) {
            throw new org.omg.CORBA.INTERNAL(e.toString());
        }
        return false;
    }
}
