/*
 * Static helpers: one masks a short to its low unsigned byte, and one expands a 16-bit id into the
 * Bluetooth base 128-bit UUID string.
 */
package com.fenrenex.service.pixart;

public class Util {
    /**
     * For example -1 (0xFFFF) becomes 255.
     */
    public static final short getUint8(short i) {
        return (short) (i & 0xFF);
    }

    static final String getUUID(String uuidInput) {
        StringBuffer s = new StringBuffer();
        s.append("0000").append(uuidInput).append("-0000-1000-8000-00805f9b34fb");
        return s.toString();
    }
}
