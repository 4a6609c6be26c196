package com.fenrenex.update;

/**
 * A Telink firmware image cut into OTA packets: each block is a 2-byte little-endian index, 16
 * bytes of the image (the last padded with 0xFF) and a CRC-16 (poly 0xA001, start 0xFFFF) over
 * those 18 bytes, little-endian. The end command names the last index and its complement. The
 * counter is the index of the next block to send.
 */
public class TelinkOta {

    private static final int DATA_SIZE = 16;

    /**
     * Static, so only one image is held at a time. close() resets both fields.
     */
    private static byte[] file = new byte[0];
    private static int currentCount = 0;

    public static void setFile(byte[] bytes) {
        // Null is stored as an empty image, which has zero blocks.
        file = bytes == null ? new byte[0] : bytes;
    }

    public static int getBytesCount() {
        return file.length;
    }

    public static int getBlockCount() {
        // Rounds up, so a partial tail still gets a block. For example, 33 bytes make 3 blocks.
        return (file.length + DATA_SIZE - 1) / DATA_SIZE;
    }

    public static byte[] getBlock(int index) {
        byte[] block = new byte[DATA_SIZE + 4];
        // The index goes low byte first. Only 16 bits are sent, so an index above 65535 wraps.
        block[0] = (byte) index;
        block[1] = (byte) (index >> 8);
        for (int i = 0; i < DATA_SIZE; i++) {
            int pos = index * DATA_SIZE + i;
            block[2 + i] = pos < file.length ? file[pos] : (byte) 0xFF;
        }
        int crc = crc16(block, DATA_SIZE + 2);
        block[DATA_SIZE + 2] = (byte) crc;
        block[DATA_SIZE + 3] = (byte) (crc >> 8);
        return block;
    }

    public static int getCurrentCount() {
        return currentCount;
    }

    public static void currentCountPlus() {
        currentCount++;
    }

    public static byte[] getEndCmd() {
        int last = getBlockCount() - 1;
        // An empty image gives last = -1, so the command is 02 FF FF FF 00 00.
        return new byte[]{0x02, (byte) 0xFF, (byte) last, (byte) (last >> 8), (byte) ~last, (byte) (~last >> 8)};
    }

    public static void close() {
        file = new byte[0];
        currentCount = 0;
    }

    private static int crc16(byte[] data, int length) {
        int crc = 0xFFFF;
        for (int j = 0; j < length; j++) {
            int ds = data[j] & 0xFF;
            for (int i = 0; i < 8; i++) {
                // A reflected CRC: it takes each byte LSB first and shifts right.
                crc = (crc >> 1) ^ (((crc ^ ds) & 1) != 0 ? 0xA001 : 0);
                ds >>= 1;
            }
        }
        return crc & 0xFFFF;
    }
}
