/*
 * Shows the latest stored heart rate for the device address saved in preferences and runs a live
 * heart-rate test. A tap on the test button checks the connection and that no blood-pressure test
 * is running, then broadcasts a start intent and drives a progress bar from a Timer. The test ends
 * on a second tap, when the bar passes 100, or when reportHR gets a reading through the
 * RealTimeData subscription, and each path broadcasts a stop intent. The stored value reloads on
 * every resume and whenever a firmware-version or sync-end broadcast arrives. HRTesting is static
 * and public, so it is shared across instances and readable by other classes.
 */
package com.fenrenex.health.heartrate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrenex.R;
import com.fenrenex.base.BaseFragment;
import com.fenrenex.health.HealthFragment;
import com.fenrenex.health.bp.BPFragment;
import com.fenrenex.model.HeartRateModel;
import com.fenrenex.service.BluetoothLeService;
import com.fenrenex.service.HRInterface;
import com.fenrenex.service.RealTimeData;
import com.fenrenex.utils.SPUtils;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.litepal.crud.DataSupport;

public class HeartRateFragment extends BaseFragment implements HRInterface {
	private static final String TAG = "HeartRateFragment";
	/**
	 * Written from the main thread and from the timer thread.
	 */
	public static boolean HRTesting = false;
	/**
	 * Progress of the running test, from 0 to just over 100, moved forward by the timer task.
	 */
	private float testPercent = 0;
	private long NOTIFY_HR_TIME = 0;

	ProgressBar bar;
	TextView tvTestHeeart;
	TextView tvRate;
	ImageView ivHeart;
	ScaleAnimation heartAnimation;
	HealthFragment health;

	private Timer testTimer;
	private BroadcastReceiver receiver;

