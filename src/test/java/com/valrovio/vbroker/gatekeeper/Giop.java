/*
 * Builds GIOP 1.0 messages and reads replies and IORs by hand with ByteBuffer, in either byte
 * order, so tests need no ORB on the client side. Out writes CDR into a fixed buffer whose
 * position 0 is the message start, so alignment padding matches GIOP rules. message() then patches
 * the size into the header. read() parses a reply into a Message, skipping the service contexts so
 * that In is left at the body. profile() hex-decodes an IOR and walks its encapsulations to the
 * first IIOP profile.
 */
package com.valrovio.vbroker.gatekeeper;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * GIOP 1.0 messages and IORs written and read by hand with java.nio, in either byte order, so
 * tests can talk to the gatekeeper's ports without the ORB under test.
 */
final class Giop {
    /**
     * GIOP message type codes, as carried in header octet 7.
     */
    static final int REQUEST = 0, REPLY = 1, LOCATE_REQUEST = 3, LOCATE_REPLY = 4, MESSAGE_ERROR = 6;

    /** CDR writer; alignment is relative to the message start. */
    static final class Out {
        /**
         * A fixed 64 KiB buffer; a longer message overflows with BufferOverflowException.
         */
        final ByteBuffer b = ByteBuffer.allocate(1 << 16);

        Out(boolean littleEndian) {
            b.order(littleEndian ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
        }

        /**
         * Pads with zeros up to the next multiple of n, counted from position 0, which is the
         * message start.
         */
        Out align(int n) {
            while (b.position() % n != 0) {
                b.put((byte) 0);
            }
            return this;
        }

        Out octet(int v) {
            b.put((byte) v);
            return this;
        }

        Out ulong(int v) {
            // Aligns before writing, so after the one-octet response flag at position 20 a ulong
            // pads 3 bytes and starts at 24.
            align(4).b.putInt(v);
            return this;
        }

        Out longlong(long v) {
            align(8).b.putLong(v);
            return this;
        }

        Out dbl(double v) {
            align(8).b.putDouble(v);
            return this;
        }

        Out string(String s) {
            byte[] x = s.getBytes(StandardCharsets.ISO_8859_1);
            // The CDR length counts the terminating NUL, so "getEnv" is written as 7, six bytes,
            // then a 0.
            ulong(x.length + 1).b.put(x).put((byte) 0);
            return this;
        }

        Out octets(byte[] x) {
            ulong(x.length).b.put(x);
            return this;
        }

        /** The message with its size patched in. */
        byte[] message() {
            // The size at offset 8 counts the bytes after the 12-byte header: a message ending at
            // position 40 gets 28. putInt uses the buffer's byte order, so the size matches the
            // header flag.
            b.putInt(8, b.position() - 12);
            return Arrays.copyOf(b.array(), b.position());
        }
    }

    private static Out header(boolean le, int type) {
        Out o = new Out(le);
        // Magic, version 1.0, a flags octet whose bit 0 marks little-endian, the type, then a zero
        // size that message() overwrites.
        o.b.put("GIOP".getBytes(StandardCharsets.ISO_8859_1)).put((byte) 1).put((byte) 0).put((byte) (le ? 1 : 0))
            .put((byte) type).putInt(0);
        return o;
    }

    /** A Request without service contexts and principal; the body follows. */
    static Out request(boolean le, int id, byte[] key, String operation, boolean responseExpected) {
        // Writes an empty service context count, the request id, the response flag, the key, the
        // operation and an empty principal. The caller appends the arguments to the returned Out,
        // still aligned from the message start.
        return header(le, REQUEST).ulong(0).ulong(id).octet(responseExpected ? 1 : 0).octets(key).string(operation)
            .octets(new byte[0]);
    }

    static Out locateRequest(boolean le, int id, byte[] key) {
        // A LocateRequest body is just the request id and the object key.
        return header(le, LOCATE_REQUEST).ulong(id).octets(key);
    }

    /** CDR reader over a message (base 0 = message start) or an encapsulation. */
    static final class In {
        final ByteBuffer b;

