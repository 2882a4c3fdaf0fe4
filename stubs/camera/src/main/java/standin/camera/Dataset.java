/*
 * Stand-in cameras, written for this project: builds PTP datasets and containers, which are
 * little-endian, with PTP strings (a count byte that includes the closing NUL, then UTF-16LE) and
 * arrays (a 32-bit count, then the values).
 */
package standin.camera;

import java.io.ByteArrayOutputStream;

final class Dataset {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    Dataset u8(int v) {
        out.write(v);
        return this;
    }

    Dataset u16(int v) {
        return u8(v).u8(v >> 8);
    }

    Dataset u32(long v) {
        return u16((int) v).u16((int) (v >> 16));
    }

    Dataset u64(long v) {
        return u32(v).u32(v >>> 32);
    }

    Dataset string(String s) {
        if (s.isEmpty()) return u8(0);
        u8(s.length() + 1);
        for (char c : s.toCharArray()) u16(c);
        return u16(0);
    }

    Dataset u16Array(int... values) {
        u32(values.length);
        for (int v : values) u16(v);
        return this;
    }

    Dataset u32Array(long... values) {
        u32(values.length);
        for (long v : values) u32(v);
        return this;
    }

    Dataset bytes(byte[] data) {
        out.write(data, 0, data.length);
        return this;
    }

    int size() {
        return out.size();
    }

    byte[] bytes() {
        return out.toByteArray();
    }
}
