package com.fenrenex.service;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.dravibex.dial.DialConstant;
import com.dravibex.dial.DialDownload;
import com.fenrenex.activity.FindPhoneActivity;
import com.fenrenex.find.calendar.CalendarModel;
import com.fenrenex.find.calendar.CalendarReminderUtils;
import com.fenrenex.find.weather.Weather;
import com.fenrenex.find.weather.WeatherConstant;
import com.fenrenex.find.weather.WeatherModel;
import com.fenrenex.model.AlarmModel;
import com.fenrenex.model.HeartRateModel;
import com.fenrenex.model.StateModel;
import com.fenrenex.receiver.AlarmClockReceiver;
import com.fenrenex.receiver.YohoPhoneListener;
import com.fenrenex.service.dialog.SuotaBLE;
import com.fenrenex.service.dialog.SuotaConstant;
import com.fenrenex.service.nordic.CallReject;
import com.fenrenex.service.nordic.MusicManager;
import com.fenrenex.utils.AlarmUtils;
import com.fenrenex.utils.SPUtils;
import com.obtevel.hellodaemon.AbsWorkService;

import org.litepal.crud.DataSupport;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * Keeps the link to the band: connects, syncs its stored data and relays live measurements.
 *
 * <p>The band's GATT layout: service {@link #SERVICE_UUID} with {@link #WRITE_UUID} (app to band),
 * {@link #NOTIFY_UUID} (band to app, notifications through the CCC descriptor), {@link #OTA_UUID}
 * (firmware image blocks) and {@link #MXD_CMD_UUID} (MXD firmware commands).
 *
 * <p>Frames are 20 bytes, zero padded. App to band: {@code F1 <key> 00 <args>}. The band answers
 * a command, or reports on its own, with {@code F1 <key> 01 <data>}, and closes a list of records
 * with {@code F1 <key> 02 <data>}; the ECG stream is {@code F3 20 <type> ...}. Numbers are big
 * endian; times are seconds since 1970 in four bytes.
 * <pre>
 * key  app to band                band to app
 * 01   device info                01: chip (6 ASCII), major, minor, app, OTA type, flags (2)
 * 02   battery                    01: percent, status (1 charging, 2 full, 3 not charging)
 * 03   stored steps/sleep states  01: time (4), state, steps (4), one per record; 02: steps (4)
 * 04   weather (WeatherModel)
 * 05   stored heart rates         01: time (4), heart rate, one per record; 02: end
 * 06                              01: steps (4), whenever the band counts steps
 * 07   heart rate test: 1/0       01: heart rate, each second while on
 * 08   blood pressure test: 1/0   01: systolic, diastolic, when measured
 * 09   ECG (ECGFragment's frame F1 09 03 ...; the rest in the band settings table below)
 * 0A   temperature test: 1/0      01: temperature x 10 (2), when measured
 * </pre>
 * Feature flags, bit 0 up: temperature, blood pressure, heart rate, valid flag, menstrual,
 * password, calendar, weather.
 */
public class BluetoothLeService extends AbsWorkService {
    private static final String TAG = "BluetoothLeService";

    public static final UUID SERVICE_UUID = uuid16(0xFFF0);
    public static final UUID WRITE_UUID = uuid16(0xFFF1);
    public static final UUID NOTIFY_UUID = uuid16(0xFFF2);
    public static final UUID OTA_UUID = uuid16(0xFFF3);
    public static final UUID MXD_CMD_UUID = uuid16(0xFFF4);
    public static final UUID CCC_UUID = uuid16(0x2902);

    public static final byte CMD = (byte) 0xF1;
    public static final byte REQUEST = 0x00;
    public static final byte REPLY = 0x01;
    public static final byte END = 0x02;
    public static final byte KEY_DEVICE_INFO = 0x01;
    public static final byte KEY_BATTERY = 0x02;
    public static final byte KEY_SYNC_STATES = 0x03;
    public static final byte KEY_SYNC_HEART_RATES = 0x05;
    public static final byte KEY_STEPS = 0x06;
    public static final byte KEY_HEART_RATE_TEST = 0x07;
    public static final byte KEY_BLOOD_PRESSURE_TEST = 0x08;
    public static final byte KEY_TEMPERATURE_TEST = 0x0A;

    /** Feature flags in the device info reply, bit 0 first, under the keys the screens read. */
    static final String[] FEATURE_FLAGS = {"has_temperatures", "has_bloodpressure", "has_heartrate",
            "has_valid_flag", "has_menstrual", "has_pwd", "has_calendar", "has_weather"};

    /** Wait before reconnecting after a link the user did not end was lost. */
    static final long RECONNECT_DELAY = 5000;

    public static boolean sShouldStopService;
    /** 0 = disconnected, 1 = connecting, 2 = connected with notifications on. */
    public static int sConnectionState = 0;
    /** Firmware update kind the band reports: 1 Telink, 2 MXD, 5 SUOTA. */
    public static int sOtaType = 0;
    /**
     * The MXD image and its length. The transfer starts once this buffer is set and MXD_CMD_UUID's
     * notifications are enabled through setMxdCmdCharNotify.
     */
    public static int mxdBinCnt = 0;
    public static byte[] mxdBinBuf;

    /**
     * The running service; the static entry points do nothing while it is null.
     */
    static BluetoothLeService sInstance;
    static BluetoothGatt sGatt;

    RealTimeData realTimeData;
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Frames waiting for the band; writing is true while one write awaits onCharacteristicWrite.
     */
    LinkedList<byte[]> writeQueue = new LinkedList<>();
    boolean writing;
    /**
     * Total steps from the state sync's end frame, held until the heart-rate sync ends and then
     * broadcast.
     */
    int syncSteps;

    static UUID uuid16(int id) {
        // A 16-bit id on the Bluetooth base UUID; 0xFFF0 gives
        // 0000fff0-0000-1000-8000-00805f9b34fb.
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", id));
    }

    /** Builds an app-to-band command frame: F1 key 00 args, padded to 20 bytes. */
    public static byte[] frame(byte key, int... args) {
        byte[] f = new byte[20];
        f[0] = CMD;
        f[1] = key;
        f[2] = REQUEST;
        // Each arg keeps only its low 8 bits, so 0x1F40 sends 40 and callers split wider numbers.
        // At most 17 args fit after the 3 header bytes.
        for (int i = 0; i < args.length; i++) f[3 + i] = (byte) args[i];
        return f;
    }

    static long number(byte[] f, int offset, int length) {
        long n = 0;
        // Big endian and unsigned: 00 00 1F 40 reads 8000. The mask stops a byte like 0xF0 from
        // turning negative.
        for (int i = 0; i < length; i++) n = (n << 8) | (f[offset + i] & 0xFF);
        return n;
    }

    public static boolean getConnectionState() {
        return sConnectionState == 2;
    }

    public static boolean connect(String address) {
        // False when the service is not running or no band is bound.
        if (sInstance == null || address == null || address.isEmpty()) return false;
        return sInstance.connectDevice(address);
    }

    public static void disconnect() {
        if (sInstance == null || sGatt == null) return;
        // When connected, the GATT callback's disconnect event runs linkLost. When not yet
        // connected, the link is dropped here at once.
        if (sConnectionState == 2) sGatt.disconnect();
        else sInstance.linkLost();
    }

    public static BluetoothGatt getBluetoothGatt() {
        return sGatt;
    }

    public static Set<BluetoothDevice> getBoundDevices() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A phone without Bluetooth gives an empty set.
        return adapter == null ? new HashSet<>() : adapter.getBondedDevices();
    }

    /** Steps of the last state row saved today for the band's data. */
    public static long getTodayLastSteps() {
        if (sInstance == null) return 0;
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        // Ascending by time with findLast gives today's latest row; no row today gives 0.
        StateModel last = DataSupport.where("recvTime >= ? AND address = ?",
                String.valueOf(today.getTimeInMillis()), sInstance.dataAddress())
                .order("recvTime ASC").findLast(StateModel.class);
        return last == null ? 0 : last.getSteps();
    }

    public static String getSMSName(String number) {
        return new YohoPhoneListener().getPeople(number);
    }

    public static void notifyPushMsg(int type, String text) {
        // Only while connected; otherwise the message is dropped.
        if (sInstance != null && getConnectionState()) sInstance.push(type, text);
    }

    public static boolean writeOtaCharacteristic(byte[] value) {
        BluetoothGattCharacteristic ch = characteristic(OTA_UUID);
        if (ch == null) return false;
        ch.setValue(value);
        // Goes straight to the GATT, outside writeQueue. Returns false without a link or OTA
        // characteristic, or when the stack refuses the write.
        return sGatt.writeCharacteristic(ch);
    }

    public static void setMxdCmdCharNotify(BluetoothGatt gatt) {
        if (gatt == null || gatt.getService(SERVICE_UUID) == null) return;
        enableNotification(gatt, gatt.getService(SERVICE_UUID).getCharacteristic(MXD_CMD_UUID));
    }

    static BluetoothGattCharacteristic characteristic(UUID uuid) {
        if (sGatt == null) return null;
        BluetoothGattService service = sGatt.getService(SERVICE_UUID);
        return service == null ? null : service.getCharacteristic(uuid);
    }

    static boolean enableNotification(BluetoothGatt gatt, BluetoothGattCharacteristic ch) {
        // Both the local switch and the band's CCC descriptor are needed. The descriptor write's
        // completion is reported in onDescriptorWrite.
        if (ch == null || !gatt.setCharacteristicNotification(ch, true)) return false;
        BluetoothGattDescriptor ccc = ch.getDescriptor(CCC_UUID);
        if (ccc == null) return false;
        ccc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        return gatt.writeDescriptor(ccc);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        realTimeData = new RealTimeData();
        IntentFilter filter = new IntentFilter();
        for (String action : ACTIONS) filter.addAction(action);
        // Not exported, so only broadcasts from this app arrive.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        registerCommands();
        imageCreate();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        unregisterReceiver(commandReceiver);
        unregisterReceiver(imageReceiver);
        handler.removeCallbacksAndMessages(null);
        if (sGatt != null) sGatt.close();
        sGatt = null;
        sConnectionState = 0;
        // A newer instance may already have replaced this one.
        if (sInstance == this) sInstance = null;
        super.onDestroy();
    }

    @Override
    public Boolean shouldStopService(Intent intent, int flags, int startId) {
        return sShouldStopService;
    }

    /** Connects to the bound band unless the user disconnected it. */
    @Override
    public void startWork(Intent intent, int flags, int startId) {
        String target = (String) SPUtils.get(this, "target_address", "");
        // A link the user ended stays down until manual_disconnect is cleared.
        if (sConnectionState == 0 && !(boolean) SPUtils.get(this, "manual_disconnect", false))
            connect(target);
    }

    @Override
    public void stopWork(Intent intent, int flags, int startId) {
        disconnect();
    }

    @Override
    public Boolean isWorkRunning(Intent intent, int flags, int startId) {
        // Connecting counts as running.
        return sConnectionState != 0;
    }

    @Override
    public IBinder onBind(Intent intent, Void alwaysNull) {
        return null;
    }

    @Override
    public void onServiceKilled(Intent rootIntent) {
    }

    boolean connectDevice(String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With Bluetooth off, nothing changes and the caller gets false.
        if (adapter == null || !adapter.isEnabled()) return false;
        // A pending reconnect and the old link are dropped, so only one link exists. gattCallback
        // ignores callbacks of the old GATT.
        handler.removeCallbacks(reconnect);
        if (sGatt != null) sGatt.close();
        writeQueue.clear();
        writing = false;
        sConnectionState = 1;
        // autoConnect false gives a direct connect attempt to this address.
        sGatt = adapter.getRemoteDevice(address).connectGatt(this, false, gattCallback);
        return sGatt != null;
    }

    /** The link is gone: tell the screens, and reconnect unless the user ended it. */
    void linkLost() {
        // State is reset before the broadcast, so receivers already read disconnected.
        if (sGatt != null) sGatt.close();
        sGatt = null;
        sConnectionState = 0;
        writeQueue.clear();
        writing = false;
        imageLinkLost();
        broadcast(new Intent("com.fenrenex.ACTION_GATT_DISCONNECTED"));
        if (!(boolean) SPUtils.get(this, "manual_disconnect", false))
            handler.postDelayed(reconnect, RECONNECT_DELAY);
    }

    Runnable reconnect = () -> {
        // Skipped if a connect started meanwhile.
        if (sConnectionState == 0) connect((String) SPUtils.get(this, "target_address", ""));
    };

    String dataAddress() {
        return (String) SPUtils.get(this, "data_address", "");
    }

    void broadcast(Intent intent) {
        // Limited to this app's package, which the not-exported receivers accept.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /** Queues a frame for the band; BLE takes one write at a time. */
    public void write(byte[] frame) {
        writeQueue.add(frame);
        // When a write is in flight, onCharacteristicWrite sends the next frame.
        if (!writing) writeNext();
    }

    void writeNext() {
        BluetoothGattCharacteristic ch = characteristic(WRITE_UUID);
        // With no characteristic, the frames stay queued.
        if (ch == null || writeQueue.isEmpty()) {
            writing = false;
            return;
        }
        writing = true;
        ch.setValue(writeQueue.poll());
        // A refused write gets no callback, so its frame is dropped and the next one is tried.
        if (!sGatt.writeCharacteristic(ch)) writeNext();
    }

    /** The link is up with notifications on: report it and sync the band's data. */
    void connected(BluetoothGatt gatt) {
        // Runs once per link, from the first CCC write of NOTIFY_UUID. The addresses are stored
        // before the sync so its rows carry this band's address.
        sConnectionState = 2;
        String address = gatt.getDevice().getAddress();
        SPUtils.put(this, "dev_info_addr", address);
        SPUtils.put(this, "data_address", address);
        broadcast(new Intent("com.fenrenex.ACTION_GATT_CONNECTED"));
        broadcast(new Intent("com.fenrenex.ACTION_START_SYNCING"));
        write(frame(KEY_DEVICE_INFO));
        write(frame(KEY_BATTERY));
        // The state sync's end frame requests the heart rates, and their end frame broadcasts
        // ACTION_SYNC_END.
        write(frame(KEY_SYNC_STATES));
        imageConnected(gatt);
    }

    /** Turns a frame from the band into stored data and broadcasts. */
    void onBandFrame(byte[] f) {
        // Command and watch-face frames go to their handlers first; both return false for frames
        // they do not take.
        if (onCommandFrame(f)) return;
        if (onImageFrame(f)) return;
        // Short or non-F1 frames are ignored.
        if (f.length < 3 || f[0] != CMD) return;
        switch (f[1]) {
            case KEY_DEVICE_INFO:
                readDeviceInfo(f);
                break;
            case KEY_BATTERY:
                SPUtils.put(this, "batt_percentage", f[3] & 0xFF);
                // Status stays signed: 1 charging, 2 full, 3 not charging.
                SPUtils.put(this, "batt_status", (int) f[4]);
                broadcast(new Intent("com.fenrenex.ACTION_READ_BATTERY")
                        .putExtra("batt_percentage", f[3] & 0xFF).putExtra("batt_status", (int) f[4]));
                break;
            case KEY_SYNC_STATES:
                if (f[2] == END) {
                    syncSteps = (int) number(f, 3, 4);
                    write(frame(KEY_SYNC_HEART_RATES));
                } else {
                    // Seconds become milliseconds: 00 00 0E 10 is 3600 s, stored as 3600000. Byte
                    // 7 is the state, and bytes 8 to 11 are the steps.
                    saveState(number(f, 3, 4) * 1000, f[7], (int) number(f, 8, 4));
                }
                break;
            case KEY_SYNC_HEART_RATES:
                if (f[2] == END) {
                    broadcast(new Intent("com.fenrenex.ACTION_SYNC_END").putExtra("steps", syncSteps));
                } else {
                    HeartRateModel model = new HeartRateModel();
                    // Bytes 3 to 6 hold the time and byte 7 the rate, read unsigned so 200 stays
                    // 200.
                    model.setHeartRate(f[7] & 0xFF);
                    model.setReceive_time("" + number(f, 3, 4) * 1000);
                    model.setAddress(dataAddress());
                    model.save();
                }
                break;
            case KEY_STEPS:
                int steps = (int) number(f, 3, 4);
                // Live counts are saved as state-0 rows at the current time, so the history and
                // today's last steps include them.
                saveState(System.currentTimeMillis(), 0, steps);
                broadcast(new Intent("com.fenrenex.ACTION_ACTION_CHANGED").putExtra("steps", steps));
                break;
            case KEY_HEART_RATE_TEST:
                realTimeData.reportHearRate(f[3] & 0xFF);
                break;
            case KEY_BLOOD_PRESSURE_TEST:
                realTimeData.reportBP(f[3] & 0xFF, f[4] & 0xFF);
                break;
            case KEY_TEMPERATURE_TEST:
                // Tenths of a degree: 01 6D is 365, reported as 36.5.
                realTimeData.reportTemperature(number(f, 3, 2) / 10f, System.currentTimeMillis());
                break;
            default:
                break;
        }
    }

    void readDeviceInfo(byte[] f) {
        // Bytes 3 to 8. Version bytes print as two hex digits each, so a chip with 01 02 0A gives
        // chip.01.02.0A.
        String chip = new String(f, 3, 6).trim();
        String version = String.format("%s.%02X.%02X.%02X", chip, f[9], f[10], f[11]);
        sOtaType = f[12];
        // Bytes 13 and 14. Bit i sets FEATURE_FLAGS[i]; bits 8 to 15 are not read.
        int flags = (int) number(f, 13, 2);
        for (int i = 0; i < FEATURE_FLAGS.length; i++)
            SPUtils.put(this, FEATURE_FLAGS[i], (flags & (1 << i)) != 0);
        SPUtils.put(this, "firmware_version", version);
        broadcast(new Intent("com.fenrenex.ACTION_READ_FIRMWARE_VERSION").putExtra("firmware_version", version));
    }

    void saveState(long time, int state, int steps) {
        StateModel model = new StateModel();
        model.setBaseTime(time);
        // baseTime and recvTime get the same value, and the row is marked as synced and current.
        model.setRecvTime(time);
        model.setState(state);
        model.setSteps(steps);
        model.setAddress(dataAddress());
        model.setIsSync(1);
        model.setIsCurrent(1);
        model.save();
    }

    final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Events of a GATT already replaced or closed are ignored.
            if (gatt != sGatt) return;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Connected at link level only; sConnectionState stays 1 until notifications are
                // on.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                linkLost();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            // Without the band service or its notification, the link is ended, and the disconnect
            // event then runs linkLost.
            if (service == null || !enableNotification(gatt, service.getCharacteristic(NOTIFY_UUID))) {
                Log.e(TAG, "not a band: " + gatt.getDevice().getAddress());
                gatt.disconnect();
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Only the NOTIFY_UUID write while connecting completes the connection. Later
            // descriptor writes, such as the watch-face one, do not repeat it.
            if (descriptor.getCharacteristic().getUuid().equals(NOTIFY_UUID) && sConnectionState == 1)
                connected(gatt);
            imageDescriptorWrite(descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Each completed write sends the next queued frame; the status is not checked.
            if (characteristic.getUuid().equals(WRITE_UUID)) writeNext();
            imageWrite(characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Only NOTIFY_UUID carries the band's frames; every change is also offered to the
            // image handlers.
            if (characteristic.getUuid().equals(NOTIFY_UUID)) onBandFrame(characteristic.getValue());
            imageChanged(characteristic);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            imageRead(characteristic);
        }
    };

    /** The screens' requests to the band. */
    static final String[] ACTIONS = {
            "com.fenrenex.ACTION_SET_HEART_RATE_TEST",
            "com.fenrenex.ACTION_SET_BLOOD_PRESSURE_TEST",
            "com.fenrenex.ACTION_SET_TEMPERATURE_TEST",
    };

    final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Requests that arrive while not connected are dropped, not queued.
            if (!getConnectionState()) return;
            switch (intent.getAction()) {
                case "com.fenrenex.ACTION_SET_HEART_RATE_TEST":
                    write(frame(KEY_HEART_RATE_TEST, intent.getBooleanExtra("heart_rate_test", false) ? 1 : 0));
                    break;
                case "com.fenrenex.ACTION_SET_BLOOD_PRESSURE_TEST":
                    write(frame(KEY_BLOOD_PRESSURE_TEST, intent.getBooleanExtra("blood_pressure_test", false) ? 1 : 0));
                    break;
                case "com.fenrenex.ACTION_SET_TEMPERATURE_TEST":
                    write(frame(KEY_TEMPERATURE_TEST, intent.getBooleanExtra("temperature_test", false) ? 1 : 0));
                    break;
                default:
                    break;
            }
        }
    };

    // ---- Band settings, pushes to the band and phone events --------------------------------
    /*
     * key  app to band                                     band to app (F1 key 01 ...)
     * 04   a weather day, WeatherModel's frame             the day's index, once stored
     * 09   ECG: 01 test 1/0, 02 calculate 1/0; the result  F3 20 <type> ... stream (ECGFragment)
     *      F1 09 03 ... as ECGFragment builds it
     * 0B   alarms: count, then per alarm hour, minute,
     *      days (bit 0 Sunday, none: once), on 1/0
     * 0C   long sit: on 1/0, minutes
     * 0D   lift to view 1/0
     * 0E   vibrate: 00 read / 01 set, on 1/0               on 1/0
     * 0F   password: action type, length, digits, old      action type, success 1/0
     *      length, old digits
     * 10   step target (4)
     * 11   distance unit: 0 kilometers, 1 miles
     * 12   reset
     * 13   calendar: 00 clear; 01 index, count, start (4), 00 cleared / 02 all stored
     *      all day 1/0, title (9 UTF-8 bytes); 02 count
     * 14   selfie mode 1/0                                 the shutter was pressed
     * 15   voice recording 1                               F3 30 <1 start, 0 stop>, F3 31 <length> <ADPCM>
     * 16   push: type, count, index, text (14 UTF-8 bytes a frame; types PUSH_*)
     * 17   call ended: 0 idle, 2 off hook (ringing is a push of PUSH_CALL with the caller)
     * 18                                                   find the phone
     * 19                                                   music key: 1 play/pause, 2 previous, 3 next
     * 1A                                                   call key: 0 reject, 1 mute, 2 answer
     */
    public static final byte STREAM = (byte) 0xF3;
    public static final byte STREAM_ECG = 0x20;
    public static final byte STREAM_AUDIO_CMD = 0x30;
    public static final byte STREAM_AUDIO_DATA = 0x31;
    public static final byte KEY_ECG = 0x09;
    public static final byte KEY_ALARM = 0x0B;
    public static final byte KEY_LONGSIT = 0x0C;
    public static final byte KEY_DISPLAY = 0x0D;
    public static final byte KEY_VIBRATE = 0x0E;
    public static final byte KEY_PASSWORD = 0x0F;
    public static final byte KEY_TARGET_STEPS = 0x10;
    public static final byte KEY_PROFILE = 0x11;
    public static final byte KEY_RESET = 0x12;
    public static final byte KEY_CALENDAR = 0x13;
    public static final byte KEY_SELFIE = 0x14;
    public static final byte KEY_AUDIO = 0x15;
    public static final byte KEY_PUSH = 0x16;
    public static final byte KEY_CALL = 0x17;
    public static final byte KEY_FIND_PHONE = 0x18;
    public static final byte KEY_MUSIC = 0x19;
    public static final byte KEY_CALL_KEY = 0x1A;
    /**
     * Chat apps use types 2 to 9, in PUSH_ACTIONS order.
     */
    public static final int PUSH_CALL = 0, PUSH_SMS = 1, PUSH_MAIL = 10, PUSH_MUSIC = 48;
    /**
     * A push text is at most 14 x 8 = 112 bytes; the calendar covers 30 days ahead.
     */
    public static final int PUSH_CHUNK = 14, PUSH_FRAMES = 8, CALENDAR_DAYS = 30;

    /** Push types of the chat apps, in order: 2 WeChat ... 9 LINE. */
    static final String[] PUSH_ACTIONS = {
            "com.fenrenex.ACTION_WECHAT_NOTIFICATION",
            "com.fenrenex.ACTION_QQ_NOTIFICATION",
            "com.fenrenex.ACTION_FACEBOOK_NOTIFICATION",
            "com.fenrenex.ACTION_FACEBOOK_MESSAGE_NOTIFICATION",
            "com.fenrenex.ACTION_TWITTER_NOTIFICATION",
            "com.fenrenex.ACTION_WHATSAPP_NOTIFICATION",
            "com.fenrenex.ACTION_INSTAGRAM_NOTIFICATION",
            "com.fenrenex.ACTION_LINE_NOTIFICATION",
    };

    static final String[] COMMAND_ACTIONS = {
            "com.fenrenex.ACTION_SET_SMART_ALARM", "com.fenrenex.ACTION_SET_LONGSIT",
            "com.fenrenex.ACTION_SET_DISPLAY", "com.fenrenex.ACTION_SET_VIBRATE",
            "com.fenrenex.ACTION_READ_VIBRATE", "com.fenrenex.ACTION_SET_PASSWORD",
            "com.fenrenex.ACTION_TARGET_STEPS_CHANGED", "com.fenrenex.ACTION_SET_PROFILE",
            "com.fenrenex.ACTION_RESET", WeatherConstant.ACTION_WEATHER_DATA,
            "com.fenrenex.ACTION_CLEAR_CALENDAR", "com.fenrenex.ACTION_UPDATE_CALENDAR",
            "com.fenrenex.ACTION_SET_SELFIE", "com.fenrenex.ACTION_SET_TEST_ECG",
            "com.fenrenex.ACTION_SET_CALCULATE_ECG", "com.fenrenex.ACTION_ECG_RESULT",
            "com.fenrenex.ACTION_TEST_AUDIO", "com.fenrenex.ACTION_MAIL_NOTIFICATION",
            "com.fenrenex.ACTION_RECV_SMS", "com.fenrenex.ACTION_INCOMING_RINGING",
            "com.fenrenex.ACTION_INCOMING_OFFHOOK", "com.fenrenex.ACTION_INCOMING_IDLE",
    };

    final BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onCommand(intent);
        }
    };

    void registerCommands() {
        IntentFilter filter = new IntentFilter();
        for (String action : COMMAND_ACTIONS) filter.addAction(action);
        for (String action : PUSH_ACTIONS) filter.addAction(action);
        ContextCompat.registerReceiver(this, commandReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /** A screen's or a phone event's request, as frames to the band. */
    void onCommand(Intent intent) {
        String action = intent.getAction();
        // Phone alarms are armed even while the band is disconnected.
        if (action.equals("com.fenrenex.ACTION_SET_SMART_ALARM")) armAlarms();
        if (!getConnectionState()) return;
        // A chat app's push type is its index plus 2, so the sixth entry (index 5) is type 7.
        int push = Arrays.asList(PUSH_ACTIONS).indexOf(action);
        if (push >= 0) {
            push(push + 2, intent.getStringExtra("push_content"));
            return;
        }
        switch (action) {
            case "com.fenrenex.ACTION_SET_SMART_ALARM":
                write(alarmFrame());
                break;
            case "com.fenrenex.ACTION_SET_LONGSIT":
                write(frame(KEY_LONGSIT, intent.getBooleanExtra("long_sit", false) ? 1 : 0,
                        (int) SPUtils.get(this, "long_sit_time", 60)));
                break;
            case "com.fenrenex.ACTION_SET_DISPLAY":
                write(frame(KEY_DISPLAY, (int) SPUtils.get(this, "display_lift_to_view", 0)));
                break;
            case "com.fenrenex.ACTION_SET_VIBRATE":
                write(frame(KEY_VIBRATE, 1, intent.getBooleanExtra("message_shock", false) ? 1 : 0));
                break;
            case "com.fenrenex.ACTION_READ_VIBRATE":
                write(frame(KEY_VIBRATE, 0));
                break;
            case "com.fenrenex.ACTION_SET_PASSWORD":
                write(passwordFrame(intent.getIntExtra("pwd_action_type", 0),
                        intent.getStringExtra("password"), intent.getStringExtra("old_password")));
                break;
            case "com.fenrenex.ACTION_TARGET_STEPS_CHANGED":
                int target = (int) SPUtils.get(this, "target_steps", 8000);
                // Big endian: 8000 (0x1F40) sends 00 00 1F 40.
                write(frame(KEY_TARGET_STEPS, target >> 24, target >> 16, target >> 8, target));
                break;
            case "com.fenrenex.ACTION_SET_PROFILE":
                write(frame(KEY_PROFILE, "kilometers".equals(SPUtils.get(this, "unit", "kilometers")) ? 0 : 1));
                break;
            case "com.fenrenex.ACTION_RESET":
                write(frame(KEY_RESET));
                break;
            case WeatherConstant.ACTION_WEATHER_DATA:
                // The weather frame comes ready-made from the sender.
                write(intent.getByteArrayExtra("bytes"));
                break;
            case "com.fenrenex.ACTION_CLEAR_CALENDAR":
                write(frame(KEY_CALENDAR, 0));
                break;
            case "com.fenrenex.ACTION_UPDATE_CALENDAR":
                sendCalendar();
                break;
            case "com.fenrenex.ACTION_SET_SELFIE":
                write(frame(KEY_SELFIE, intent.getBooleanExtra("selfie", false) ? 1 : 0));
                break;
            case "com.fenrenex.ACTION_SET_TEST_ECG":
                write(frame(KEY_ECG, 1, intent.getBooleanExtra("ecg_test", false) ? 1 : 0));
                break;
            case "com.fenrenex.ACTION_SET_CALCULATE_ECG":
                write(frame(KEY_ECG, 2, intent.getBooleanExtra("ecg_test", false) ? 1 : 0));
                break;
            case "com.fenrenex.ACTION_ECG_RESULT":
                write(intent.getByteArrayExtra("ecg_data"));
                break;
            case "com.fenrenex.ACTION_TEST_AUDIO":
                write(frame(KEY_AUDIO, 1));
                break;
            case "com.fenrenex.ACTION_MAIL_NOTIFICATION":
                push(PUSH_MAIL, intent.getStringExtra("push_content"));
                break;
            case "com.fenrenex.ACTION_RECV_SMS":
                push(PUSH_SMS, intent.getStringExtra("push_content"));
                break;
            case "com.fenrenex.ACTION_INCOMING_RINGING":
                String number = intent.getStringExtra("incoming_number");
                // With no caller number, the call is pushed without text.
                push(PUSH_CALL, number == null ? null : getSMSName(number));
                break;
            case "com.fenrenex.ACTION_INCOMING_OFFHOOK":
                write(frame(KEY_CALL, 2));
                break;
            case "com.fenrenex.ACTION_INCOMING_IDLE":
                write(frame(KEY_CALL, 0));
                break;
            default:
                break;
        }
    }

    /** The band's answers and key presses for the commands above; false for any other frame. */
    boolean onCommandFrame(byte[] f) {
        // Every F3 frame is consumed, including unknown stream types.
        if (f.length >= 3 && f[0] == STREAM) {
            // For audio data, byte 2 is the length of the data from byte 3; bytes past the frame's
            // end come back as zeros.
            if (f[1] == STREAM_ECG)
                broadcast(new Intent("com.fenrenex.ACTION_ECG_DATA").putExtra("ecg_data", f));
            else if (f[1] == STREAM_AUDIO_CMD)
                broadcast(new Intent("com.fenrenex.ACTION_AUDIO_CMD").putExtra("bytes", new byte[]{f[2]}));
            else if (f[1] == STREAM_AUDIO_DATA)
                broadcast(new Intent("com.fenrenex.ACTION_AUDIO_DATA").putExtra("bytes", Arrays.copyOfRange(f, 3, 3 + f[2])));
            return true;
        }
        // Only F1 replies of at least 4 bytes. Keys not listed below return false and reach
        // onBandFrame.
        if (f.length < 4 || f[0] != CMD || f[2] != REPLY) return false;
        switch (f[1]) {
            case WeatherModel.KEY:
                // The band confirmed a weather day, so the next one is sent.
                if (Weather.getInstance() != null) Weather.getInstance().nextDayWeather();
                return true;
            case KEY_VIBRATE:
                broadcast(new Intent("com.fenrenex.ACTION_REPORT_VIBRATE").putExtra("message_shock", f[3] == 1));
                return true;
            case KEY_PASSWORD:
                broadcast(new Intent("com.fenrenex.ACTION_PASSWORD_REPORT")
                        .putExtra("pwd_action_type", (int) f[3]).putExtra("success", (int) f[4]));
                return true;
            case KEY_CALENDAR:
                broadcast(new Intent(f[3] == 0 ? "com.fenrenex.ACTION_CLEAR_CLEARDAR_FINISH"
                        : "com.fenrenex.ACTION_UPDATE_CALENDAR_SUCCESS"));
                return true;
            case KEY_SELFIE:
                broadcast(new Intent("com.fenrenex.ACTION_SELFIE_DETECTED"));
                return true;
            case KEY_FIND_PHONE:
                // Not started again while the find-phone screen is in front.
                if (!FindPhoneActivity.isForeground)
                    startActivity(new Intent(this, FindPhoneActivity.class)
                            .setAction("com.fenrenex.ACTION_LAUNCH_FIND_PHONE_ACTIVITY")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            case KEY_MUSIC:
                MusicManager.controlMusic(f[3]);
                return true;
            case KEY_CALL_KEY:
                // Acted on only when the end_answer_call setting is on.
                if ((boolean) SPUtils.get(this, "end_answer_call", false)) new CallReject().call(f[3]);
                return true;
            default:
                return false;
        }
    }

    /** Arms the phone's alarm of each open alarm (AlarmClockReceiver re-arms or closes it) and drops the others. */
    void armAlarms() {
        for (AlarmModel alarm : DataSupport.findAll(AlarmModel.class)) {
            if ("open".equals(alarm.getStatus())) {
                AlarmUtils.startAlarmClock(this, alarm);
            } else {
                // FLAG_NO_CREATE only looks up an alarm of this id. It gives null when none is
                // pending, and then nothing is cancelled.
                PendingIntent pi = PendingIntent.getBroadcast(this, (int) alarm.getId(), new Intent(this, AlarmClockReceiver.class),
                        PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
                if (pi != null) ((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(pi);
            }
        }
    }

    /** The first three alarms of the AlarmModel table. */
    byte[] alarmFrame() {
        List<AlarmModel> alarms = DataSupport.findAll(AlarmModel.class);
        // The band takes at most three alarms; further rows are not sent.
        int count = Math.min(3, alarms.size());
        byte[] f = frame(KEY_ALARM, count);
        for (int i = 0; i < count; i++) {
            AlarmModel alarm = alarms.get(i);
            int days = 0;
            String repeat = alarm.getRepeat_time();
            if (repeat != null && !repeat.isEmpty())
                for (String day : repeat.split(";")) days |= 1 << Integer.parseInt(day);
            // Each alarm takes 4 bytes from byte 4: hour, minute, days, on.
            f[4 + 4 * i] = (byte) Integer.parseInt(alarm.getHour());
            f[5 + 4 * i] = (byte) Integer.parseInt(alarm.getMinutes());
            f[6 + 4 * i] = (byte) days;
            f[7 + 4 * i] = (byte) ("open".equals(alarm.getStatus()) ? 1 : 0);
        }
        return f;
    }

    static byte[] passwordFrame(int type, String password, String old) {
        byte[] f = frame(KEY_PASSWORD, type);
        // From byte 3: type, new length, new bytes, old length, old bytes. Each password is cut to
        // 8 bytes at a character's end.
        byte[] pwd = utf8(password, 8), oldPwd = utf8(old, 8);
        f[4] = (byte) pwd.length;
        System.arraycopy(pwd, 0, f, 5, pwd.length);
        f[5 + pwd.length] = (byte) oldPwd.length;
        System.arraycopy(oldPwd, 0, f, 6 + pwd.length, oldPwd.length);
        return f;
    }

    /** The phone's events of the coming days, then the end frame the band confirms. */
    void sendCalendar() {
        long now = System.currentTimeMillis();
        // Without calendar permission no events are sent, but the end frame still goes out with
        // count 0.
        List<CalendarModel> events = checkSelfPermission(Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED
                ? CalendarReminderUtils.getCalendarEvent(this, now, now + CALENDAR_DAYS * 86400000L) : new ArrayList<>();
        // Count and index travel in one byte each.
        int count = Math.min(events.size(), 255);
        for (int i = 0; i < count; i++) {
            CalendarModel event = events.get(i);
            long start = event.getStart() / 1000;
            // Byte 3 is 01, byte 4 the index, byte 5 the count, bytes 6 to 9 the start in seconds
            // big endian, and byte 10 all day. The title starts at byte 11.
            byte[] f = frame(KEY_CALENDAR, 1, i, count, (int) (start >> 24), (int) (start >> 16), (int) (start >> 8),
                    (int) start, event.getAllDay() ? 1 : 0);
            byte[] title = utf8(event.getTitle(), 9);
            System.arraycopy(title, 0, f, 11, title.length);
            write(f);
        }
        write(frame(KEY_CALENDAR, 2, count));
    }

    /** A message for the band's screen, split into frames; a null text pushes the type alone. */
    void push(int type, String text) {
        // 30 bytes of text go in 3 frames of 14, 14 and 2. An empty or null text still sends one
        // frame.
        byte[] t = utf8(text, PUSH_CHUNK * PUSH_FRAMES);
        int count = Math.max(1, (t.length + PUSH_CHUNK - 1) / PUSH_CHUNK);
        for (int i = 0; i < count; i++) {
            byte[] f = frame(KEY_PUSH, type, count, i);
            int n = Math.max(0, Math.min(PUSH_CHUNK, t.length - i * PUSH_CHUNK));
            // Text starts at byte 6, after type, count and index.
            System.arraycopy(t, i * PUSH_CHUNK, f, 6, n);
            write(f);
        }
    }

    /** The text's UTF-8 bytes, cut to at most max bytes at a character's end. */
    static byte[] utf8(String text, int max) {
        if (text == null) return new byte[0];
        while (text.getBytes(StandardCharsets.UTF_8).length > max) text = text.substring(0, text.length() - 1);
        return text.getBytes(StandardCharsets.UTF_8);
    }

    // ---- Firmware update and watch-face upload -----------------------------------------------
    /*
     * Telink (sOtaType 1): MainActivity's TelinkOtaTask writes 01 FF, TelinkOta's blocks and its end
     * command to OTA_UUID. MXD (2): once MXD_CMD_UUID notifies, the service writes 01 <length (4)>
     * there; the band answers 01 when ready, the image follows in MXD_CHUNK-byte writes to
     * OTA_UUID, then 02 <sum of the bytes (2)>; the band answers 02 <1 ok, 0 bad> and reboots.
     * SUOTA (5): SuotaManager/SuotaBLE, fed here with the GATT callbacks of the SPOTA service.
     * Watch faces: DialDownload writes its commands to DIAL_CMD_UUID, which notifies the band's
     * replies (ACTION_DIAL_DATA), and the face to DIAL_DATA_UUID (each write done: ACTION_DIAL_WRITE).
     * key  app to band            band to app (F1 key 01 ...)
     * 1B   watch-face screen      width, height, flash size (4)
     */
    public static final UUID DIAL_SERVICE_UUID = uuid16(0xFFE0);
    public static final UUID DIAL_CMD_UUID = uuid16(0xFFE1);
    public static final UUID DIAL_DATA_UUID = uuid16(0xFFE2);
    public static final byte KEY_DIAL_INFO = 0x1B;
    public static final byte MXD_START = 0x01, MXD_END = 0x02;
    public static final int MXD_CHUNK = 20;

    /**
     * -1 while no MXD image is being sent; otherwise the next byte of mxdBinBuf to write.
     */
    int mxdOffset = -1;

    final BroadcastReceiver imageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!getConnectionState()) return;
            // setUUID marks an upload as running (Weather waits while it runs): only when one starts
            DialDownload.updateImage.setUUID(sGatt, DIAL_SERVICE_UUID, DIAL_CMD_UUID, DIAL_DATA_UUID);
            DialDownload.updateImage.writeRequestImageUpdate();
        }
    };

    void imageCreate() {
        new DialDownload();
        ContextCompat.registerReceiver(this, imageReceiver, new IntentFilter("com.fenrenex.ACTION_UPDATE_IMAGE"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    void imageConnected(BluetoothGatt gatt) {
        BluetoothGattService dial = gatt.getService(DIAL_SERVICE_UUID);
        // Watch-face notifications are enabled only on bands with that service, but every band is
        // asked for its screen info.
        if (dial != null) enableNotification(gatt, dial.getCharacteristic(DIAL_CMD_UUID));
        write(frame(KEY_DIAL_INFO));
    }

    void imageLinkLost() {
        mxdOffset = -1;
        if (DialDownload.updateImage.getIsUpdate()) DialDownload.updateImage.disconnected();
    }

    boolean onImageFrame(byte[] f) {
        // Needs 10 bytes: width at 3, height at 4, flash size at 5 to 8.
        if (f.length < 10 || f[0] != CMD || f[1] != KEY_DIAL_INFO || f[2] != REPLY) return false;
        DialDownload.updateImage.setFWInfo(f[3] & 0xFF, f[4] & 0xFF, (int) number(f, 5, 4));
        return true;
    }

    /** SUOTA's callbacks run later on the main thread, as a link delivers them, and only while it runs. */
    void suota(Consumer<SuotaBLE> callback) {
        handler.post(() -> {
            if (SuotaBLE.getInstance() != null) callback.accept(SuotaBLE.getInstance());
        });
    }

    void imageDescriptorWrite(BluetoothGattDescriptor descriptor, int status) {
        UUID uuid = descriptor.getCharacteristic().getUuid();
        if (uuid.equals(SuotaConstant.SPOTA_SERV_STATUS_UUID)) suota(ble -> ble.onDescriptorWrite(descriptor, status));
        // Once MXD_CMD_UUID notifications are on and an image waits, the start command carries its
        // length; 70000 bytes (0x00011170) sends 01 00 01 11 70.
        if (uuid.equals(MXD_CMD_UUID) && mxdBinBuf != null) {
            mxdBinCnt = mxdBinBuf.length;
            mxdOffset = -1;
            broadcast(new Intent("com.fenrenex.ACTION_MXD_OTA_SET_PROGRESS"));
            writeMxdCmd(MXD_START, mxdBinCnt >> 24, mxdBinCnt >> 16, mxdBinCnt >> 8, mxdBinCnt);
        }
    }

    void imageWrite(BluetoothGattCharacteristic characteristic, int status) {
        UUID uuid = characteristic.getUuid();
        // OTA write completions advance the MXD image only while a transfer runs (mxdOffset >= 0).
        if (uuid.equals(DIAL_DATA_UUID)) broadcast(new Intent(DialConstant.ACTION_DIAL_WRITE));
        else if (uuid.equals(OTA_UUID) && mxdOffset >= 0) writeMxdChunk();
        else if (characteristic.getService().getUuid().equals(SuotaConstant.SPOTA_SERVICE_UUID))
            suota(ble -> ble.onWrite(characteristic, status));
    }

    void imageChanged(BluetoothGattCharacteristic characteristic) {
        UUID uuid = characteristic.getUuid();
        byte[] value = characteristic.getValue();
        if (uuid.equals(DIAL_CMD_UUID)) {
            broadcast(new Intent(DialConstant.ACTION_DIAL_DATA).putExtra(DialConstant.DIAL_DATA, value));
        } else if (uuid.equals(SuotaConstant.SPOTA_SERV_STATUS_UUID)) {
            suota(ble -> ble.onChange(characteristic));
        } else if (uuid.equals(MXD_CMD_UUID) && value.length > 0) {
            // The band's 01 means it is ready, so chunks start at offset 0. Its 02 ends the
            // transfer and drops the image.
            if (value[0] == MXD_START && mxdBinBuf != null) {
                mxdOffset = 0;
                writeMxdChunk();
            } else if (value[0] == MXD_END) {
                mxdOffset = -1;
                mxdBinBuf = null;
            }
        }
    }

    void imageRead(BluetoothGattCharacteristic characteristic) {
        suota(ble -> ble.onRead(characteristic));
    }

    void writeMxdCmd(int... bytes) {
        BluetoothGattCharacteristic ch = characteristic(MXD_CMD_UUID);
        byte[] value = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) value[i] = (byte) bytes[i];
        ch.setValue(value);
        sGatt.writeCharacteristic(ch);
    }

    /** The next piece of the MXD image, its size reported as progress; the end command after the last. */
    void writeMxdChunk() {
        // After the last chunk's write completes, the checksum is the sum of the unsigned bytes,
        // sent as its low 16 bits: 0x12345 sends 23 45. Setting the offset to -1 stops further OTA
        // completions from sending it again.
        if (mxdOffset >= mxdBinBuf.length) {
            int sum = 0;
            for (byte b : mxdBinBuf) sum += b & 0xFF;
            mxdOffset = -1;
            writeMxdCmd(MXD_END, sum >> 8, sum);
            return;
        }
        // 20-byte pieces with the last one shorter: a 45-byte image goes as 20, 20, 5.
        byte[] chunk = Arrays.copyOfRange(mxdBinBuf, mxdOffset, Math.min(mxdBinBuf.length, mxdOffset + MXD_CHUNK));
        mxdOffset += chunk.length;
        broadcast(new Intent("com.fenrenex.ACTION_MXD_OTA_PROGRESS").putExtra("mxd_progress_size", chunk.length));
        writeOtaCharacteristic(chunk);
    }
}
