/*
 * Runs an ECG measurement screen. Packets arrive as ECG_DATA broadcasts: start packets reset
 * state, sample packets are logged, filtered in the background and drawn, and stop packets trigger
 * full analysis. Analysis reads indices from the native algorithm, rebroadcasts them as a result
 * packet, and fills the result panels. A replay path encodes samples from an asset file into the
 * same packet format and feeds them through the same receiver. The fragment, its worker threads
 * and the receiver share rawData, log and the ECGData instance. initView must run before any
 * packet arrives, because it creates that instance.
 */
package com.fenrenex.health.ecg;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.DatePicker;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import butterknife.BindView;

import com.fenrenex.R;
import com.fenrenex.base.BaseFragment;
import com.fenrenex.service.BluetoothLeService;

import example.MyAlgLib;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ECGFragment extends BaseFragment {

    @BindView(R.id.cv_chart_view)
    ECGChartView chart;

    @BindView(R.id.btn_test)
    Button btn_test;

    @BindView(R.id.sv_scroll)
    ScrollView scroll;

    @BindView(R.id.sv_ecg)
    HorizontalScrollView ecgScroll;

    /**
     * Created in initView; every reset, filter and analysis call goes through it.
     */
    ECGData alg = null;

    /**
     * Flipped by onStartTest and cleared by a stop packet; its new value is sent to the device as
     * the ecg_test flag.
     */
    boolean start_ecg;
    /**
     * Recreated by each startLog; the receiver creates one lazily if samples arrive before any
     * start packet.
     */
    ECGLog log;
    /**
     * Stays null until the first log starts, which is how onScaleView tells that no test has run.
     */
    String logPath;

    long test_time = 0;

    /**
     * Serialises the per-packet worker threads so that only one feeds ECGData at a time.
     */
    Object lock = new Object();

    /**
     * Holds every unfiltered sample of the current run, four per sample packet; the stop packet
     * hands it to calculatedata.
     */
    ArrayList<Integer> rawData = new ArrayList<>();

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered only while the fragment is resumed, so packets that arrive
        // while it is paused are lost.
        IntentFilter filter = new IntentFilter("com.fenrenex.ACTION_ECG_DATA");
        getContext().registerReceiver(receiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must pair with the registration in onResume; unregistering a receiver that is not
        // registered throws.
        getContext().unregisterReceiver(receiver);
    }

    public void onScaleView(View view) {
        // A log path only exists after startLog, so this blocks opening the detail screen before
        // any test.
        if (logPath == null) {
            Toast.makeText(getContext(), "请先测试心电", Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(getContext(), ECGLancapActivity.class);
        intent.putExtra("path", logPath);
        startActivity(intent);
    }

    public void onHistory(View view) {
        DatePicker picker = new DatePicker(getContext());
        new AlertDialog.Builder(getContext())
                .setView(picker)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    Intent intent = new Intent(getContext(), ECGHistoryActivity.class);
                    intent.putExtra("year", picker.getYear());
                    // DatePicker months are zero-based, so one is added before the month goes to
                    // the history screen.
                    intent.putExtra("month", picker.getMonth() + 1);
                    intent.putExtra("day", picker.getDayOfMonth());
                    startActivity(intent);
                })
                .setNegativeButton(R.string.cancel, null)
                .create().show();
    }

    public void onStartTest(View view) {
        // Only a start clears the last run; the press that stops it keeps its samples.
        if (!start_ecg) {
            alg.reset();
            chart.reset();
            chart.setRealData(true);
            rawData.clear();
            test_time = System.currentTimeMillis();
            startLog();
        }
        // The toggle happens after the reset branch, so the broadcast carries the new state: true
        // on the press that starts, false on the press that stops.
        start_ecg = !start_ecg;
        Intent intent = new Intent("com.fenrenex.ACTION_SET_TEST_ECG");
        intent.putExtra("ecg_test", start_ecg);
        getContext().sendBroadcast(intent);
        // The result panel is hidden and the chart hint shown on both start and stop;
        // calculatedata shows the panel again once analysis is done.
        rootView.findViewById(R.id.sv_scroll).setVisibility(View.GONE);
        rootView.findViewById(R.id.rl_chart_tip).setVisibility(View.VISIBLE);
        Toast.makeText(getContext(), start_ecg ? "测试开始" : "测试结束", Toast.LENGTH_LONG).show();
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            byte[] data = intent.getByteArrayExtra("ecg_data");
            // Anything shorter than three bytes has no type byte and is ignored.
            if (data == null || data.length < 3)
                return;
            // byte 2 is the packet type: 0 = start, 1 = stop, 2 = four big-endian samples
            switch (data[2]) {
                case 2:
                    // Sample packets need 20 bytes because the last sample ends at index 19;
                    // shorter ones are dropped silently.
                    if (data.length < 20)
                        break;
                    // Each sample is four bytes, most significant first. For example, bytes 4–7 =
                    // 00 00 01 02 give 0x00000102 = 258. The masks stop sign extension of the
                    // shifted bytes, and data[7] is masked before use.
                    int ecg1 = ((data[7] & 0xFF) << 0) + ((data[6] << 8) & 0xFF00) + ((data[5] << 16) & 0xFF0000) + ((data[4] << 24) & 0xFF000000);
                    int ecg2 = ((data[11] & 0xFF) << 0) + ((data[10] << 8) & 0xFF00) + ((data[9] << 16) & 0xFF0000) + ((data[8] << 24) & 0xFF000000);
                    int ecg3 = ((data[15] & 0xFF) << 0) + ((data[14] << 8) & 0xFF00) + ((data[13] << 16) & 0xFF0000) + ((data[12] << 24) & 0xFF000000);
                    int ecg4 = ((data[19] & 0xFF) << 0) + ((data[18] << 8) & 0xFF00) + ((data[17] << 16) & 0xFF0000) + ((data[16] << 24) & 0xFF000000);
                    // The log is opened lazily, so a stream that begins without a start packet is
                    // still recorded.
                    if (log == null)
                        startLog();
                    log.ecgData(ecg1, ecg2, ecg3, ecg4);
                    calculateFilter(ecg1, ecg2, ecg3, ecg4);
                    break;
                case 1:
                    try {
                        // Closes the log before analysis. Any exception, for example a stop packet
                        // arriving before any log exists, is caught, and the stop is then skipped.
                        log.stop();
                        start_ecg = false;
                        calculatedata(rawData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 0:
                    // A start packet does the same reset as onStartTest's start branch, so a
                    // device-initiated run begins from a clean state.
                    alg.reset();
                    chart.reset();
                    chart.setRealData(true);
                    rawData.clear();
                    test_time = System.currentTimeMillis();
                    startLog();
                    break;
            }
        }
    };

    private void calculatedata(ArrayList<Integer> list) {
        try {
            // Runs on the receiver's thread. Only the UI updates and the result broadcast are
            // posted to the main thread.
            ArrayList<Integer> ecg = alg.getECGData(list);
            StringBuffer buffer = new StringBuffer();
            float ecg_percent = (test_time - 8000.f) / test_time;
            int total_size = (int) (ecg.size() * ecg_percent);
            int start = (ecg.size() - total_size) / 2;
            // Copied into a new list so the chart gets data that does not depend on the backing
            // list returned by ECGData.
            ArrayList<Integer> test_list = new ArrayList(ecg.subList(start, start + total_size));
            for (int i = 0; i < test_list.size(); i++) {
                buffer.append(test_list.get(i) + "\n");
            }
            Log.d("a", buffer.toString());
            // Tells the device that the calculation is taking place, before the result packet is
            // built.
            Intent intent = new Intent("com.fenrenex.ACTION_SET_CALCULATE_ECG");
            intent.putExtra("ecg_test", true);
            getContext().sendBroadcast(intent);
            getActivity().runOnUiThread(() -> {
                try {
                    chart.reset();
                    chart.setRealData(false);
                    chart.addData(test_list);
                    // The indices below are read from the algorithm object after getECGData has
                    // processed the whole run.
                    MyAlgLib algLib = alg.getAlg();
                    int hr = algLib.GetHrmValue();
                    boolean hfast = algLib.GetHrFastalue() == 1;
                    boolean hslow = algLib.GetHrSlowValue() == 1;
                    boolean arrhyth = algLib.GetArrhythmiaValue() == 1;
                    int hcardiac = algLib.GetCardiacTestValue();
                    int hcardiafunc = algLib.GetCardiacFunctionValue();
                    int pm = algLib.GetPmValue();
                    int spirit = algLib.GetSpiritValue();
                    // Scaled by 100 and truncated, so 1.234 becomes 123. The byte cast below keeps
                    // only the low eight bits of each value.
                    int lfdh = (int) (algLib.GetLFdHFValue() * 100.0);
                    // Result packet: command and key bytes, type 3, then heart rate, three 0/1
                    // flags, cardiac strength and level, load, stress and the scaled balance
                    // value, in that order.
                    byte[] result = new byte[]{BluetoothLeService.CMD, BluetoothLeService.KEY_ECG, 3, (byte) hr, (byte) (hfast ? 1 : 0), (byte) (hslow ? 1 : 0), (byte) (arrhyth ? 1 : 0), (byte) hcardiac, (byte) hcardiafunc, (byte) pm, (byte) spirit, (byte) lfdh};
                    Intent resultIntent = new Intent("com.fenrenex.ACTION_ECG_RESULT");
                    resultIntent.putExtra("ecg_data", result);
                    getContext().sendBroadcast(resultIntent);
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.alertecg, null);
                    TextView tv_hr_avg = view.findViewById(R.id.tv_avg_hr);
                    TextView tv_hr_fast = view.findViewById(R.id.tv_hr_fast);
                    TextView tv_hr_slow = view.findViewById(R.id.tv_hr_slow);
                    TextView tv_hr_arrhyth = view.findViewById(R.id.tv_hr_arrhythmia);
                    TextView tv_hr_cardiac = view.findViewById(R.id.tv_hr_cardiac);
                    TextView tv_hr_cardiafunc = view.findViewById(R.id.tv_hr_cardiac_function);
                    TextView tv_hr_pm = view.findViewById(R.id.tv_hr_pm);
                    TextView tv_hr_spirit = view.findViewById(R.id.tv_hr_spirit);
                    TextView tv_hr_LFdH = view.findViewById(R.id.tv_hr_LFDH);
                    TextView tv_hr_lost = view.findViewById(R.id.tv_lost);
                    tv_hr_avg.setText("平均心率:" + hr);
                    tv_hr_fast.setText("心率过快:" + (hfast ? "是" : "否"));
                    tv_hr_slow.setText("心率过慢:" + (hslow ? "是" : "否"));
                    tv_hr_arrhyth.setText("心率不齐:" + (arrhyth ? "是" : "否"));
                    tv_hr_cardiac.setText("心脏强度:" + hcardiac);
                    // Level 1 is shown as weak and 2 as medium; any other value, including 0, is
                    // shown as strong.
                    tv_hr_cardiafunc.setText("心脏强度等级:" + (hcardiafunc == 1 ? "弱" : (hcardiafunc == 2 ? "中" : "强")));
                    tv_hr_pm.setText("身心负荷:" + pm);
                    tv_hr_spirit.setText("精神压力:" + spirit);
                    tv_hr_LFdH.setText("交感平衡度:" + lfdh);
                    setECGResult(R.id.result_hrv, hr, 100);
                    setECGResult(R.id.result_tired, algLib.GetTiredValue(), 100);
                    // Calls the algorithm's spirit getter again instead of reusing spirit; every
                    // panel is scaled against a maximum of 100.
                    setECGResult(R.id.result_spirit, algLib.GetSpiritValue(), 100);
                    setECGResult(R.id.result_pm, pm, 100);
                    setECGResult(R.id.result_cardiac, hcardiac, 100);
                    rootView.findViewById(R.id.sv_scroll).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.rl_chart_tip).setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void calculateFilter(int ecg1, int ecg2, int ecg3, int ecg4) {
        // Samples are appended on the receiver's thread before the worker starts, so rawData keeps
        // arrival order whatever the workers do.
        rawData.add(ecg1);
        rawData.add(ecg2);
        rawData.add(ecg3);
        rawData.add(ecg4);
        // One thread is started per sample packet. The lock makes their setRawData calls run one
        // at a time, but the order in which they take the lock is not fixed.
        new Thread() {
            public void run() {
                synchronized (lock) {
                    ArrayList<Integer> list = alg.setRawData(ecg1, ecg2, ecg3, ecg4);
                    // A null result means the filter returned nothing for this packet, and the
                    // chart is left unchanged.
                    if (list != null)
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                chart.addData(list);
                            }
                        });
                }
            }
        }.start();
    }

    public static void shareFile(Activity activity, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // 分享文件Uri
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, "com.fenrenex.fileProvider", new File(path)));
        //设置分享文件的类型 MIME type
        intent.setType("text/txt");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Grants the receiving app read access to the content URI for this share only.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "分享ECG数据"));
    }

    private void startLog() {
        // The name has millisecond resolution, so two logs started in the same second still get
        // different file names.
        String name = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", Locale.getDefault()).format(new Date());
        name = name.concat("_ECG.txt");
        String root = Environment.getExternalStorageDirectory() + "/ECG Log/";
        File file = new File(root);
        // mkdir creates only the last directory level; the storage root is assumed to exist.
        if (!file.exists())
            file.mkdir();
        logPath = root + name;
        // Each call replaces log and logPath, so the previous ECGLog object is no longer
        // referenced here.
        log = new ECGLog(logPath);
    }

    Runnable runnable;
    int test_index = 0;

    // Replays a recorded sample file from the assets as ECG data broadcasts
    private void replayTestEcg() {
        // Replay restarts from the first value and opens a new log before any packet is sent.
        test_index = 0;
        startLog();
        alg.reset();
        ArrayList<Integer> list = getList(getContext(), "ecg_measure_1545817790118.TXT");
        chart.reset();
        Handler handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                // Uses the same sample layout the receiver decodes: type 2 at index 2 and four
                // samples at offsets 4, 8, 12 and 16.
                byte[] ecg_data = new byte[]{BluetoothLeService.STREAM, BluetoothLeService.STREAM_ECG, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                // A packet goes out only while more than four values lie past the index. With 10
                // values, the first two ticks send values 0–3 and 4–7, and the third tick sends a
                // stop.
                if (test_index + 4 < list.size()) {
                    int value1 = list.get(test_index);
                    int value2 = list.get(test_index + 1);
                    int value3 = list.get(test_index + 2);
                    int value4 = list.get(test_index + 3);
                    intTobyte(ecg_data, value1, 4);
                    intTobyte(ecg_data, value2, 8);
                    intTobyte(ecg_data, value3, 12);
                    intTobyte(ecg_data, value4, 16);
                    test_index = test_index + 4;
                    // Reschedules itself every 50 ms. The chain ends on the tick that sends the
                    // stop packet, because that branch posts nothing.
                    handler.postDelayed(runnable, 50);
                } else {
                    // Switching the type byte to 1 turns this tick's packet into a stop, which
                    // makes the receiver run calculatedata.
                    ecg_data[2] = 1;
                    ecg_data[3] = 1;
                }
                Intent intent = new Intent("com.fenrenex.ACTION_ECG_DATA");
                intent.putExtra("ecg_data", ecg_data);
                getContext().sendBroadcast(intent);
            }
        };
        // A start packet (type 0) is broadcast first, so the receiver resets before the first
        // sample arrives 20 ms later.
        byte[] ecg_data = new byte[]{BluetoothLeService.STREAM, BluetoothLeService.STREAM_ECG, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        Intent intent = new Intent("com.fenrenex.ACTION_ECG_DATA");
        intent.putExtra("ecg_data", ecg_data);
        getContext().sendBroadcast(intent);
        handler.postDelayed(runnable, 20);
    }

    /**
     * Writes value into four bytes, most significant first, the inverse of the receiver's
     * decoding; 258 at offset 4 gives 00 00 01 02.
     */
    private void intTobyte(byte[] bytes, int value, int offset) {
        bytes[offset] = (byte) ((value >> 24) & 0xFF);
        bytes[offset + 1] = (byte) ((value >> 16) & 0xFF);
        bytes[offset + 2] = (byte) ((value >> 8) & 0xFF);
        bytes[offset + 3] = (byte) (value & 0xFF);
    }

    /**
     * Sets up a result panel's static text, shows the given value, and applies the default three
     * colour bands (40/30/30 over 0–40–70–100).
     */
    private void setECGResult(int layout_id, String title, int value, String msg) {
        View view = rootView.findViewById(layout_id);
        TextView tv_title = view.findViewById(R.id.tv_result_title);
        TextView tv_msg = view.findViewById(R.id.tv_result_msg);
        TextView tv_title2 = view.findViewById(R.id.tv_result_title_2);
        TextView tv_value = view.findViewById(R.id.tv_result_value);
        tv_title.setText(title);
        tv_msg.setText(msg);
        tv_title2.setText(title);
        tv_value.setText("" + value);
        float[] percent = new float[]{0.4f, 0.3f, 0.3f};
        String[] hint = new String[]{"轻松", "轻度", "重度"};
        int[] colorindex = new int[]{0, 40, 70, 100};
        setECGPercent(layout_id, percent, hint, colorindex);
    }

    /**
     * Updates only the number and the gauge of a panel; value is drawn against max.
     */
    private void setECGResult(int layout_id, int value, int max) {
        View view = rootView.findViewById(layout_id);
        TextView tv_value = view.findViewById(R.id.tv_result_value);
        ECGResultView etv = view.findViewById(R.id.v_ecg_result);
        tv_value.setText("" + value);
        etv.setValue(value, max);
    }

    private void setECGPercent(int layout_id, float[] percent, String[] hint, int[] colorindex) {
        View view = rootView.findViewById(layout_id);
        ECGResultView etv = view.findViewById(R.id.v_ecg_result);
        etv.setColor(percent, hint, colorindex);
    }

    @Override
    public int getViewID() {
        return R.layout.ecg_fragment;
    }

    @Override
    public void initView() {
        // Must run first: the receiver, onStartTest and replay all call alg.
        alg = new ECGData(getContext());

        if (getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Both requests use the same request code, so a result callback cannot tell which
            // permission it answers.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
        }
        if (getContext().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 123);
        }
        setECGResult(R.id.result_hrv, "心率变异性(HRV)", 0, "心率变异性反映了自主神经调节能力，反映了机体对内部外部环境变化的适应能力，在一定范围内，越健康的人，其HRV信号越复杂，其HRV综合指数越高。" +
                "HRV综合指数由HRV的时域分析指标综合计算得出，主要用于反应HRV的复杂度。");
        setECGResult(R.id.result_tired, "疲劳度", 0, "人在疲劳时，交感神经系统受到抑制，心率变异性降低，自我调节能力变差。该指标越高，人体感到越疲劳");
        setECGResult(R.id.result_spirit, "精神压力", 0, "精神压力大主要反映为紧张、焦虑、易怒等情绪，主要表现在交感神经活动频繁，副交感神经活动受到抑制。该指标越高，精神压力越大");
        setECGResult(R.id.result_pm, "身心负荷", 0, "身心负荷反应了人体自主神经活动的平衡性，当平衡被打破，人体或呈现紧张亢奋，或呈现抑郁萎靡。该指标越高，代表机体及情绪状态稳定性越差。");
        setECGResult(R.id.result_cardiac, "心脏强度", 0, "心脏强度是反应心脏健康的综合性指标，该评分由平静状态下的心率、HRV指数以及异常心电状况共同决定，评分越高，代表心脏综合功能越强");
        // These calls replace the default bands from setECGResult for four panels; the HRV panel
        // keeps the default.
        setECGPercent(R.id.result_tired, new float[]{0.4f, 0.3f, 0.3f}, new String[]{"轻松", "轻度", "重度"}, new int[]{0, 40, 70, 100});
        setECGPercent(R.id.result_spirit, new float[]{0.3f, 0.4f, 0.4f}, new String[]{"低", "中", "高"}, new int[]{0, 30, 70, 100});
        setECGPercent(R.id.result_pm, new float[]{0.3f, 0.4f, 0.3f}, new String[]{"低", "中", "高"}, new int[]{0, 30, 70, 100});
        setECGPercent(R.id.result_cardiac, new float[]{0.5f, 0.3f, 0.2f}, new String[]{"弱", "中", "强"}, new int[]{0, 50, 80, 100});

        // Hides the test button while a finger is down on the result scroll view. Returning false
        // lets the ScrollView still handle the touch.
        scroll.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                btn_test.setVisibility(View.GONE);
            else if (event.getAction() == MotionEvent.ACTION_UP)
                btn_test.setVisibility(View.VISIBLE);
            return false;
        });

        // Gives the chart the horizontal scroll view that holds it.
        chart.setScrollView(ecgScroll);
    }

    protected static ArrayList<Integer> getList(Context context, String filename) {
        ArrayList<Integer> list = new ArrayList<>();
        try {
            InputStream in = context.getAssets().open(filename);
            // available() is used as the full asset size, and the whole file is read in one call.
            int size = in.available();
            byte[] buffer = new byte[size];
            in.read(buffer);
            String[] lines = new String(buffer, "utf-8").split("\n");
            for (int i = 0; i < lines.length; i++) {
                // Each line must be a bare integer. The first line that fails to parse, such as
                // one ending in a carriage return, ends the loop, and the values read so far are
                // returned.
                list.add(Integer.parseInt(lines[i]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public void OnClick(View view) {
        // Only the right icon and the test button act; a click on iv_left matches neither case and
        // does nothing.
        switch (view.getId()) {
            case R.id.iv_righ:
                onHistory();
                break;
            case R.id.btn_test:
                // In this path the test button runs a replay of recorded data, not onStartTest.
                replayTestEcg();
                break;
        }
    }

    /**
     * Hold the date picked in the history dialog; onHistory sets them to today before the picker
     * opens.
     */
    int year;
    int month;
    int day;

    private void onHistory() {
        Calendar calendar = Calendar.getInstance();
        // Defaults to today, so pressing OK without touching the calendar opens today's history.
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DATE);
        CalendarView picker = new CalendarView(getContext());
        // Limits the calendar to today or earlier.
        picker.setMaxDate(calendar.getTimeInMillis());
        new AlertDialog.Builder(getContext())
                .setView(picker)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    Intent intent = new Intent(getContext(), ECGHistoryActivity.class);
                    intent.putExtra("year", year);
                    intent.putExtra("month", month);
                    intent.putExtra("day", day);
                    getContext().startActivity(intent);
                })
                .create().show();

        // The listener is attached after show(), but before the user can pick a date. Its month is
        // zero-based and is shifted to match the defaults above.
        picker.setOnDateChangeListener((calendarView, selectedYear, selectedMonth, dayOfMonth) -> {
            year = selectedYear;
            month = selectedMonth + 1;
            day = dayOfMonth;
        });
    }

    private void testChart() {
    }

    private void loadTestData() {
    }
}
