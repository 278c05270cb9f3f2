// Stand-in written from the gatekeeper's callers (DownstreamSocket, debug output only).
package com.valrovio.vbroker.orb;

/** Hex dump of a byte array: 16 bytes a line, offset, hex and printable characters. */
public class OctetSequence {
    private final byte[] _data;

    public OctetSequence(byte[] data) {
        _data = data;
    }

    public String toString() {
        StringBuilder b = new StringBuilder();
        for (int line = 0; line < _data.length; line += 16) {
            if (_data.length > 16) {
                b.append(String.format("%n%04x: ", line));
            }
            StringBuilder text = new StringBuilder();
            for (int i = line; i < line + 16; i++) {
                if (i < _data.length) {
                    int x = _data[i] & 0xff;
                    b.append(String.format("%02x ", x));
                    text.append(x >= 0x20 && x < 0x7f ? (char) x : '.');
                } else if (_data.length > 16) {
                    b.append("   ");
                }
            }
            b.append(' ').append(text);
        }
        return _data.length == 0 ? "(empty)" : b.toString();
    }
}
