/*
 * Marks targets that take a raw GIOP request and return a whole reply message themselves.
 */
package com.valrovio.vbroker.gatekeeper;

import com.valrovio.vbroker.GIOP.RequestHeader;
import com.valrovio.vbroker.orb.GiopInputStream;
import com.valrovio.vbroker.orb.GiopMessage;

public interface MessageObject
{

    public abstract GiopMessage execute(RequestHeader request_header, GiopInputStream data);

}
