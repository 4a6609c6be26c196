/*
 * Decodes audio byte packets into 16-bit samples with AudioDecoder and stores them in a WAV file
 * through WavFile. A session is start, which opens the output file, then process for each packet,
 * then stop, which closes the file so its header sizes are patched. reset and setDecodeMode clear
 * the decoder between sessions. Messages sent to the Handler from getHandler can drive the same
 * steps.
 */
package com.fenrenex.aduio;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;

public class BLEAudioManager {

    public static final int AUDIOMANAGER_STREAM_OFF = 1;
    public static final int AUDIOMANAGER_STREAM_ON = 2;
    public static final int AUDIOMANAGER_STREAM_DATA = 3;
    public static final int AUDIOMANAGER_STREAM_IMA = 4;
    public static final int AUDIOMANAGER_STREAM_PLAY = 5;
    public static final int AUDIOMANAGER_SET_MODE = 6;

    private static final String TAG = "BLEAudioManager";
    private static final int MSG_DATA = 500;

    private WavFile wavOutFile = new  WavFile();
    private WavFile wavInFile = new WavFile();

    private String fileName = "bleaudio.wav";
    private String filesDir = "";

    private String currentFileName = null;

    private short[] sampleBuffer = new short[640*100];
    private int bufLen = 0;

    private Context applicationContext;

    private int wavLen = 0;

    public boolean doLiveAudio = true;
    public boolean doStoreAudio = true;
    public boolean doSpeechRecognition = false; /* not implemented */

    private AudioDecoder audioDecoder;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // STREAM_IMA needs a byte[] in obj, and SET_MODE reads payload byte 2. Every code
            // without its own branch, STREAM_DATA included, must carry a short[] of samples, which
            // is stored without decoding.
            if(msg.what==AUDIOMANAGER_STREAM_ON) {
                start();
            }
            else if(msg.what==AUDIOMANAGER_STREAM_OFF) {
                stop();
            }
            else if(msg.what==AUDIOMANAGER_STREAM_IMA) {
                byte[] adpcmdata = (byte []) msg.obj;
                process(adpcmdata);
            }
            else if(msg.what==AUDIOMANAGER_SET_MODE) {
                byte[] adpcmdata = (byte []) msg.obj;
                byte mode = adpcmdata[2];
                setDecodeMode(mode);
            }
            else if(msg.what==AUDIOMANAGER_STREAM_PLAY) {
                playFile();
            }
            else {
                short[] sampledata = (short []) msg.obj;
                addSampleData(sampledata);
            }
        }
    };


    public Handler getHandler() {
        return mHandler;
    }

    public String getCurrentFileName() {
        return currentFileName;
    }

    // Constructor:
    public BLEAudioManager(Context applicationContext) {
        this.doLiveAudio = false; //initial state, disable live play
        this.doStoreAudio = true; //write to wav file
        this.applicationContext = applicationContext;

        // Recordings go to a FenreNex folder on external storage; mkdir creates only the last
        // directory level.
        filesDir = Environment.getExternalStorageDirectory() + "/FenreNex/";
        File filePath = new File(filesDir);
        if(!filePath.exists()) {
            boolean res = filePath.mkdir();
            Log.d("a", ""+res);
        }

        this.audioDecoder = new AudioDecoder();

        Log.i(TAG, "Constructing Audio Manager");
    }

    // The mode is ignored; the decoder is only reset
    public void setDecodeMode(int mode) {
        this.audioDecoder.adpcm_thirdparty_reset();
    }

    public boolean play() {
        // Flips live playback, resets the decoder and returns the new setting; while it is false,
        // stop calls playFile.
        doLiveAudio = !doLiveAudio;
        reset();
        return doLiveAudio;
    }
    /**
     * Every session writes to the same file in filesDir, so a new start overwrites the previous
     * recording; nothing opens when doStoreAudio is false.
     */
    public void start() {
        if(doStoreAudio) {
            currentFileName = filesDir + fileName;
            wavOutFile.openw(currentFileName);
        }
    }

    public short[] process(byte[] ima) {
        // The output is sized at two samples per input byte: a 20-byte packet gives 40 samples,
        // which WavFile stores as 80 bytes. The samples are returned as well as written.
        short[] sampledata = new short[ima.length*2];

        audioDecoder.adpcm_decoder(ima, sampledata, ima.length);
        addSampleData(sampledata);

        return sampledata;
    }

    void addSampleData(short[] data) {
        if(doStoreAudio) {
            wavOutFile.write(data);
        }
    }

    public void reset() {
        audioDecoder.adpcm_thirdparty_reset();
    }

    void stop() {
        Log.i(TAG, "Stop received, Start recognition ");
        // Closing comes before playFile so the header sizes are patched first.
        if(doStoreAudio) wavOutFile.close();

        if(!doLiveAudio) playFile();
    }

    // Playback is not implemented
    void playFile() {
    }

}