        In(byte[] data, boolean littleEndian) {
            b = ByteBuffer.wrap(data).order(littleEndian ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
        }

        /** An encapsulation: its first octet gives the byte order. */
        static In encapsulation(byte[] data) {
            // A first octet of 1 means little-endian. Consuming it keeps it at position 0, since
            // encapsulation alignment counts from the flag octet.
            In in = new In(data, data[0] == 1);
            in.octet();
            return in;
        }

        void align(int n) {
            // Rounds up to a multiple of n: position 13 with n = 4 moves to 16.
            b.position((b.position() + n - 1) / n * n);
        }

        int octet() {
            return b.get() & 0xff;
        }

        boolean bool() {
            return b.get() != 0;
        }

        int ushort() {
            align(2);
            return b.getShort() & 0xffff;
        }

        int ulong() {
            align(4);
            return b.getInt();
        }

        long longlong() {
            align(8);
            return b.getLong();
        }

        double dbl() {
            align(8);
            return b.getDouble();
        }

        String string() {
            byte[] x = octets();
            // Drops the terminating NUL that the encoded length includes.
            return new String(x, 0, x.length - 1, StandardCharsets.ISO_8859_1);
        }

        byte[] octets() {
            byte[] x = new byte[ulong()];
            b.get(x);
            return x;
        }
    }

    /** A message read back: type, byte order, and for (Locate)Reply its id and status, the reader at the body. */
    static final class Message {
        int type;
        boolean littleEndian;
        int id;
        int status;
        In in;
    }

    /** Sends one message and reads the next message from the socket. */
    static Message exchange(Socket s, byte[] message) throws Exception {
        OutputStream out = s.getOutputStream();
        out.write(message);
        out.flush();
        return read(s);
    }

    static Message read(Socket s) throws Exception {
        DataInputStream in = new DataInputStream(s.getInputStream());
        byte[] head = new byte[12];
        in.readFully(head);
        Message m = new Message();
        // Bit 0 of the flags octet at offset 6 gives the byte order, and the size is then read in
        // that order.
        m.littleEndian = (head[6] & 1) == 1;
        m.type = head[7];
        int size = ByteBuffer.wrap(head, 8, 4).order(m.littleEndian ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN).getInt();
        // Keeps the header in front of the body so reader positions stay relative to the message
        // start and alignment comes out right.
        byte[] all = Arrays.copyOf(head, 12 + size);
        in.readFully(all, 12, size);
        m.in = new In(all, m.littleEndian);
        m.in.b.position(12);
        if (m.type == REPLY) {
            // A GIOP 1.0 Reply header starts with the service context list, each entry a context
            // id and an octet sequence, which are skipped here.
            for (int n = m.in.ulong(); n > 0; n--) {
                m.in.ulong();
                m.in.octets();
            }
        }
        // Only Reply and LocateReply get an id and status read; other types leave the reader at 12
        // and both fields at 0.
        if (m.type == REPLY || m.type == LOCATE_REPLY) {
            m.id = m.in.ulong();
            m.status = m.in.ulong();
        }
        return m;
    }

    /** An IIOP profile of an IOR string: host, port, object key. */
    static final class Profile {
        String typeId;
        int major;
        int minor;
        String host;
        int port;
        byte[] key;
    }

    /** The first IIOP profile of "IOR:..." */
    static Profile profile(String ior) {
        // The text after "IOR:" is hex, two characters per byte.
        byte[] data = new byte[(ior.length() - 4) / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(ior.substring(4 + 2 * i, 6 + 2 * i), 16);
        }
        In in = In.encapsulation(data);
        Profile p = new Profile();
        p.typeId = in.string();
        // After the type id comes a profile count; each profile is a tag followed by its body as
        // an octet sequence.
        for (int n = in.ulong(); n > 0; n--) {
            int tag = in.ulong();
            byte[] body = in.octets();
            // Tag 0 is the IIOP profile. Its encapsulated body holds the version, host, port and
            // key, and the first such profile is returned while any other tags are skipped.
            if (tag == 0) {
                In pb = In.encapsulation(body);
                p.major = pb.octet();
                p.minor = pb.octet();
                p.host = pb.string();
                // ushort masks to 16 bits, so ports above 32767 do not come out negative.
                p.port = pb.ushort();
                p.key = pb.octets();
                return p;
            }
        }
        throw new AssertionError("No IIOP profile in " + ior);
    }
}
