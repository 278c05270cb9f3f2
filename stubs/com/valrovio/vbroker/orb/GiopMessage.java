// Stand-in written from the gatekeeper's callers (Forwarder, MessageProtocolAdapter) and the GIOP 1.0/1.1
// specification.
package com.valrovio.vbroker.orb;

import com.valrovio.vbroker.GIOP.LocateReplyHeader;
import com.valrovio.vbroker.GIOP.LocateRequestHeader;
import com.valrovio.vbroker.GIOP.MessageHeader;
import com.valrovio.vbroker.GIOP.ReplyHeader;
import com.valrovio.vbroker.GIOP.ReplyStatusType;
import com.valrovio.vbroker.GIOP.RequestHeader;
import com.valrovio.vbroker.IOP.ServiceContext;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import org.omg.CORBA.MARSHAL;

/** One GIOP message: its header, its operation header (decoded) and the whole message as a stream. */
public class GiopMessage {
    public static final byte REQUEST = 0, REPLY = 1, CANCEL_REQUEST = 2, LOCATE_REQUEST = 3, LOCATE_REPLY = 4,
        CLOSE_CONNECTION = 5, MESSAGE_ERROR = 6;
    private static final String[] TYPES = {"Request", "Reply", "CancelRequest", "LocateRequest", "LocateReply",
        "CloseConnection", "MessageError", "Fragment"};
    private static final byte[] MAGIC = {'G', 'I', 'O', 'P'};

    private final MessageHeader _header;
    private GiopInputStream _buffer;
    private final Object _operationHeader;

    private GiopMessage(MessageHeader header, GiopInputStream buffer, Object operationHeader) {
        _header = header;
        _buffer = buffer;
        _operationHeader = operationHeader;
    }

    public MessageHeader header() {
        return _header;
    }

    public GiopInputStream buffer() {
        return _buffer;
    }

    public void buffer(GiopInputStream in) {
        _buffer = in;
    }

    /** A RequestHeader, ReplyHeader, LocateRequestHeader or LocateReplyHeader; null for the other messages. */
    public Object operationHeader() {
        return _operationHeader;
    }

    public String toString() {
        int t = _header.message_type;
        return "GIOP " + _header.major + "." + _header.minor + " " + (t >= 0 && t < TYPES.length ? TYPES[t] : "type " + t)
            + " (" + _header.message_size + " bytes, " + (_header.littleEndian ? "little" : "big") + " endian)"
            + (_operationHeader == null ? "" : " " + _operationHeader);
    }

    /**
     * Reads exactly one message (never a byte more). prefix holds the bytes of it the caller has already read.
     * Returns null on end of stream before the first byte.
     */
    public static GiopMessage read(ORB orb, InputStream in, byte[] prefix) throws IOException {
        byte[] head = new byte[12];
        int n = prefix == null ? 0 : prefix.length;
        if (n > 0) {
            System.arraycopy(prefix, 0, head, 0, n);
        } else {
            int b = in.read();
            if (b < 0) {
                return null;
            }
            head[0] = (byte) b;
            n = 1;
        }
        if (n < 4) {
            readFully(in, head, n, 4 - n);
            n = 4;
        }
        for (int i = 0; i < 4; i++) {
            if (head[i] != MAGIC[i]) {
                throw new MARSHAL("not a GIOP message");
            }
        }
        readFully(in, head, n, 12 - n);
        MessageHeader h = new MessageHeader();
        h.magic = MAGIC.clone();
        h.major = head[4];
        h.minor = head[5];
        h.littleEndian = (head[6] & 1) != 0;
        h.message_type = head[7];
        GiopInputStream hin = new GiopInputStream(orb, head, 12, h.littleEndian);
        hin.offset(8);
        h.message_size = hin.read_ulong();
        if (h.message_size < 0) {
            throw new MARSHAL("GIOP message size " + (h.message_size & 0xffffffffL));
        }
        byte[] data = new byte[12 + h.message_size];
        System.arraycopy(head, 0, data, 0, 12);
        readFully(in, data, 12, h.message_size);
        if (h.major != 1 || h.minor > 1) {
            throw new MARSHAL("GIOP " + h.major + "." + h.minor + " not supported");
        }
        GiopInputStream buf = new GiopInputStream(orb, data, data.length, h.littleEndian);
        buf.offset(12);
        Object op = null;
        switch (h.message_type) {
            case REQUEST:
                ServiceContext[] ctx = readContexts(buf);
                int id = buf.read_ulong();
                boolean response = buf.read_boolean();
                if (h.minor == 1) {
                    buf.readByteArray(3);
                }
                op = new RequestHeader(ctx, id, response, readOctets(buf), buf.read_string(), readOctets(buf));
                break;
            case REPLY:
                op = new ReplyHeader(readContexts(buf), buf.read_ulong(), ReplyStatusType.from_int(buf.read_ulong()));
                break;
            case LOCATE_REQUEST:
                op = new LocateRequestHeader(buf.read_ulong(), readOctets(buf));
                break;
            case LOCATE_REPLY:
                op = new LocateReplyHeader(buf.read_ulong(), buf.read_ulong());
                break;
            default:
                break;
        }
        buf.dataOffset(buf.offset());
        return new GiopMessage(h, buf, op);
    }

