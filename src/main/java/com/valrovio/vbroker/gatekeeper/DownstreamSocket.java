package com.valrovio.vbroker.gatekeeper;

import com.valrovio.vbroker.orb.OctetSequence;

import java.io.InputStream;
import java.io.OutputStream;

/**
 *   A pair of streams used to talk to an outside client.
 *
 *   The agent's arguments are as follows:
 *          orb  -- ORB itself
 *          in   -- a stream on the incoming communications channel
 *          out  -- a stream on the outgoing communications channel
 *          buffer -- a request buffer hex-coded into a string
 */
class DownstreamSocket extends com.valrovio.vbroker.orb.BaseSocket {

    /**
     * Constructs a downstream pair of streams using an encoded string
     *
     *   @param orb ORB to be used
     *   @param buffer an encoded buffer with an incoming request
     *   @param in the incoming stream read after the buffer
     *   @param out the stream replies are written to
     *   @param keep a keep alive flag
     */
    DownstreamSocket(com.valrovio.vbroker.orb.ORB orb,
                     String buffer,
                     InputStream in,
                     OutputStream out,
                     boolean keep) {
        _orb = orb;
        _htmlOut = out;
        // The hex string is decoded once here; reads return those bytes first and then continue on
        // the incoming stream.
        _in = new DownstreamInputStream(decode(buffer), in);
        _out = new DownstreamOutputStream(this);
        _keep = keep;
    }

    /**
     * Constructs a downstream pair of streams using an array of bytes
     *
     *   @param orb ORB to be used
     *   @param buffer an array of bytes with an incoming request
     *   @param in the incoming stream read after the buffer
     *   @param out the stream replies are written to
     *   @param keep a keep alive flag
     */
    DownstreamSocket(com.valrovio.vbroker.orb.ORB orb,
                     byte[] buffer,
                     InputStream in,
                     OutputStream out,
                     boolean keep) {
        _orb = orb;
        _htmlOut = out;
        _in = new DownstreamInputStream(buffer, in);
        _out = new DownstreamOutputStream(this);
        _keep = keep;
    }

    /*
     *  Decodes a hex-coded string, two characters per byte
     */

    byte[] decode(String buffer) {
        // Expects an even number of hex digits, two per byte, e.g. "0aff" gives {0x0a, (byte)
        // 0xff}, which is -1.
        int len=buffer.length();
        char[] message = buffer.toCharArray();
        byte[] bytes =new byte[len/2];
        int j=0;
        char[] tmp = new char[2];
        for (int i=0; i<len; j++) {
            tmp[0] = message[i++];
            tmp[1] = message[i++];
            String vbyte = new String(tmp);
            bytes[j] = (byte) Integer.parseInt(vbyte, 16);
        }
        if(_orb.debug)
            _orb.println("Downstream in: " + new OctetSequence(bytes));
        return bytes;
    }

    /**
     * Sets a new buffer
     *
     *   @param buffer an encoded buffer with an incoming request
     */
    void setBuffer(String buffer, boolean keep) {
        ((DownstreamInputStream) _in).setBuffer(decode(buffer));
        _keep = keep;
    }


    /**
     * Sets a new buffer
     *
     *   @param buffer an array of bytes with an incoming request
     */

    void setBuffer(byte[] buffer, boolean keep) {
        ((DownstreamInputStream) _in).setBuffer(buffer);
        if(_orb.debug)
            _orb.println("Downstream in: " + new OctetSequence(buffer));
        _keep = keep;
    }

    OutputStream getHtmlOutputStream() {
        return _htmlOut;
    }

    public OutputStream getOutputStream() {
        return _out;
    }

    public InputStream getInputStream() {
        return _in;
    }

    public void flush(byte[] buffer, int len)
        throws java.io.IOException {

        if(_orb.debug)
            _orb.println("Downstream out: " +this +": " + new OctetSequence(buffer));
        // Each flush becomes one complete HTTP/1.0 response: header lines, a blank line, then
        // exactly len body bytes.
        java.io.PrintStream out = new java.io.PrintStream(_htmlOut);
        out.println("HTTP/1.0 200 OK");
        out.println("Server: GateKeeper");
        // The keep-alive header is sent only while _keep is set; it starts true and each setBuffer
        // call replaces it.
        if(_keep)out.println("Connection: Keep-Alive");
        out.println("Content-type: text/plain");
        // The length comes from len, not buffer.length, since the buffer may be larger than its
        // filled part.
        out.println("Content-length: " +len);
        out.println();
        _htmlOut.write(buffer, 0, len);
        _htmlOut.flush();

    }

    /**
     * Closing does nothing, so the underlying streams stay open.
     */
    public void close() {};

    public Object clone() {
        throw new org.omg.CORBA.INTERNAL();
    }

    /**
     * There is no socket peer, so the address accessors return an empty host and port -1.
     */
    public String getHostName() {
        return "";
    };

    public int getPortNumber() {
        return -1;
    }

    public String getLocalHostName() {
        return "";
    }

    public int getLocalPortNumber() {
        return -1;
    }

    public String toString() {
        return "gatekeeper.DownstreamSocket[id=" +_id +"]";
    }


    /**
     * Each instance takes the next counter value; it is used only in toString.
     */
    private int _id = _counter++;

    private com.valrovio.vbroker.orb.ORB _orb;
    private DownstreamOutputStream        _out;
    private InputStream                   _in;
    private OutputStream                  _htmlOut;
    private boolean                       _keep = true;
    private static int                    _counter;
}
