package com.ixvebex.android.godson.core.utils;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Reads PTP dataset fields (little-endian strings, arrays and enumerations), converts unsigned
 * 32-bit values, and makes hex dumps for the log.
 */
public final class ByteUtil {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private ByteUtil() {
    }

    /**
     * A PTP string: a count byte (characters including the terminating NUL, 0 for an empty
     * string), then that many UTF-16LE characters.
     */
    public static String readString(ByteBuffer b) {
        int count = b.get() & 0xFF;
        StringBuilder builder = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            char c = (char) readU16(b);
            if (c != 0) {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * A PTP array of UINT32: a 32-bit count, then the values.
     */
    public static int[] readU32Array(ByteBuffer b) {
        int[] values = new int[b.getInt()];
        for (int i = 0; i < values.length; i++) {
            values[i] = b.getInt();
        }
        return values;
    }

    /**
     * A PTP array of UINT16: a 32-bit count, then the values.
     */
    public static int[] readU16Array(ByteBuffer b) {
        int[] values = new int[b.getInt()];
        for (int i = 0; i < values.length; i++) {
            values[i] = readU16(b);
        }
        return values;
    }

    /**
     * The enumeration form of a property description: a 16-bit count, then the values.
     */
    public static int[] readU8Enumeration(ByteBuffer b) {
        int[] values = new int[readU16(b)];
        for (int i = 0; i < values.length; i++) {
            values[i] = b.get() & 0xFF;
        }
        return values;
    }

    public static int[] readU16Enumeration(ByteBuffer b) {
        int[] values = new int[readU16(b)];
        for (int i = 0; i < values.length; i++) {
            values[i] = readU16(b);
        }
        return values;
    }

    public static int[] readS16Enumeration(ByteBuffer b) {
        int[] values = new int[readU16(b)];
        for (int i = 0; i < values.length; i++) {
            values[i] = (short) readU16(b);
        }
        return values;
    }

    public static int[] readU32Enumeration(ByteBuffer b) {
        int[] values = new int[readU16(b)];
        for (int i = 0; i < values.length; i++) {
            values[i] = b.getInt();
        }
        return values;
    }

    private static int readU16(ByteBuffer b) {
        return (b.get() & 0xFF) | (b.get() & 0xFF) << 8;
    }

    public static long uint32ToLong(int value) {
        return value & 0xFFFFFFFFL;
    }

    public static int longToUint32(long value) {
        return (int) value;
    }

    public static long getLower32Bits(long value) {
        return value & 0xFFFFFFFFL;
    }

    public static long mergeTwoIntToLong(int high, int low) {
        return ((long) high << 32) | (low & 0xFFFFFFFFL);
    }

    /**
     * True when the value fits an unsigned 32-bit field.
     */
    public static boolean checkUint32Overflow(long value) {
        return value >= 0 && value <= 0xFFFFFFFFL;
    }

    /**
     * The first length bytes of data that start with prefix, or an empty array when there are
     * none.
     */
    public static byte[] getBytesByPrefixAndLength(byte[] data, byte[] prefix, int length) {
        if (data != null && prefix != null) {
            for (int i = 0; i + Math.max(length, prefix.length) <= data.length; i++) {
                if (Arrays.equals(Arrays.copyOfRange(data, i, i + prefix.length), prefix)) {
                    return Arrays.copyOfRange(data, i, i + length);
                }
            }
        }
        return new byte[0];
    }

    public static String hexDumpByteToString(byte b) {
        return new String(new char[]{HEX[(b >> 4) & 0x0F], HEX[b & 0x0F]});
    }

    /**
     * The bytes as hex separated by spaces, without offsets.
     */
    public static String hexDumpDataOnlyToString(byte[] data, int offset, int length) {
        StringBuilder builder = new StringBuilder(length * 3);
        for (int i = offset; i < offset + length; i++) {
            if (i > offset) builder.append(' ');
            builder.append(hexDumpByteToString(data[i]));
        }
        return builder.toString();
    }

    /**
     * Lines of 16 bytes, each with its offset, the hex bytes and their printable ASCII.
     */
    public static String hexDumpToString(byte[] data, int offset, int length) {
        if (data == null) return "null";
        StringBuilder builder = new StringBuilder();
        for (int line = offset; line < offset + length; line += 16) {
            int end = Math.min(line + 16, offset + length);
            builder.append(String.format("%08X: ", line - offset));
            for (int i = line; i < line + 16; i++) {
                builder.append(i < end ? hexDumpByteToString(data[i]) + " " : "   ");
            }
            builder.append(' ');
            for (int i = line; i < end; i++) {
                builder.append(data[i] >= 0x20 && data[i] < 0x7F ? (char) data[i] : '.');
            }
            builder.append('\n');
        }
        return builder.toString();
    }

    public static String hexDumpTheWholeByteBufferToString(ByteBuffer b) {
        return hexDumpToString(b.array(), 0, b.limit());
    }

    /**
     * Dumps the bytes from the buffer's position up to its limit.
     */
    public static String hexDumpByteBufferToStringFromOffsetWithLength(ByteBuffer b) {
        return hexDumpToString(b.array(), b.position(), b.remaining());
    }

    public static void printHexDumpToDebugLog(String tag, byte[] data, int offset, int length) {
        CoreLog.d(tag, hexDumpToString(data, offset, length));
    }
}
