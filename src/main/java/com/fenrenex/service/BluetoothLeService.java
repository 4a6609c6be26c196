package com.fenrenex.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.IBinder;

import com.obtevel.hellodaemon.AbsWorkService;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the link to the band: connects, syncs its stored data and relays live measurements.
 */
public class BluetoothLeService extends AbsWorkService {

    public static boolean sShouldStopService;
    /** 0 = disconnected, 1 = connecting, 2 = connected. */
    public static int sConnectionState = 0;
    public static int sOtaType = 0;
    public static int mxdBinCnt = 0;
    public static byte[] mxdBinBuf;

    static BluetoothLeService sInstance;
    static BluetoothGatt sGatt;

    public static boolean getConnectionState() {
        return sConnectionState == 2;
    }

    public static boolean connect(String address) {
        return false;
    }

    public static void disconnect() {
    }

    public static BluetoothGatt getBluetoothGatt() {
        return sGatt;
    }

    public static Set<BluetoothDevice> getBoundDevices() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null ? new HashSet<>() : adapter.getBondedDevices();
    }

    public static long getTodayLastSteps() {
        return 0;
    }

    public static String getSMSName(String number) {
        return number;
    }

    public static void notifyPushMsg(int type, String text) {
    }

    public static boolean writeOtaCharacteristic(byte[] value) {
        return false;
    }

    public static void setMxdCmdCharNotify(BluetoothGatt gatt) {
    }

    @Override
    public Boolean shouldStopService(Intent intent, int flags, int startId) {
        return sShouldStopService;
    }

    @Override
    public void startWork(Intent intent, int flags, int startId) {
    }

    @Override
    public void stopWork(Intent intent, int flags, int startId) {
    }

    @Override
    public Boolean isWorkRunning(Intent intent, int flags, int startId) {
        return sInstance != null;
    }

    @Override
    public IBinder onBind(Intent intent, Void alwaysNull) {
        return null;
    }

    @Override
    public void onServiceKilled(Intent rootIntent) {
    }
}
