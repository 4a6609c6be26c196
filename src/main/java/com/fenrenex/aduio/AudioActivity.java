/*
 * Receives audio from a Bluetooth LE device through broadcasts, decodes it into a WAV file with
 * BLEAudioManager and shows progress in a TextView. The receiver, registered only between onResume
 * and onPause, turns command packets into startRecord or stopRecord and data packets into
 * processAudioData. startRecord arms a 200 ms watchdog on recordHandler that calls stopRecord once
 * packets stop; processAudioData refreshes the recvMillis time that watchdog checks. handleMsg
 * parses a JSON recognition result carried by a Message and shows its text.
 */
package com.fenrenex.aduio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;

import com.fenrenex.R;
import com.fenrenex.base.BaseActivity;
import com.fenrenex.service.BluetoothLeService;
import com.fenrenex.utils.SPUtils;

import java.io.InputStream;
import java.util.Map;

import org.json.JSONObject;

public class AudioActivity extends BaseActivity {


    private static final String PID_CHINESE = "15372";
    private static final String PID_ENGLISH = "1737";

    /**
     * Bytes received in the current recording; startRecord sets it back to zero.
     */
    int size = 0;
    String pid = PID_CHINESE;
    /**
     * Time in milliseconds of the latest packet or watchdog tick, which recordTimer measures
     * silence against.
     */
    long recvMillis;
    BLEAudioManager audioManager;
    Boolean recording = false;

