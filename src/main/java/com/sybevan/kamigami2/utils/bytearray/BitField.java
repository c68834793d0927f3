package com.sybevan.kamigami2.utils.bytearray;

/**
 * An unsigned field of sizeBits bits inside a shared buffer, read and written in place. Bits are
 * counted from the low bit of buffer[byteAddress] upward and run on into the following bytes, so
 * bitOffset 13 is bit 5 of buffer[byteAddress + 1]. Writing keeps every bit outside the field.
 */
public class BitField {
    private final byte[] buffer;
    private final int byteAddress;
    private final int sizeBits;
    private final int bitOffset;

    public BitField(byte[] buffer, int byteAddress, int sizeBits, int bitOffset) {
        this.buffer = buffer;
        this.byteAddress = byteAddress;
        this.sizeBits = sizeBits;
        this.bitOffset = bitOffset;
    }

    public int val() {
        int value = 0;
        for (int i = 0; i < sizeBits; i++) {
            // This is the absolute bit index. For example, byteAddress 2 with bitOffset 13 and i 0
            // gives bit 29, which is buffer[3] bit 5.
            int bit = byteAddress * 8 + bitOffset + i;
            // A field that runs past the buffer's end throws ArrayIndexOutOfBoundsException.
            if ((buffer[bit / 8] & (1 << (bit % 8))) != 0) {
                // With sizeBits 32 the top bit sets the int's sign, so values fit without sign
                // only up to 31 bits.
                value |= 1 << i;
            }
        }
        return value;
    }

    /**
     * Only the low sizeBits bits of value are stored.
     */
    public void setVal(int value) {
        for (int i = 0; i < sizeBits; i++) {
            int bit = byteAddress * 8 + bitOffset + i;
            if ((value & (1 << i)) != 0) {
                buffer[bit / 8] |= (byte) (1 << (bit % 8));
            } else {
                buffer[bit / 8] &= (byte) ~(1 << (bit % 8));
            }
        }
    }
}
