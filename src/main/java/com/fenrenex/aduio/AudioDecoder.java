package com.fenrenex.aduio;

/**
 * IMA ADPCM decoder for the band's voice stream: every byte holds two 4-bit codes, high nibble
 * first, each giving one 16-bit sample. The predicted sample and the step index carry over from
 * one call to the next until adpcm_thirdparty_reset() starts a new stream.
 */
public class AudioDecoder {

    private static final int[] INDEX_TABLE = {-1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8};

    private static final int[] STEP_TABLE = {
            7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45,
            50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307,
            337, 371, 408, 449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066,
            2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899,
            15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767};

    private int predicted;
    private int index;

    public void adpcm_thirdparty_reset() {
        predicted = 0;
        index = 0;
    }

    /** Decodes len bytes of in into 2 * len samples of out. */
    public void adpcm_decoder(byte[] in, short[] out, int len) {
        // out must hold at least 2 * len samples.
        for (int i = 0; i < len; i++) {
            // High nibble first, so byte 0x3A gives code 3 and then code 10.
            out[2 * i] = decode((in[i] >> 4) & 0x0f);
            out[2 * i + 1] = decode(in[i] & 0x0f);
        }
    }

    private short decode(int code) {
        int step = STEP_TABLE[index];
        // The difference is step/8 plus step, step/2 and step/4 for bits 2, 1 and 0. At index 0
        // (step 7), code 7 gives 0+7+3+1 = 11.
        int diff = step >> 3;
        if ((code & 4) != 0) diff += step;
        if ((code & 2) != 0) diff += step >> 1;
        if ((code & 1) != 0) diff += step >> 2;
        // Bit 3 is the sign.
        predicted += (code & 8) != 0 ? -diff : diff;
        // Clamped to 16 bits so the short cast cannot wrap.
        predicted = Math.max(-32768, Math.min(32767, predicted));
        // Kept within 0..88, the 89 entries of STEP_TABLE.
        index = Math.max(0, Math.min(88, index + INDEX_TABLE[code]));
        return (short) predicted;
    }
}