	HeartRateModel model;
	Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Saves any pending model and clears it; onDestroy removes any queued post of this runnable.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (model != null){
				model.save();
			}
			model = null;
		}};

	@Override
	public int getViewID() {
		return R.layout.heart_rate_fragment;
	}

	@Override
	public void initView() {
		// The receiver is built on the first call and reused after that, and it is registered on
		// every call.
		bar.setProgress(0);
		IntentFilter inf = new IntentFilter("com.fenrenex.ACTION_READ_FIRMWARE_VERSION");
		inf.addAction("com.fenrenex.ACTION_SYNC_END");
		if (receiver != null){
			getContext().registerReceiver(receiver, inf);
		}else {
			makeReceiver();
			getContext().registerReceiver(receiver, inf);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume reloads the stored value and subscribes this fragment for live readings;
		// onDestroy unsubscribes it.
		readLastHR();
		RealTimeData.subscriptionHR(this);
	}

	@Override
	public void onDestroy() {
		// getContext is null once the fragment is detached, so unregistering is guarded.
		if (getContext() != null && receiver != null){
			getContext().unregisterReceiver(receiver);
		}
		receiver = null;
		// The model is saved here directly because the queued save runnable is removed on the next
		// line.
		if (model != null){
			model.save();
		}
		handler.removeCallbacks(runnable);
		RealTimeData.unsubscriptionHR();
		super.onDestroy();
	}

	public void OnClick(View v){
		switch (v.getId()){
			case R.id.iv_history_icon:
				Calendar c = Calendar.getInstance();
				int year = c.get(Calendar.YEAR);
				// Calendar.MONTH counts from 0, so adding 1 gives the 1-based month (March is 2,
				// passed as 3).
				int month = c.get(Calendar.MONTH) + 1;
				int day = c.get(Calendar.DAY_OF_MONTH);
				Intent it = new Intent(getContext(), HRHistoryActivity.class);
				it.putExtra("year", year);
				it.putExtra("day", day);
				it.putExtra("month", month);
				getContext().startActivity(it);
				break;
			case R.id.tv_test_heart:
				testHeart();
				break;
		}
	}

	public static HeartRateFragment newHeartRateFragment(HealthFragment health){
		HeartRateFragment fragment = new HeartRateFragment();
		fragment.health = health;
		return fragment;
	}

	/**
	 * Toggles the test: a second tap while HRTesting is set stops it; otherwise it starts it,
	 * unless the device is disconnected or a blood-pressure test is active.
	 */
	private void testHeart() {
		if (!BluetoothLeService.getConnectionState()){
			Toast.makeText(getContext(), R.string.device_not_connect, Toast.LENGTH_LONG).show();
			return;
		}
		if (BPFragment.BPTesting){
			Log.e(TAG, "BP testing!");
			return;
		}
		if (HRTesting) {
			stopTest();
		} else {
			startAnimation();
			HRTesting = true;
			bar.setProgress(0);
			tvTestHeeart.setText(R.string.testing);
			bar.setVisibility(View.VISIBLE);
			Intent it = new Intent("com.fenrenex.ACTION_SET_HEART_RATE_TEST");
			it.putExtra("heart_rate_test", true);
			if (getContext() != null){
				getContext().sendBroadcast(it);
			}
			Log.d(TAG, "startTest");
			bar.setProgress(0);
			testPercent = 0;
			testTimer = new Timer();
			// Runs on the timer thread. It adds 0.5 every 250 ms after a 500 ms delay, so passing
			// 100 takes 201 ticks, about 50.5 s. On timeout the flag is cleared, the button, bar
			// and heart reset on the main thread and the device told to stop.
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					// Progress is set before it is incremented, so the first tick shows 0.
					bar.setProgress((int) testPercent);
					testPercent += 0.5;
					if (testPercent > 100) {
						if (testTimer != null){
							testTimer.cancel();
							HRTesting = false;
							handler.post(() -> {
								bar.setProgress(0);
								tvTestHeeart.setText(R.string.test_heart_rate);
								stopAnimation();
							});
							Intent it = new Intent("com.fenrenex.ACTION_SET_HEART_RATE_TEST");
							it.putExtra("heart_rate_test", false);
							if (getContext() != null){
								getContext().sendBroadcast(it);
							}
						}
					}
				}
			};
			testTimer.schedule(task, 500, 250);
		}
	}

	/**
	 * Stops the test on the main thread, taking the same steps as the timeout path but without
	 * posting.
	 */
	private void stopTest() {
		Log.d(TAG, "Stop Test Heart");
		HRTesting = false;
		bar.setProgress(0);
		tvTestHeeart.setText(R.string.test_heart_rate);
		if (testTimer != null){
			testTimer.cancel();
		}
		stopAnimation();
		Intent it = new Intent("com.fenrenex.ACTION_SET_HEART_RATE_TEST");
		it.putExtra("heart_rate_test", false);
		if (getContext() != null){
			getContext().sendBroadcast(it);
		}
	}

	private void readLastHR() {
		Log.e(TAG, "readLastHR");
		new GetLastHrTask().execute();
	}

	/**
	 * Finds the newest row for the address stored under "data_address"; findLast gives null when
	 * no row matches.
	 */
	public class GetLastHrTask extends AsyncTask<Void, Void, HeartRateModel>{
		@Override
		protected HeartRateModel doInBackground(Void... params) {
			return DataSupport.where("address=?", (String) SPUtils.get(getContext(), "data_address", ""))
					.findLast(HeartRateModel.class);
		}

		@Override
		protected void onPostExecute(HeartRateModel hr) {
			try {
				// With no stored row the label shows "000".
				if (hr != null && getActivity() != null){
					getActivity().runOnUiThread(()->{
						tvRate.setText(""+hr.getHeartRate());
					});
				}else {
					getActivity().runOnUiThread(()-> tvRate.setText("000"));
				}

			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Pulses the heart by scaling it from full size to 80% about its centre, 500 ms each way and
	 * reversing, with a repeat count high enough to last any test.
	 */
	private void startAnimation(){
		heartAnimation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		heartAnimation.setDuration(500);
		heartAnimation.setRepeatCount(100000);
		heartAnimation.setRepeatMode(Animation.REVERSE);
		ivHeart.startAnimation(heartAnimation);
	}

	/**
	 * Cancels the pulse if one is running; calling it with no animation does nothing.
	 */
	private void stopAnimation(){
		if (heartAnimation != null){
			heartAnimation.cancel();
		}
		heartAnimation = null;
	}


	/**
	 * Both handled actions only reload the latest stored reading.
	 */
	private void makeReceiver(){
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				Log.d(TAG, action);
				switch (action){
					case "com.fenrenex.ACTION_READ_FIRMWARE_VERSION":
					case "com.fenrenex.ACTION_SYNC_END":{
						readLastHR();
					}break;
				}
			}
		};
	}

	@Override
	public void reportHR(int heartRate) {
		if (getActivity() == null){
			return;
		}
		getActivity().runOnUiThread(()->{
			tvRate.setText(""+heartRate);
			if (HRTesting){
				HRTesting = false;
				bar.setProgress(0);
				// HRTesting is static, so a screen destroyed mid-test leaves it set for a new one
				// that has no timer.
				if (testTimer != null){
					testTimer.cancel();
				}
				testTimer = null;
				stopAnimation();
				tvTestHeeart.setText(R.string.test_heart_rate);
				Intent it = new Intent("com.fenrenex.ACTION_SET_HEART_RATE_TEST");
				it.putExtra("heart_rate_test", false);
				getActivity().sendBroadcast(it);
			}
		});
	}
}
