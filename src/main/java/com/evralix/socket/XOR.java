/*
 * Computes one-byte XOR check codes over byte ranges.
 */
package com.evralix.socket;

public class XOR {

    /**
     * 异或校验码
     */
    public static byte xorCmd(byte[] b, int offset, int len) {
        int value = 0;
        for (int i = offset; i < len + offset; i++) {
            value = value ^ b[i];
        }
        return (byte) (value);
    }

    public static byte xorCmd(byte[] b) {
        // Skips the first byte and the last two; a 10-byte array XORs b[1] through b[7].
        return xorCmd(b, 1, b.length - 3);
    }

}
