// Stand-in for the fitness band (a BLE device, not rebuilt): it plays the band on Robolectric's shadow
// Bluetooth. It advertises under its "MS..." name to the LE scans the app runs, accepts the GATT
// connection with the band's services (the layout BluetoothLeService writes down), and answers the
// app's command frames (F1 <key> 00 ...) from its own state: the steps and sleep it has recorded, its
// battery, and the measurements it takes of its wearer. Replies go out as notifications, posted to the
// main looper as a real link delivers them later.
// Use: BandStandIn.appear("MS-Band7", "C0:FF:EE:00:00:01") before the app scans (grant
// ACCESS_FINE_LOCATION first, which DeviceActivity asks for); walk(), sleepState(), checkPulse() give it records,
// dropLink() / comeBack() take it out of range and back.
package com.fenrenex.band;

import static com.fenrenex.service.BluetoothLeService.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class BandStandIn {
    static final long ADVERTISE_INTERVAL = 1000;
    static final long HEART_RATE_INTERVAL = 1000;
    static final long BLOOD_PRESSURE_TIME = 5000;
    static final long TEMPERATURE_TIME = 3000;

    public final String name;
    public final String address;
    public final BluetoothDevice device;

    // The band's own make and state.
    public String chip = "MS1001";
    public int major = 0x12, minor = 0, app = 1;
    public int otaType = 1;
    public int features = 0xFF;
    public int battery = 80;
    public int batteryStatus = 3;
    public int steps;

    // The wearer, as the band's sensors find them.
    public int pulse = 72;
    public int systolic = 118, diastolic = 76;
    public float temperature = 36.5f;

    /** Records kept while no app listens: {seconds, state, steps} and {seconds, heart rate}. */
    public final List<long[]> states = new ArrayList<>();
    public final List<long[]> heartRates = new ArrayList<>();
    /** Every frame the app wrote to the command characteristic, in order. */
    public final List<byte[]> received = new ArrayList<>();

    final Handler handler = new Handler(Looper.getMainLooper());
    BluetoothGatt gatt;
    BluetoothGattCallback appCallback;
    BluetoothGattService service;
    boolean inRange = true;
    boolean notifying;
    boolean measuringHeartRate;

    BandStandIn(String name, String address) {
        this.name = name;
        this.address = address;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /** A band is switched on near the phone and starts advertising. */
    public static BandStandIn appear(String name, String address) {
        BandStandIn band = new BandStandIn(name, address);
        band.handler.post(band.advertise);
        return band;
    }

    final Runnable advertise = new Runnable() {
        @Override
        public void run() {
            if (inRange && !isConnected()) {
                byte[] record = advertisement();
                // Every scan hears the band at a fixed RSSI of -60 dBm, where a real band's signal
                // strength changes with its distance from the phone.
                for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(
                        shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()))
                    scan.onLeScan(device, -60, record);
            }
            handler.postDelayed(this, ADVERTISE_INTERVAL);
        }
    };

    byte[] advertisement() {
        byte[] n = name.getBytes();
        byte[] record = new byte[5 + n.length];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = (byte) (n.length + 1);
        record[4] = 0x09;
        System.arraycopy(n, 0, record, 5, n.length);
        return record;
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected() && !shadowOf(gatt).isClosed();
    }

    /** The band's GATT services. */
    List<BluetoothGattService> services() {
        service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(characteristic(WRITE_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE));
        service.addCharacteristic(characteristic(NOTIFY_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        service.addCharacteristic(characteristic(OTA_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE));
        service.addCharacteristic(characteristic(MXD_CMD_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        return imageServices(new ArrayList<>(Arrays.asList(service)));
    }

    static BluetoothGattCharacteristic characteristic(UUID uuid, int properties) {
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0)
            ch.addDescriptor(new BluetoothGattDescriptor(CCC_UUID,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        return ch;
    }

    /** The app opened a GATT client to this band: serve it, and link up if the band is in range. */
    void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        notifying = false;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        for (BluetoothGattService s : services()) {
            shadow.addDiscoverableService(s);
            for (BluetoothGattCharacteristic ch : s.getCharacteristics())
                if (ch.getDescriptor(CCC_UUID) != null) shadow.allowCharacteristicNotification(ch);
        }
        appCallback = shadow.getGattCallback();
        shadow.setGattCallback(new Link());
        if (inRange) handler.post(() -> shadow.notifyConnection(address));
    }

    /** The band goes out of range: the link drops. */
    public void dropLink() {
        inRange = false;
        stopMeasuring();
        if (isConnected()) shadowOf(gatt).notifyDisconnection(address);
    }

    /** The band is back in range: a connection the app is waiting for completes. */
    public void comeBack() {
        inRange = true;
        if (gatt != null && !shadowOf(gatt).isClosed() && !shadowOf(gatt).isConnected())
            shadowOf(gatt).notifyConnection(address);
    }

    /** The wearer walks: the band counts the steps and tells a listening app, else keeps a record. */
    public void walk(int count) {
        steps += count;
        if (notifying) reply(KEY_STEPS, number(steps, 4));
        else states.add(new long[]{now(), 0, steps});
    }

    /** The band finds its wearer in a sleep state (3 deep, 4 awake, 5 restless) and records it. */
    public void sleepState(int state) {
        states.add(new long[]{now(), state, steps});
    }

    /** The band's own periodic pulse check, kept for the next sync. */
    public void checkPulse() {
        heartRates.add(new long[]{now(), pulse});
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static byte[] number(long value, int length) {
        byte[] b = new byte[length];
        for (int i = 0; i < length; i++) b[i] = (byte) (value >> (8 * (length - 1 - i)));
        return b;
    }

    /** A write from the app, by characteristic. */
    void onWrite(UUID uuid, byte[] value) {
        if (uuid.equals(WRITE_UUID)) {
            received.add(value);
            if (value.length >= 3 && value[0] == CMD && value[2] == REQUEST) onCommand(value[1], value);
            else if (value.length >= 4 && value[0] == CMD && value[1] == KEY_ECG) ecgResult(value);
        }
        imageWrite(uuid, value);
    }

    /** One command frame F1 key 00 args, answered from the band's state. */
    void onCommand(byte key, byte[] f) {
        switch (key) {
            case KEY_DEVICE_INFO:
                byte[] info = new byte[12];
                byte[] chipBytes = Arrays.copyOf(chip.getBytes(), 6);
                System.arraycopy(chipBytes, 0, info, 0, 6);
                info[6] = (byte) major;
                info[7] = (byte) minor;
                info[8] = (byte) app;
                info[9] = (byte) otaType;
                info[10] = (byte) (features >> 8);
                info[11] = (byte) features;
                reply(KEY_DEVICE_INFO, info);
                break;
            case KEY_BATTERY:
                reply(KEY_BATTERY, new byte[]{(byte) battery, (byte) batteryStatus});
                break;
            case KEY_SYNC_STATES:
                for (long[] s : states)
                    reply(KEY_SYNC_STATES, concat(number(s[0], 4), new byte[]{(byte) s[1]}, number(s[2], 4)));
                states.clear();
                replyEnd(KEY_SYNC_STATES, number(steps, 4));
                break;
            case KEY_SYNC_HEART_RATES:
                for (long[] h : heartRates)
                    reply(KEY_SYNC_HEART_RATES, concat(number(h[0], 4), new byte[]{(byte) h[1]}));
                heartRates.clear();
                replyEnd(KEY_SYNC_HEART_RATES);
                break;
            case KEY_HEART_RATE_TEST:
                measuringHeartRate = f[3] == 1;
                handler.removeCallbacks(heartRateReading);
                if (measuringHeartRate) handler.postDelayed(heartRateReading, HEART_RATE_INTERVAL);
                break;
            case KEY_BLOOD_PRESSURE_TEST:
                handler.removeCallbacks(bloodPressureReading);
                if (f[3] == 1) handler.postDelayed(bloodPressureReading, BLOOD_PRESSURE_TIME);
                break;
            case KEY_TEMPERATURE_TEST:
                handler.removeCallbacks(temperatureReading);
                if (f[3] == 1) handler.postDelayed(temperatureReading, TEMPERATURE_TIME);
                break;
            default:
                answerSetting(key, f);
                break;
        }
    }

    final Runnable heartRateReading = new Runnable() {
        @Override
        public void run() {
            if (!measuringHeartRate || !notifying) return;
            reply(KEY_HEART_RATE_TEST, new byte[]{(byte) pulse});
            handler.postDelayed(this, HEART_RATE_INTERVAL);
        }
    };

    final Runnable bloodPressureReading = () -> reply(KEY_BLOOD_PRESSURE_TEST,
            new byte[]{(byte) systolic, (byte) diastolic});

    final Runnable temperatureReading = () -> reply(KEY_TEMPERATURE_TEST,
            number(Math.round(temperature * 10), 2));

    void stopMeasuring() {
        measuringHeartRate = false;
        handler.removeCallbacks(heartRateReading);
        handler.removeCallbacks(bloodPressureReading);
        handler.removeCallbacks(temperatureReading);
    }

    static byte[] concat(byte[]... parts) {
        byte[] all = new byte[0];
        for (byte[] p : parts) {
            int at = all.length;
            all = Arrays.copyOf(all, at + p.length);
            System.arraycopy(p, 0, all, at, p.length);
        }
        return all;
    }

    void reply(byte key, byte[] data) {
        send(REPLY, key, data);
    }

    void replyEnd(byte key, byte[]... data) {
        send(END, key, concat(data));
    }

    void send(byte kind, byte key, byte[] data) {
        byte[] f = new byte[20];
        f[0] = CMD;
        f[1] = key;
        f[2] = kind;
        System.arraycopy(data, 0, f, 3, data.length);
        sendFrame(NOTIFY_UUID, f);
    }

    /** Notifies a frame on a characteristic, later on the main looper, if the app listens. */
    public void sendFrame(UUID uuid, byte[] f) {
        BluetoothGatt link = gatt;
        handler.post(() -> {
            if (link != gatt || !notifying || !isConnected()) return;
            BluetoothGattCharacteristic ch = service.getCharacteristic(uuid);
            ch.setValue(f);
            appCallback.onCharacteristicChanged(link, ch, f);
        });
    }

    /** The GATT callback as the band sees the link: writes reach the band, then the app hears of them. */
    class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                notifying = false;
                stopMeasuring();
            }
            appCallback.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            appCallback.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (d.getCharacteristic().getUuid().equals(NOTIFY_UUID))
                notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            appCallback.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status, byte[] value) {
            appCallback.onDescriptorRead(g, d, status, value);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            onWrite(ch.getUuid(), ch.getValue().clone());
            appCallback.onCharacteristicWrite(g, ch, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value, int status) {
            appCallback.onCharacteristicRead(g, ch, value, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value) {
            appCallback.onCharacteristicChanged(g, ch, value);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            appCallback.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            appCallback.onReadRemoteRssi(g, rssi, status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt g, int status) {
            appCallback.onReliableWriteCompleted(g, status);
        }

        @Override
        public void onConnectionUpdated(BluetoothGatt g, int interval, int latency, int timeout, int status) {
            appCallback.onConnectionUpdated(g, interval, latency, timeout, status);
        }
    }

    // ---- The band's settings, pushes and keys ----

    /** Alarms as {hour, minute, days, on}; a password of null is none. */
    public final List<int[]> alarms = new ArrayList<>();
    public boolean longSit, liftToView, vibrate = true, miles, selfieMode, voiceOn, measuringEcg, calculatingEcg;
    public int longSitMinutes = 60, targetSteps = 8000, callState, ecgHeartRate;
    public String password;
    /** Weather days as the app sent them; calendar events as "start-seconds title". */
    public final List<byte[]> weatherDays = new ArrayList<>();
    public final List<String> events = new ArrayList<>();
    /** The last message on the band's screen, the caller of a ringing call, the song playing. */
    public int messageType = -1;
    public String message, caller, song;
    byte[] pushed = new byte[0];
    int ecgSample;

    /** F1 key 00 args for the settings and pushes, answered as BluetoothLeService's frame table says. */
    void answerSetting(byte key, byte[] f) {
        switch (key) {
            case 0x04: // a weather day: kept, and its index confirmed
                weatherDays.add(f);
                reply(key, new byte[]{f[3]});
                break;
            case KEY_ECG:
                if (f[3] == 2) calculatingEcg = f[4] == 1;
                else if (f[3] == 1 && (f[4] == 1) != measuringEcg) {
                    measuringEcg = f[4] == 1;
                    sendFrame(NOTIFY_UUID, ecgFrame(measuringEcg ? 0 : 1));
                    handler.removeCallbacks(ecgReading);
                    if (measuringEcg) handler.postDelayed(ecgReading, ECG_FRAME_INTERVAL);
                }
                break;
            case KEY_ALARM:
                alarms.clear();
                for (int i = 0; i < f[3]; i++)
                    alarms.add(new int[]{f[4 + 4 * i], f[5 + 4 * i], f[6 + 4 * i] & 0x7F, f[7 + 4 * i]});
                break;
            case KEY_LONGSIT:
                longSit = f[3] == 1;
                longSitMinutes = f[4] & 0xFF;
                break;
            case KEY_DISPLAY:
                liftToView = f[3] == 1;
                break;
            case KEY_VIBRATE:
                if (f[3] == 1) vibrate = f[4] == 1;
                else reply(key, new byte[]{(byte) (vibrate ? 1 : 0)});
                break;
            case KEY_PASSWORD:
                reply(key, new byte[]{f[3], (byte) (password(f[3], text(f, 5, f[4]), text(f, 6 + f[4], f[5 + f[4]])) ? 1 : 0)});
                break;
            case KEY_TARGET_STEPS:
                targetSteps = (int) value(f, 3, 4);
                break;
            case KEY_PROFILE:
                miles = f[3] == 1;
                break;
            case KEY_RESET:
                alarms.clear();
                events.clear();
                longSit = liftToView = miles = false;
                vibrate = true;
                longSitMinutes = 60;
                targetSteps = 8000;
                password = null;
                break;
            case KEY_CALENDAR:
                if (f[3] == 0) events.clear();
                else if (f[3] == 1) events.add(value(f, 6, 4) + " " + text(f, 11, 9));
                if (f[3] != 1) reply(key, new byte[]{f[3]});
                break;
            case KEY_SELFIE:
                selfieMode = f[3] == 1;
                break;
            case KEY_AUDIO:
                voiceOn = f[3] == 1;
                break;
            case KEY_PUSH:
                if (f[5] == 0) pushed = new byte[0];
                pushed = concat(pushed, Arrays.copyOfRange(f, 6, 20));
                if (f[5] == f[4] - 1) show(f[3], text(pushed, 0, pushed.length));
                break;
            case KEY_CALL:
                callState = f[3];
                break;
            default:
                break;
        }
    }

    /** What a password action does to the band's password, and whether it is allowed. */
    boolean password(int type, String typed, String old) {
        switch (type) {
            case 0: // initial
                if (password != null) return false;
                password = typed;
                return true;
            case 1: // modify, proven by the old one
                if (password != null && !password.equals(old)) return false;
                password = typed;
                return true;
            case 2: // cancel, proven by the current one
                if (password == null || !password.equals(typed)) return false;
                password = null;
                return true;
            case 3: // reset
                password = null;
                return true;
            default: // 4 verify
                return password != null && password.equals(typed);
        }
    }

    void show(int type, String text) {
        if (type == PUSH_MUSIC) {
            song = text;
        } else if (type == PUSH_CALL) {
            caller = text;
            callState = 1;
        } else {
            messageType = type;
            message = text;
        }
    }

    static long value(byte[] f, int offset, int length) {
        long n = 0;
        for (int i = 0; i < length; i++) n = (n << 8) | (f[offset + i] & 0xFF);
        return n;
    }

    static String text(byte[] f, int offset, int length) {
        int end = offset;
        while (end < offset + length && f[end] != 0) end++;
        return new String(f, offset, end - offset, java.nio.charset.StandardCharsets.UTF_8);
    }

    /** The app's ECG result F1 09 03 heart rate ...: the band shows it. */
    void ecgResult(byte[] f) {
        if (f[2] != 3) return;
        calculatingEcg = false;
        ecgHeartRate = f[3] & 0xFF;
    }

    static final long ECG_FRAME_INTERVAL = 16; // four samples at 250 Hz

    /** F3 20 type, then for data four samples of the wearer's heartbeat, a spike at each beat. */
    byte[] ecgFrame(int type) {
        byte[] f = new byte[20];
        f[0] = STREAM;
        f[1] = STREAM_ECG;
        f[2] = (byte) type;
        if (type == 2)
            for (int i = 0; i < 4; i++) {
                int ms = (ecgSample++ * 4) % (60000 / pulse);
                System.arraycopy(number(ms < 40 ? 2000 - Math.abs(ms - 20) * 90 : 200, 4), 0, f, 4 + 4 * i, 4);
            }
        return f;
    }

    final Runnable ecgReading = new Runnable() {
        @Override
        public void run() {
            if (!measuringEcg || !notifying) return;
            sendFrame(NOTIFY_UUID, ecgFrame(2));
            handler.postDelayed(this, ECG_FRAME_INTERVAL);
        }
    };

    /** The wearer speaks into the band (voice recording on): start, the ADPCM data, stop. */
    public void speak(byte[] adpcm) {
        if (!voiceOn) return;
        sendFrame(NOTIFY_UUID, new byte[]{STREAM, STREAM_AUDIO_CMD, 1});
        for (int at = 0; at < adpcm.length; at += 16) {
            byte[] part = Arrays.copyOfRange(adpcm, at, Math.min(adpcm.length, at + 16));
            sendFrame(NOTIFY_UUID, concat(new byte[]{STREAM, STREAM_AUDIO_DATA, (byte) part.length}, part));
        }
        sendFrame(NOTIFY_UUID, new byte[]{STREAM, STREAM_AUDIO_CMD, 0});
    }

    /** The wearer presses the band's shutter; it only counts in selfie mode. */
    public void pressShutter() {
        if (selfieMode) reply(KEY_SELFIE, new byte[0]);
    }

    public void findPhone() {
        reply(KEY_FIND_PHONE, new byte[0]);
    }

    /** 1 play/pause, 2 previous, 3 next. */
    public void pressMusicKey(int key) {
        reply(KEY_MUSIC, new byte[]{(byte) key});
    }

    /** On a ringing call: 0 reject, 1 mute, 2 answer. */
    public void pressCallKey(int key) {
        if (callState == 1) reply(KEY_CALL_KEY, new byte[]{(byte) key});
    }

    // ---- Firmware images and watch faces the band takes ----------------------------------------
    // Telink (otaType 1): 01 FF, then blocks of index (2, LE), 16 bytes, CRC-16 (2, LE), then
    // 02 FF <last index> <its complement>. MXD (2): 01 <length (4)> on the MXD characteristic, the
    // bytes on the OTA one, 02 <sum (2)>. SUOTA (5): Dialog's SPOTA service. Erasing before an MXD
    // image and writing a SUOTA block to flash take their time; what does not fit in flashSize is
    // lost. A checked image is kept in firmware and the band reboots: the link drops and the band
    // is back REBOOT_TIME later.
    // Watch faces: the dial commands F0..F3 (speed, MTU), F6 header, the data in pieces of at most
    // the MTU into windows of dialBuffer bytes the band asks for, F7 end; once it has the whole face
    // the band answers F7 <1 ok, 0 bad>, and a face whose length and checksum match is kept in face.
    static final long REBOOT_TIME = 2000, ERASE_TIME = 1000, FLASH_TIME = 1000;
    public int screenWidth = 80, screenHeight = 160, flashSize = 512 * 1024, dialBuffer = 4096;
    public int dialMtuMax = 150, suotaMtu = 23;
    /** The last image flashed, the face shown, how many times the band rebooted, failed checks. */
    public byte[] firmware, face;
    public int reboots;
    public final List<String> errors = new ArrayList<>();
    /** Sizes of the face's data writes, in order. */
    public final List<Integer> facePieces = new ArrayList<>();
    java.io.ByteArrayOutputStream image = new java.io.ByteArrayOutputStream();
    int telinkNext, mxdLength, dialMtu = 23, faceSize, faceChecksum, faceBufferEnd, suotaBlock, suotaBlockGot;
    BluetoothGattService dialService, suotaService;

    List<BluetoothGattService> imageServices(List<BluetoothGattService> list) {
        dialService = new BluetoothGattService(DIAL_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        dialService.addCharacteristic(characteristic(DIAL_CMD_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        dialService.addCharacteristic(characteristic(DIAL_DATA_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE));
        list.add(dialService);
        if (otaType != 5) return list;
        int read = BluetoothGattCharacteristic.PROPERTY_READ, write = BluetoothGattCharacteristic.PROPERTY_WRITE;
        suotaService = new BluetoothGattService(com.fenrenex.service.dialog.SuotaConstant.SPOTA_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID u : new UUID[]{com.fenrenex.service.dialog.SuotaConstant.SPOTA_MEM_DEV_UUID, com.fenrenex.service.dialog.SuotaConstant.SPOTA_GPIO_MAP_UUID,
                com.fenrenex.service.dialog.SuotaConstant.SPOTA_PATCH_LEN_UUID, com.fenrenex.service.dialog.SuotaConstant.SPOTA_PATCH_DATA_UUID})
            suotaService.addCharacteristic(characteristic(u, write | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE));
        suotaService.addCharacteristic(characteristic(com.fenrenex.service.dialog.SuotaConstant.SPOTA_SERV_STATUS_UUID,
                read | BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        readable(suotaService, com.fenrenex.service.dialog.SuotaConstant.SPOTA_MEM_INFO_UUID, new byte[4]);
        readable(suotaService, com.fenrenex.service.dialog.SuotaConstant.SUOTA_VERSION_UUID, new byte[]{1});
        readable(suotaService, com.fenrenex.service.dialog.SuotaConstant.SUOTA_PATCH_DATA_CHAR_SIZE_UUID, new byte[]{(byte) 244, 0});
        readable(suotaService, com.fenrenex.service.dialog.SuotaConstant.SUOTA_MTU_UUID, new byte[]{(byte) suotaMtu, (byte) (suotaMtu >> 8)});
        readable(suotaService, com.fenrenex.service.dialog.SuotaConstant.SUOTA_L2CAP_PSM_UUID, new byte[]{(byte) 0x81, 0});
        BluetoothGattService info = new BluetoothGattService(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        readable(info, com.fenrenex.service.dialog.SuotaConstant.ORG_BLUETOOTH_CHARACTERISTIC_MANUFACTURER_NAME_STRING, "Band".getBytes());
        readable(info, com.fenrenex.service.dialog.SuotaConstant.ORG_BLUETOOTH_CHARACTERISTIC_MODEL_NUMBER_STRING, chip.getBytes());
        readable(info, com.fenrenex.service.dialog.SuotaConstant.ORG_BLUETOOTH_CHARACTERISTIC_FIRMWARE_REVISION_STRING, (major + "." + minor).getBytes());
        readable(info, com.fenrenex.service.dialog.SuotaConstant.ORG_BLUETOOTH_CHARACTERISTIC_SOFTWARE_REVISION_STRING, String.valueOf(app).getBytes());
        list.add(suotaService);
        list.add(info);
        return list;
    }

    static void readable(BluetoothGattService s, UUID uuid, byte[] value) {
        BluetoothGattCharacteristic ch = characteristic(uuid, BluetoothGattCharacteristic.PROPERTY_READ);
        ch.setValue(value);
        s.addCharacteristic(ch);
    }

    /** Notifies a value on one of the characteristics above, later, if the app enabled it. */
    void notifyImage(BluetoothGattService s, UUID uuid, byte... value) {
        BluetoothGatt link = gatt;
        BluetoothGattCharacteristic ch = s.getCharacteristic(uuid);
        handler.post(() -> {
            BluetoothGattDescriptor ccc = ch.getDescriptor(CCC_UUID);
            if (link != gatt || !isConnected() || ccc.getValue() == null
                    || !Arrays.equals(ccc.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) return;
            ch.setValue(value);
            appCallback.onCharacteristicChanged(link, ch, value);
        });
    }

    void imageWrite(UUID uuid, byte[] v) {
        if (uuid.equals(WRITE_UUID) && v.length >= 3 && v[1] == KEY_DIAL_INFO && v[2] == REQUEST)
            reply(KEY_DIAL_INFO, concat(new byte[]{(byte) screenWidth, (byte) screenHeight}, number(flashSize, 4)));
        else if (uuid.equals(OTA_UUID) && otaType == 1) telink(v);
        else if (uuid.equals(OTA_UUID) && otaType == 2) image.write(v, 0, v.length);
        else if (uuid.equals(MXD_CMD_UUID)) mxd(v);
        else if (uuid.equals(DIAL_CMD_UUID)) dialCommand(v);
        else if (uuid.equals(DIAL_DATA_UUID)) dialData(v);
        else if (suotaService != null && suotaService.getCharacteristic(uuid) != null) suota(uuid, v);
    }

    void telink(byte[] v) {
        if (v.length == 2 && v[0] == 1 && v[1] == (byte) 0xFF) {
            image.reset();
            telinkNext = 0;
        } else if (v.length == 6 && v[0] == 2 && v[1] == (byte) 0xFF) {
            int last = (v[2] & 0xFF) | (v[3] & 0xFF) << 8, check = (v[4] & 0xFF) | (v[5] & 0xFF) << 8;
            if (last == telinkNext - 1 && (last ^ check) == 0xFFFF) reboot(image.toByteArray());
            else errors.add("telink end " + last);
        } else {
            int index = (v[0] & 0xFF) | (v[1] & 0xFF) << 8;
            int crc = 0xFFFF;
            for (int j = 0; j < 18; j++)
                for (int i = 0, ds = v[j] & 0xFF; i < 8; i++, ds >>= 1)
                    crc = (crc >> 1) ^ (((crc ^ ds) & 1) != 0 ? 0xA001 : 0);
            if (index != telinkNext || crc != ((v[18] & 0xFF) | (v[19] & 0xFF) << 8)) errors.add("telink block " + index);
            image.write(v, 2, 16);
            telinkNext++;
        }
    }

    void mxd(byte[] v) {
        if (v[0] == MXD_START) {
            image.reset();
            mxdLength = (int) value(v, 1, 4);
            handler.postDelayed(() -> sendFrame(MXD_CMD_UUID, new byte[]{MXD_START}), ERASE_TIME);
        } else if (v[0] == MXD_END) {
            byte[] got = image.toByteArray();
            boolean ok = got.length == mxdLength && (sum(got) & 0xFFFF) == value(v, 1, 2);
            sendFrame(MXD_CMD_UUID, new byte[]{MXD_END, (byte) (ok ? 1 : 0)});
            if (ok) reboot(got);
            else errors.add("mxd image");
        }
    }

    void suota(UUID uuid, byte[] v) {
        long n = 0;
        for (int i = v.length - 1; i >= 0; i--) n = (n << 8) | (v[i] & 0xFF);
        // Only writes to memory-device, patch-length and patch-data do anything here. A write to
        // the GPIO map is ignored, though a Dialog SUOTA device takes its external memory pins
        // from it. Any memory-device value other than FE000000 or FD000000 starts a new image
        // without checking the memory type it names, where SUOTA answers a bad type with an error
        // status.
        if (uuid.equals(com.fenrenex.service.dialog.SuotaConstant.SPOTA_MEM_DEV_UUID)) {
            if (n == 0xFE000000L) {
                byte[] got = image.toByteArray();
                byte crc = 0;
                for (byte b : got) crc ^= b;
                notifyImage(suotaService, com.fenrenex.service.dialog.SuotaConstant.SPOTA_SERV_STATUS_UUID, (byte) (crc == 0 ? 0x02 : 0x04));
                if (crc != 0) errors.add("suota crc");
            } else if (n == 0xFD000000L) {
                byte[] got = image.toByteArray();
                reboot(Arrays.copyOf(got, got.length - 1));
            } else {
                image.reset();
                notifyImage(suotaService, com.fenrenex.service.dialog.SuotaConstant.SPOTA_SERV_STATUS_UUID, (byte) 0x10);
            }
        } else if (uuid.equals(com.fenrenex.service.dialog.SuotaConstant.SPOTA_PATCH_LEN_UUID)) {
            suotaBlock = (int) n;
            suotaBlockGot = 0;
        } else if (uuid.equals(com.fenrenex.service.dialog.SuotaConstant.SPOTA_PATCH_DATA_UUID)) {
            if (image.size() + v.length <= flashSize) image.write(v, 0, v.length);
            suotaBlockGot += v.length;
            if (suotaBlockGot == suotaBlock) {
                suotaBlockGot = 0;
                handler.postDelayed(() -> notifyImage(suotaService, com.fenrenex.service.dialog.SuotaConstant.SPOTA_SERV_STATUS_UUID,
                        (byte) 0x02), FLASH_TIME);
            }
        }
    }

    void dialCommand(byte[] v) {
        switch (v[0]) {
            case (byte) 0xF1:
                notifyImage(dialService, DIAL_CMD_UUID, (byte) 0xF1, (byte) 0x10, (byte) 0x20);
                break;
            case (byte) 0xF2:
                dialMtu = Math.min(v[1] & 0xFF, dialMtuMax);
                break;
            case (byte) 0xF3:
                notifyImage(dialService, DIAL_CMD_UUID, (byte) 0xF3, (byte) dialMtu);
                break;
            case (byte) 0xF6:
                faceSize = (int) value(v, 7, 4);
                faceChecksum = (int) value(v, 11, 2);
                image.reset();
                facePieces.clear();
                if (faceSize > flashSize || v[2] != (byte) screenWidth || v[3] != (byte) screenHeight) {
                    notifyImage(dialService, DIAL_CMD_UUID, (byte) 0xF6, (byte) 0);
                } else {
                    askFace();
                }
                break;
            case (byte) 0xF7:
                endFace();
                break;
            default:
                break;
        }
    }

    void dialData(byte[] v) {
        if (image.size() + v.length > faceBufferEnd) errors.add("face buffer");
        image.write(v, 0, v.length);
        facePieces.add(v.length);
        if (image.size() == faceBufferEnd && faceBufferEnd < faceSize) askFace();
        else if (image.size() == faceSize) endFace();
    }

    /** Checks the face it got, keeps it if whole, and tells the app. */
    void endFace() {
        byte[] got = image.toByteArray();
        boolean ok = got.length == faceSize && (sum(got) & 0xFFFF) == faceChecksum;
        if (ok) face = got;
        else errors.add("face");
        notifyImage(dialService, DIAL_CMD_UUID, (byte) 0xF7, (byte) (ok ? 1 : 0));
    }

    /** Asks for the next dialBuffer bytes of the face from where it stands. */
    void askFace() {
        int offset = image.size(), size = Math.min(dialBuffer, faceSize - offset);
        faceBufferEnd = offset + size;
        notifyImage(dialService, DIAL_CMD_UUID, concat(new byte[]{(byte) 0xF6, 1}, number(offset, 4), number(size, 2)));
    }

    static int sum(byte[] data) {
        int sum = 0;
        for (byte b : data) sum += b & 0xFF;
        return sum;
    }

    /** Takes the image and restarts: the link drops, and the band is back a moment later. */
    void reboot(byte[] newImage) {
        firmware = newImage;
        reboots++;
        handler.post(() -> {
            dropLink();
            handler.postDelayed(this::comeBack, REBOOT_TIME);
        });
    }
}
