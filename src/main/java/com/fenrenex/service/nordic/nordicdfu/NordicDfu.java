/*
 * Starts a Nordic DFU firmware update over Bluetooth LE for one device address and zip package,
 * and relays its progress as app-wide broadcasts. Callers set the device and zip path through the
 * setters, then call startDFU. startDFU checks both, launches NordicDFUService through
 * DfuServiceInitiator and registers the listener held in this object. The listener turns progress
 * and errors into ACTION_NORDIC_OTA_PROGRESS broadcasts. On completion or abort it unregisters
 * itself, stores false under nordic_dfu and broadcasts ACTION_NORDIC_OTA_FINISH.
 */
package com.fenrenex.service.nordic.nordicdfu;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenrenex.utils.SPUtils;

import java.io.File;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

public class NordicDfu {
    private static final String TAG = "NordicDFU";
    Context context;
    String device;
    String zipFile;

    public NordicDfu(Context context) {
        this.context = context;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setZipFile(String zipFile) {
        this.zipFile = zipFile;
    }

    /**
     * Returns false and starts nothing when the address or zip path is null or the zip file is not
     * on disk. Otherwise it returns true as soon as the service has been asked to start, before
     * the transfer's outcome is known.
     */
    public boolean startDFU() {
        if (device == null) {
            Log.e(TAG, "device is null");
            return false;
        }

        if (zipFile == null) {
            Log.e(TAG, "zip file is null");
            return false;
        }

        if (!new File(zipFile).exists()) {
            Log.e(TAG, "zip file not exist");
            return false;
        }

        // Keeps the bond and forces DFU mode. It runs the service in the background with its
        // notification disabled and packet receipt notifications off, and enables the buttonless
        // switch into Secure DFU.
        final DfuServiceInitiator starter = new DfuServiceInitiator(device)
                .setDeviceName("N116")
                .setKeepBond(true)
                .setForceDfu(true)
                .setForeground(false)
                .setDisableNotification(true)
                .setPacketsReceiptNotificationsEnabled(false)
                .setPacketsReceiptNotificationsValue(12)
                .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true)
                .setZip(zipFile)
                .setMtu(133);

        starter.start(context, NordicDFUService.class);
        // The listener is removed only in onDfuCompleted or onDfuAborted.
        DfuServiceListenerHelper.registerProgressListener(context, listener);
        context.sendBroadcast(new Intent("com.fenrenex.ACTION_NORDIC_OTA"));
        return true;
    }

    /**
     * 功能描述: 升级监听类
     **/
    private final DfuProgressListener listener = new DfuProgressListener() {
        @Override
        public void onDeviceConnecting(String deviceAddress) {
        }

        @Override
        public void onDeviceConnected(String deviceAddress) {
        }

        @Override
        public void onDfuProcessStarting(String deviceAddress) {
        }

        @Override
        public void onDfuProcessStarted(String deviceAddress) {
        }

        @Override
        public void onEnablingDfuMode(String deviceAddress) {
        }

        // Forwards only the integer percent under nordic_progress, for example 42 for 42 percent;
        // speed and part counts are dropped.
        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            Log.d(TAG, "percent: " + percent + "%");
            Intent intent = new Intent("com.fenrenex.ACTION_NORDIC_OTA_PROGRESS");
            intent.putExtra("nordic_progress", percent);
            context.sendBroadcast(intent);
        }

        @Override
        public void onFirmwareValidating(String deviceAddress) {
            Log.d(TAG, "onFirmwareValidating");
        }

        @Override
        public void onDeviceDisconnecting(String deviceAddress) {
            Log.d(TAG, "onFirmwareValidating");
        }

        @Override
        public void onDeviceDisconnected(String deviceAddress) {
            Log.d(TAG, "onDeviceDisconnected");
        }

        // Unregisters before clearing the nordic_dfu flag and broadcasting the finish action.
        // onDfuAborted runs the same sequence, so receivers cannot tell success from abort by the
        // action alone.
        @Override
        public void onDfuCompleted(String deviceAddress) {
            DfuServiceListenerHelper.unregisterProgressListener(context, listener);
            SPUtils.put(context, "nordic_dfu", false);

            Intent intent = new Intent("com.fenrenex.ACTION_NORDIC_OTA_FINISH");
            context.sendBroadcast(intent);
        }

        @Override
        public void onDfuAborted(String deviceAddress) {
            DfuServiceListenerHelper.unregisterProgressListener(context, listener);
            SPUtils.put(context, "nordic_dfu", false);

            Intent intent = new Intent("com.fenrenex.ACTION_NORDIC_OTA_FINISH");
            context.sendBroadcast(intent);
        }

        // Reuses the progress action but carries nordic_error with the message instead of
        // nordic_progress, so receivers must check which extra is present.
        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            Intent intent = new Intent("com.fenrenex.ACTION_NORDIC_OTA_PROGRESS");
            intent.putExtra("nordic_error", message);
            context.sendBroadcast(intent);
        }
    };
}
