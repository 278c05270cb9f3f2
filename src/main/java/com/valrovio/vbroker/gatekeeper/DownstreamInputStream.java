package com.valrovio.vbroker.gatekeeper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

//
//    InputStream that serves a buffered request first
//    and then continues reading from a base stream
//
class DownstreamInputStream extends InputStream {


    DownstreamInputStream(byte[] buffer, InputStream base) {
        setBuffer(buffer);
        _base = base;
    }

    void setBuffer(byte[] buffer) {
        _buffer = new ByteArrayInputStream(buffer);
    }

    public void close()
        throws java.io.IOException {
        _base.close();
    }

    public int read()
        throws java.io.IOException {
        // ByteArrayInputStream returns -1 only once the buffered request is used up, so the base
        // stream is read only after that.
        int data = _buffer.read();
        if(data != -1) return data;
        return _base.read();
    }

    public int read(byte[] data,
                    int offset,
                    int length)
        throws java.io.IOException {
        // A non-positive length reads nothing and never reaches the base stream.
        if(length <=0) return 0;
        int bytesRead = _buffer.read(data, offset, length);
        if(bytesRead < 0) {
            // An exhausted buffer reports -1; count it as zero bytes so the base stream fills from
            // the original offset.
            bytesRead =0;
            // Example: 3 buffered bytes and length 10 give just those 3 bytes; the base stream is
            // read only once the buffer is used up.
            int more = _base.read(data, offset +bytesRead,
                                  length -bytesRead);
            // end of the base stream
            if(more <0) return bytesRead ==0 ? -1 : bytesRead;
            bytesRead += more;
        }
        return bytesRead;
    }

    public long skip(long n)
        throws java.io.IOException {
        // Skips the buffered bytes first; only the part the buffer could not cover is skipped on
        // the base stream.
        long bytes = _buffer.skip(n);
        if(n > bytes) {
            bytes += _base.skip(n -bytes);
        }
        return bytes;
    }

    private InputStream _base;

    private ByteArrayInputStream _buffer;
}
