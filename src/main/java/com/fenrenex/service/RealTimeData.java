/*
 * Receives blood pressure, heart rate and temperature readings, stores each as a model record
 * tagged with the saved data address, and passes it on to at most one listener per kind. Blood
 * pressure and temperature are saved at once. Heart rate is kept in one pending record, which is
 * saved on the main looper after 3 seconds pass with no new reading. The static subscription
 * methods reach the last constructed instance, so one must exist before any of them is called.
 */
package com.fenrenex.service;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fenrenex.app.MyApplication;
import com.fenrenex.model.BloodPressureModel;
import com.fenrenex.model.HeartRateModel;
import com.fenrenex.model.TemperatureModel;
import com.fenrenex.utils.SPUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RealTimeData {
    private static final String TAG = "RealTimeData";

    /**
     * Pending heart-rate record, shared between reportHearRate and hrRunnable; null means the next
     * valid reading starts a new record.
     */
    HeartRateModel hrModel;

    Handler hrHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs on the main thread, saves the pending record and clears it so that later readings go
     * into a fresh one.
     */
    Runnable hrRunnable = new Runnable() {
        @Override
        public void run() {
            if(hrModel != null) {
                hrModel.save();
            }

            hrModel = null;
        }
    };

    BPInterface bpInterface;
    HRInterface hrInterface;
    TemInterface temInterface;

    /**
     * Last constructed instance, which the static subscribe and unsubscribe methods write to.
     */
    static RealTimeData reporter;

    RealTimeData() {
        reporter = this;
    }

    public void reportSteps(int steps, int deviation) {
    }

    public void reportBP(int sys, int dia) {
        Log.d(TAG, "reportBP");

        BloodPressureModel model = new BloodPressureModel();

        model.setSystolicPressure(sys);
        model.setDiastolicPressure(dia);
        model.setReceive_time(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
        model.setAddress(getDataAddress());

        model.save();

        if(bpInterface != null) {
            bpInterface.reportBP(sys, dia);
        }
    }

    public void reportHearRate(int hr) {
        Log.d(TAG, "reportHearRate");

        // Readings of zero or below are logged and dropped, leaving the pending record, the timer
        // and the listener untouched.
        if(hr <= 0) {
            Log.e(TAG, "hr error: " + hr);
            return;
        }

        if(hrModel == null) {
            hrModel = new HeartRateModel();
            hrModel.setAddress(getDataAddress());
        }

        hrModel.setHeartRate(hr);
        // Each reading overwrites the value and time, so only the last reading of a burst is
        // saved; for example, readings at 0 s, 1 s and 2 s give one save at 5 s with the 2 s
        // value.
        hrModel.setReceive_time("" + System.currentTimeMillis());

        // Save the latest heart rate once no new value arrived for 3 seconds
        hrHandler.removeCallbacks(hrRunnable);
        hrHandler.postDelayed(hrRunnable, 3 * 1000);

        if(hrInterface != null) {
            hrInterface.reportHR(hr);
        }
    }

    public void reportTemperature(float temperature, long recvTime) {
        TemperatureModel model = new TemperatureModel();
        model.setAddress(getDataAddress());
        model.setTemperature(temperature);
        model.setRecvTime(recvTime);

        model.save();

        if(temInterface != null) {
            temInterface.reportTemperature(temperature);
        }
    }

    public static void subscriptionBP(BPInterface bp) {
        reporter.bpInterface = bp;
    }

    public static void unsubscripitonBP() {
        reporter.bpInterface = null;
    }

    public static void subscriptionHR(HRInterface hr) {
        reporter.hrInterface = hr;
    }

    public static void unsubscriptionHR() {
        reporter.hrInterface = null;
    }

    public static void subscriptionTem(TemInterface tem) {
        reporter.temInterface = tem;
    }

    public static void unsubscriptionTem() {
        reporter.temInterface = null;
    }

    /**
     * Reads the stored "data_address" preference, with an empty string as the default when none is
     * stored.
     */
    private String getDataAddress() {
        return (String) SPUtils.get(MyApplication.getContext(), "data_address", "");
    }
}
