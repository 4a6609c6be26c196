/*
 * Robolectric tests of the band-recording screen and its decoder. One test drives AudioActivity
 * with broadcasts and checks the WAV file it writes. The other feeds AudioDecoder directly and
 * checks saturation and reset.
 */
package com.fenrenex.aduio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.fenrenex.R;
import com.fenrenex.my.MyTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/** A recording from the band, opened from the My tab, decoded from IMA ADPCM into a WAV file. */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {

    @Test
    public void theBandsRecordingIsWrittenAsWav() throws Exception {
        // The screen turned off and on first: each chunk is still written once.
        AudioActivity screen = new MyTab().open(R.id.rl_audio, AudioActivity.class).pause().resume().get();
        assertNull(screen.findViewById(R.id.tv_title)); // no title bar that nothing fills
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.fenrenex.ACTION_TEST_AUDIO".equals(i.getAction())));
        // The command with byte 1 comes before the data and the one with byte 0 after it. The file
        // is read only after that last command.
        screen.sendBroadcast(new Intent("com.fenrenex.ACTION_AUDIO_CMD").putExtra("bytes", new byte[]{1}));
        MyTab.idle();
        // Two chunks of 2 and 3 bytes. Each byte decodes to two 16-bit samples, so 10 samples make
        // the 20 data bytes checked below.
        screen.sendBroadcast(new Intent("com.fenrenex.ACTION_AUDIO_DATA").putExtra("bytes", new byte[]{0x70, 0x08}));
        screen.sendBroadcast(new Intent("com.fenrenex.ACTION_AUDIO_DATA").putExtra("bytes", new byte[]{0x77, 0x77, 0x77}));
        MyTab.idle();
        screen.sendBroadcast(new Intent("com.fenrenex.ACTION_AUDIO_CMD").putExtra("bytes", new byte[]{0}));
        MyTab.idle();

        byte[] wav = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "FenreNex/bleaudio.wav").toPath());
        // A 44-byte header precedes the data. The RIFF size at offset 4 is the data size plus 36,
        // and the data size sits at offset 40.
        assertEquals(44 + 20, wav.length);
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        ByteBuffer sizes = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(20 + 36, sizes.getInt(4));
        assertEquals(20, sizes.getInt(40));
        ByteBuffer data = ByteBuffer.wrap(wav, 44, 8).order(ByteOrder.LITTLE_ENDIAN);
        short[] first = {data.getShort(), data.getShort(), data.getShort(), data.getShort()};
        assertArrayEquals(new short[]{11, 13, 14, 13}, first);
    }

    @Test
    public void decoderSaturatesAndStartsOverOnReset() {
        AudioDecoder decoder = new AudioDecoder();
        decoder.adpcm_thirdparty_reset();
        byte[] loud = new byte[40];
        java.util.Arrays.fill(loud, (byte) 0x77);
        short[] out = new short[80];
        // Forty bytes of 0x77 give 80 samples that climb to 32767 and stay clipped there. Bytes of
        // 0xFF then drive the samples down to -32768.
        decoder.adpcm_decoder(loud, out, loud.length);
        assertEquals(32767, out[79]);
        byte[] down = new byte[40];
        java.util.Arrays.fill(down, (byte) 0xFF);
        decoder.adpcm_decoder(down, out, down.length);
        assertEquals(-32768, out[79]);

        // After reset, the same two bytes give the same four samples as in the screen test.
        decoder.adpcm_thirdparty_reset();
        short[] again = new short[4];
        decoder.adpcm_decoder(new byte[]{0x70, 0x08}, again, 2);
        assertArrayEquals(new short[]{11, 13, 14, 13}, again);
    }
}
