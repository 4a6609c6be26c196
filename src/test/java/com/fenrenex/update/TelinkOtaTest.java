/*
 * Checks TelinkOta's packet layout for a 40-byte image: 16 + 16 + 8 bytes give 3 blocks, and block
 * 2 is 20 bytes long.
 */
package com.fenrenex.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

/** Telink's OTA packets: indexed 16-byte blocks, the last padded with 0xFF, and the end command. */
public class TelinkOtaTest {
    @Test
    public void blocksAreIndexedAndPaddedAndTheEndCommandNamesTheLastBlock() {
        byte[] image = new byte[40];
        Arrays.fill(image, (byte) 0x5A);
        TelinkOta.close();
        TelinkOta.setFile(image);

        assertEquals(0, TelinkOta.getCurrentCount());
        assertEquals(3, TelinkOta.getBlockCount());
        byte[] last = TelinkOta.getBlock(2);
        assertEquals(20, last.length);
        // Block 2 opens with its 2-byte index {2, 0}; its 8 data bytes fill indices 2 to 9, and
        // 0xFF padding starts at index 10.
        assertArrayEquals(new byte[]{2, 0}, Arrays.copyOf(last, 2));
        assertEquals(0x5A, last[9]);
        assertEquals((byte) 0xFF, last[10]);
        assertArrayEquals(new byte[]{2, (byte) 0xFF, 2, 0, (byte) 0xFD, (byte) 0xFF}, TelinkOta.getEndCmd());
    }
}
