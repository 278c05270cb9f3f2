package com.valrovio.vbroker.gatekeeper;

/**
  *  Collects output and hands it to a downstream socket on flush
  */
class DownstreamOutputStream extends java.io.ByteArrayOutputStream {

    DownstreamOutputStream(DownstreamSocket socket) {
        super();
        _socket = socket;
    }

    public void flush()
        throws java.io.IOException {
        // buf and count are the inherited byte array and fill level, so exactly the bytes written
        // since the last flush go out as one reply.
        _socket.flush(buf, count);
        // Reset so the next flush does not resend this data.
        reset();
    }

    private DownstreamSocket _socket;
}
