package com.sybevan.kamigami2.utils.bytearray;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Decodes signed values from the robot's byte frames in the byte order the caller gives.
 */
public class ByteArrayUtils {

    /**
     * Two bytes per short; a trailing odd byte is ignored.
     */
    public static short[] fromByteArrayToShortArray(byte[] bytes, ByteOrder byteOrder) {
        short[] shorts = new short[bytes.length / 2];
        // Fewer than two bytes gives an empty array.
        ByteBuffer.wrap(bytes).order(byteOrder).asShortBuffer().get(shorts);
        return shorts;
    }

    /**
     * Reads the first two bytes.
     */
    public static short fromByteArrayToShort(byte[] bytes, ByteOrder byteOrder) {
        // Fewer than two bytes throws BufferUnderflowException. Any bytes after the first two are
        // ignored.
        return ByteBuffer.wrap(bytes).order(byteOrder).getShort();
    }

    /**
     * Reads the first four bytes.
     */
    public static int fromByteArrayToInt(byte[] bytes, ByteOrder byteOrder) {
        // Fewer than four bytes throws BufferUnderflowException.
        return ByteBuffer.wrap(bytes).order(byteOrder).getInt();
    }

    /**
     * Two hex characters per byte, the first one high: "0A1b" gives {0x0A, 0x1B}.
     */
    public static byte[] hexStringToByteArray(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // A non-hex character gives digit -1, and the byte is built from it without an error.
            // An odd last character is ignored.
            bytes[i] = (byte) ((Character.digit(hex.charAt(2 * i), 16) << 4)
                    + Character.digit(hex.charAt(2 * i + 1), 16));
        }
        return bytes;
    }
}
