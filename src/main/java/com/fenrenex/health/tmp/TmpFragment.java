/*
 * Shows the latest stored temperature for the saved device address and runs a timed temperature
 * test. A tap on the test text checks the Bluetooth link and the saved "has_temperatures" flag,
 * then broadcasts a start request and animates the bar from a Timer. A reading delivered to
 * reportTemperature, with this fragment subscribed as the TemInterface in onResume, shows the
 * value, stops the timer and broadcasts the end of the test. The history icon opens
 * TmpHistoryActivity. TmpFragment$$ViewBinder sets the view fields.
 */
package com.fenrenex.health.tmp;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrenex.R;
import com.fenrenex.base.BaseFragment;
import com.fenrenex.health.HealthFragment;
import com.fenrenex.model.TemperatureModel;
import com.fenrenex.service.BluetoothLeService;
import com.fenrenex.service.RealTimeData;
import com.fenrenex.service.TemInterface;
import com.fenrenex.utils.SPUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.litepal.crud.DataSupport;

public class TmpFragment extends BaseFragment implements TemInterface {

    private static final String TAG = "HeartRateFragment";

    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.iv_history_icon:
                startActivity(new Intent(getContext(), TmpHistoryActivity.class));
                break;
            case R.id.tv_test_tmp:
                testTemperature();
                break;
        }
    }

    ProgressBar bar;

    TextView tvTmp;

    TextView tvTesttmp;

    HealthFragment health;

    /**
     * Builds the fragment and keeps the given HealthFragment in a plain field.
     */
    public static TmpFragment newTmpFragment(HealthFragment health) {
        TmpFragment fragment = new TmpFragment();
        fragment.health = health;
        return fragment;
    }

    private Timer testTimer;
    private boolean testing = false;
    /**
     * Kept as a float so the 0.5 steps add up; it is cut to an int only when handed to the bar.
     */
    private float testPercent = 0;

    private void testTemperature() {
        // Both checks return before any state changes, so a refused tap leaves a running test as
        // it was.
        if (!BluetoothLeService.getConnectionState()) {
            Toast.makeText(getContext(), R.string.device_not_connect, Toast.LENGTH_LONG).show();
            return;
        }
        if (!getSPBoolean("has_temperatures")){
            Toast.makeText(getContext(), R.string.device_not_support, Toast.LENGTH_LONG).show();
            return;
        }
        testing = true;
        bar.setProgress(0);
        Intent intent = new Intent("com.fenrenex.ACTION_SET_TEMPERATURE_TEST");
        intent.putExtra("temperature_test", true);
        // Only the broadcast needs a Context; the UI reset below runs even when the fragment is
        // detached.
        if (getContext() != null) {
            getContext().sendBroadcast(intent);
        }
        Log.d(TAG, "startTest");
        tvTesttmp.setText(R.string.testing);
        bar.setProgress(0);
        testPercent = 0;
        // Progress rises 0.5 every 250 ms after a 500 ms delay, so 100 is passed after 201 ticks,
        // about 50.5 s. A tap during a test restarts it, so the running timer stops first.
        if (testTimer != null) {
            testTimer.cancel();
        }
        testTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The bar is set before the step. On the tick where testPercent is 100.0, the bar
                // shows 100, the value becomes 100.5, and the timeout branch ends the test in that
                // same tick.
                bar.setProgress((int) testPercent);
                testPercent += 0.5f;
                if (testPercent > 100) {
                    if (testTimer != null) {
                        testTimer.cancel();
                        testing = false;
                        bar.setProgress(0);
                        // A TimerTask runs on the Timer's own thread, so the text change is posted
                        // to the main looper.
                        new Handler(Looper.getMainLooper()).post(() -> tvTesttmp.setText(R.string.test_temp));
                    }
                }
            }
        };
        testTimer.schedule(task, 500, 250);
    }

    private void readLastTmp() {
        // Posted to the calling thread's looper. From onResume that is the main thread, so the
        // query runs after onResume returns.
        new Handler(Looper.myLooper()).post(() -> {
            String address = (String) SPUtils.get(getContext(), "data_address", "");
            // Returns the last row stored for that address, or null when the address has no rows.
            TemperatureModel model = DataSupport.where("address=?", address).findLast(TemperatureModel.class);
            if (model != null) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(() -> tvTmp.setText(model.getTemperature() + ""));
            } else {
                tvTmp.setText("---");
            }
        });
    }

    @Override
    public int getViewID() {
        return R.layout.fragment_tmp;
    }

    @Override
    public void initView() {
        bar.setProgress(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        readLastTmp();
        // Registered on each resume and removed only in onDestroy, so readings keep arriving while
        // the fragment is paused.
        RealTimeData.subscriptionTem(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RealTimeData.unsubscriptionTem();
    }

    @Override
    public void reportTemperature(float t) {
        // A reading that arrives while the fragment is detached is dropped, and any running test
        // is left alone.
        if (getActivity() == null) {
            return;
        }
        // On the UI thread, this shows the value, stops the timer, clears the test flag and
        // broadcasts temperature_test false, which mirrors the start broadcast in testTemperature.
        getActivity().runOnUiThread(() -> {
            tvTmp.setText(t + "");
            bar.setProgress(0);
            if (testTimer != null) {
                testTimer.cancel();
            }
            testing = false;
            Intent intent = new Intent("com.fenrenex.ACTION_SET_TEMPERATURE_TEST");
            intent.putExtra("temperature_test", false);
            if (getContext() != null) {
                getContext().sendBroadcast(intent);
            }
            tvTesttmp.setText(R.string.test_temp);
        });
    }

}