    @BindView(R.id.tv_arc)
    TextView textView;
    @BindView(R.id.rb_cn)
    RadioButton rb_cn;
    @BindView(R.id.rb_en)
    RadioButton rb_en;


    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.fenrenex.ACTION_AUDIO_CMD")) {
                byte[] audiocmd = intent.getByteArrayExtra("bytes");
                // Only a first byte of 1 starts recording; every other value stops it.
                if (audiocmd[0] == 1) {//start
                    startRecord();
                } else {
                    stopRecord();//stop
                }
            } else if (intent.getAction().equals("com.fenrenex.ACTION_AUDIO_DATA")) {
                byte[] audioData = intent.getByteArrayExtra("bytes");
                processAudioData(audioData);
            } else if (intent.getAction().equals("com.fenrenex.ACTION_GATT_CONNECTED")) {
                // After a reconnect, waits 2500 ms and reruns onClick to reset the decoder and
                // reopen the output file.
                new Handler(Looper.myLooper()).postDelayed(() -> {
                    onClick(null);
                }, 2500);
            } else if (intent.getAction().equals("com.fenrenex.ACTION_GATT_DISCONNECTED")) {
                runOnUiThread(() -> textView.setText("设备未连接"));
            }
        }
    };

    /**
     * Main-thread handler whose messages must carry a String in obj, since handleMsg casts it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handleMsg(msg);
        }
    };

    @Override
    protected int getResourceId() {
        return R.layout.activity_audio;
    }

    @Override
    protected void init() {
        audioManager = new BLEAudioManager(this);
        audioManager.doLiveAudio = false;

        // Restores the choice saved by onCN or onEN; any stored value other than the Chinese id
        // checks the English button.
        pid = (String) SPUtils.get(this, "AUDIO_PID", PID_CHINESE);

        if (pid.equals(PID_CHINESE)) {
            rb_cn.setChecked(true);
        } else {
            rb_en.setChecked(true);
        }

        // Prepares decoding before any button press; passing null works because onClick never
        // reads its view.
        onClick(null);

        if (!BluetoothLeService.getConnectionState()) {
            textView.setText(R.string.device_not_connect);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter("com.fenrenex.ACTION_AUDIO_CMD");
        filter.addAction("com.fenrenex.ACTION_AUDIO_DATA");
        filter.addAction("com.fenrenex.ACTION_GATT_DISCONNECTED");
        filter.addAction("com.fenrenex.ACTION_GATT_CONNECTED");
        // Registered in onResume and unregistered in onPause, so it is registered once at a time.
        registerReceiver(receiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    public void onCN(View v) {
        Log.d("TAG", "selected Chinese");
        pid = PID_CHINESE;
        SPUtils.put(this, "AUDIO_PID", pid);
    }

    public void onEN(View v) {
        Log.d("TAG", "selected English");
        pid = PID_ENGLISH;
        SPUtils.put(this, "AUDIO_PID", pid);
    }

    public void onClick(View view) {
        textView.setText("开始接收");
        sendBroadcast(new Intent("com.fenrenex.ACTION_TEST_AUDIO"));

        // The mode argument has no effect, so this only resets the decoder; start then opens the
        // output WAV, replacing any earlier recording at that path.
        audioManager.setDecodeMode(3);
        audioManager.start();
    }

    // Feeds a bundled PCM asset through the decoder in 200-byte chunks
    private void readAudio() {
        try {
            InputStream is = getAssets().open("20190723_234815_456.pcm");
            byte[] buf = new byte[200];
            int len = 0;
            while ((len = is.read(buf)) > 0) {
                // The last read may be short, so it is copied into an exact-length array because
                // process decodes the whole array it is given. A 450-byte asset goes in as 200,
                // 200 and 50 bytes.
                if (len == 200) {
                    audioManager.process(buf);
                } else {
                    byte[] tail = new byte[len];
                    System.arraycopy(buf, 0, tail, 0, tail.length);
                    audioManager.process(tail);
                }
            }
            // stop closes the output file, which patches the WAV header sizes.
            audioManager.stop();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void startRecord() {
        Log.d("TAG", "startRecord");

        textView.setText("正在接收 音频数据");
        // Clears the count and the decoder, reopens the output file, then arms the first watchdog
        // tick 200 ms ahead, measured from now.
        size = 0;

        audioManager.reset();
        audioManager.start();

        recording = true;
        recvMillis = System.currentTimeMillis();
        recordHandler.postDelayed(recordRunnable, 200);
    }

    private void stopRecord() {
        Log.d("TAG", "stopRecord");

        audioManager.stop();
        recording = false;
        // Cancels a pending tick so the watchdog does not run after the recording has ended.
        recordHandler.removeCallbacks(recordRunnable);
        runOnUiThread(() -> textView.setText("正在分析音频数字... ..."));
        onRecordVideo();
    }

    private void processAudioData(byte[] audioData) {
        audioManager.process(audioData);
        // size counts received packet bytes, not decoded samples. Refreshing recvMillis keeps the
        // watchdog from ending the recording.
        size += audioData.length;

        textView.setText("数据大小: " + size);
        recvMillis = System.currentTimeMillis();
    }

    Handler recordHandler = new Handler();
    Runnable recordRunnable = new Runnable() {
        public void run() {
            recordTimer();
        }
    };

    private void recordTimer() {
        long now = System.currentTimeMillis();
        long deltaMillis = now - recvMillis;

        // The stop needs strictly more than 200 ms since the last packet or tick. Otherwise
        // recvMillis moves to now, so each tick measures only the gap since the previous one: a
        // tick at 400 with the last packet at 350 sees 50 ms, resets to 400, and the next tick
        // ends the recording unless a packet arrives in between.
        if (deltaMillis > 200) { //长时间未收到语音数据，总控制结束录音
            if (recording) {
                stopRecord();
            }
        } else if (recording) { //每200ms定时检测
            recvMillis = now;
            recordHandler.postDelayed(recordRunnable, 200);
        }
        Log.d("TAG", "record Timer " + deltaMillis);
    }


    protected void handleMsg(Message msg) {
        String s = (String) msg.obj;
        // Text before the first brace is dropped, so a prefix ahead of the JSON is tolerated; text
        // with no brace is ignored.
        int index = s.indexOf("{");
        if (index == -1) return;
        String json = s.substring(index);

        try {
            JSONObject jsonObject = new JSONObject(json);
            String result = jsonObject.optString("best_result");
            // A final_result shows best_result. Any other type shows the raw origin_result object,
            // or nothing when it is missing, and a parse error shows the exception message
            // instead.
            if (jsonObject.optString("result_type").equals("final_result")) {
                Log.d("Message", result);
                runOnUiThread(() -> textView.setText("识别结果: " + result));
            } else {
                JSONObject origin_result = jsonObject.optJSONObject("origin_result");
                if (origin_result != null) {
                    runOnUiThread(() -> {
                        textView.setText("识别结果: " + origin_result.toString());
                    });

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(() -> {
                textView.setText("识别结果: " + e.getMessage());
            });
        }
    }

    protected Map<String, Object> fetchParams() {
        PreferenceManager.getDefaultSharedPreferences(this);
        Map<String, Object> params = null;

        return params;
    }

    public void onRecordVideo() {
        String tips = "设置的start输入参数：" + fetchParams();
        Log.i("TAG", tips);
    }
}