    private static void readFully(InputStream in, byte[] b, int off, int len) throws IOException {
        while (len > 0) {
            int n = in.read(b, off, len);
            if (n < 0) {
                throw new EOFException("truncated GIOP message");
            }
            off += n;
            len -= n;
        }
    }

    private static byte[] readOctets(GiopInputStream in) {
        return in.readByteArray(in.read_ulong());
    }

    private static ServiceContext[] readContexts(GiopInputStream in) {
        ServiceContext[] ctx = new ServiceContext[in.read_ulong()];
        for (int i = 0; i < ctx.length; i++) {
            ctx[i] = new ServiceContext(in.read_ulong(), readOctets(in));
        }
        return ctx;
    }

    private static void writeOctets(GiopOutputStream out, byte[] b) {
        out.write_ulong(b.length);
        out.write_octet_array(b, 0, b.length);
    }

    private static void writeContexts(GiopOutputStream out, ServiceContext[] ctx) {
        out.write_ulong(ctx.length);
        for (ServiceContext c : ctx) {
            out.write_ulong(c.context_id);
            writeOctets(out, c.context_data);
        }
    }

    /** A GIOP 1.0 message header with size 0 (finish patches it). */
    private static GiopOutputStream start(ORB orb, byte type, boolean littleEndian) {
        GiopOutputStream out = new GiopOutputStream(orb, littleEndian);
        out.write_octet_array(MAGIC, 0, 4);
        out.write_octet((byte) 1);
        out.write_octet((byte) 0);
        out.write_boolean(littleEndian);
        out.write_octet(type);
        out.write_ulong(0);
        return out;
    }

    public static GiopOutputStream newRequest(ORB orb, RequestHeader h, boolean littleEndian) {
        GiopOutputStream out = start(orb, REQUEST, littleEndian);
        writeContexts(out, h.service_context);
        out.write_ulong(h.request_id);
        out.write_boolean(h.response_expected);
        writeOctets(out, h.object_key);
        out.write_string(h.operation);
        writeOctets(out, h.requesting_principal);
        out.request(h);
        return out;
    }

    public static GiopOutputStream newReply(ORB orb, ReplyHeader h, boolean littleEndian) {
        GiopOutputStream out = start(orb, REPLY, littleEndian);
        writeContexts(out, h.service_context);
        out.write_ulong(h.request_id);
        out.write_ulong(h.reply_status.value());
        return out;
    }

    public static GiopOutputStream newLocateRequest(ORB orb, LocateRequestHeader h, boolean littleEndian) {
        GiopOutputStream out = start(orb, LOCATE_REQUEST, littleEndian);
        out.write_ulong(h.request_id);
        writeOctets(out, h.object_key);
        return out;
    }

    public static GiopOutputStream newLocateReply(ORB orb, LocateReplyHeader h, boolean littleEndian) {
        GiopOutputStream out = start(orb, LOCATE_REPLY, littleEndian);
        out.write_ulong(h.request_id);
        out.write_ulong(h.locate_status);
        return out;
    }

    public static byte[] newCloseConnection() {
        return finish(start(null, CLOSE_CONNECTION, false));
    }

    public static byte[] newMessageError() {
        return finish(start(null, MESSAGE_ERROR, false));
    }

    /** Patches message_size and returns the message bytes. */
    public static byte[] finish(GiopOutputStream out) {
        int end = out.size();
        out.offset(8);
        out.write_ulong(end - 12);
        out.offset(end);
        return out.toByteArray();
    }

    /** The reply re-marshalled with the header rep and the body bytes [bodyPos, size) of out. */
    public static byte[] rewriteReply(GiopOutputStream out, ReplyHeader rep, int bodyPos) {
        byte[] all = out.toByteArray();
        GiopOutputStream n = newReply((ORB) out.orb(), rep, out.byteOrder());
        n.write_octet_array(all, bodyPos, all.length - bodyPos);
        return finish(n);
    }
}
