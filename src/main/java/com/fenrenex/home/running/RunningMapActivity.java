/*
 * Records a run session. The play button toggles recording, which starts a one-second Timer that
 * counts elapsed seconds and shows them as hh:mm:ss. Starting also stores the start time and a
 * baseline step count from BluetoothLeService; stopping clears them and cancels the timer. The
 * map, location and overlay-removal methods only log. onDestroy cancels the timer if it is still
 * running.
 */
package com.fenrenex.home.running;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenrenex.R;
import com.fenrenex.base.RomUtils;
import com.fenrenex.service.BluetoothLeService;
import com.fenrenex.utils.SPUtils;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class RunningMapActivity extends AppCompatActivity {

	public final static boolean DEBUG = true;
	public final static String TAG = RunningMapActivity.class.getSimpleName();

	public static final boolean MOTION_TRACKING_ENABLED = false;

	private Context mContext;
	private Resources mRes;
	private boolean isRecording = false;
	private boolean isFirstLocation = false;
	private long mTime;
	private Timer mTimer;
	private int mSec;
	private int mSteps;
	private double mDistance;
	private double mkcal;
	private float height;
	@BindView(R.id.iv_play) ImageView iv_player;
	@BindView(R.id.tv_time) TextView tvTime;
	@BindView(R.id.tv_distance) TextView tvDistance;
	@BindView(R.id.tv_kcal) TextView tvKcal;
	DecimalFormat decimalFormat = new DecimalFormat("#.##");

	@Override protected void onCreate(Bundle savedInstanceState) {
		if (DEBUG) Log.i(TAG, "onCreate()");

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_running_map);
		ButterKnife.bind(this);
		mContext = getApplicationContext();
		mRes = this.getResources();
		height = (int) SPUtils.get(this, "user_height", 170);

		/* translucent status bar */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		initSystemBarColor();

		initView();
		initMap(savedInstanceState);
		initLocation();
	}

	@Override protected void onResume() {
		if (DEBUG) Log.i(TAG, "onResume()");
		super.onResume();
	}

	@Override protected void onPause() {
		if (DEBUG) Log.i(TAG, "onPause()");
		super.onPause();
	}

	@Override protected void onDestroy() {
		if (DEBUG) Log.i(TAG, "onDestroy()");
		// stopTimer dereferences mTimer without checking it, so this null guard is needed.
		if (mTimer != null) stopTimer();

		super.onDestroy();

	}

	/**
	 * The public signature taking a View fits an android:onClick handler; it only closes the
	 * activity.
	 */
	public void onBack(View view) {
		finish();
	}

	@Override protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	// methods for translucent status bar
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			// OR sets only the translucent-status bit, and AND with its complement clears only
			// that bit, so other window flags stay as they are. setAttributes then applies the
			// change.
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	// adjust status bar text color
	protected void initSystemBarColor() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			int romType = RomUtils.getLightStatusBarAvailableRomType();
			// The values 1, 2 and 3 each pick a RomUtils helper for a light status bar; any other
			// value leaves the bar unchanged.
			switch (romType) {
			case 1:
				RomUtils.MIUISetStatusBarLightMode(this, true);
				break;
			case 2:
				RomUtils.setFlymeLightStatusBar(this, true);
				break;
			case 3:
				RomUtils.setAndroidNativeLightStatusBar(this, true);
				break;
			}
		}
	}

	////////// init methods //////////////////////
	private void initView() {
		if (DEBUG) Log.i(TAG, "initView()");

	}

	private void initMap(Bundle savedInstanceState) {
		if (DEBUG) Log.i(TAG, "initMap()");

	}


	private void initLocation() {
		if (DEBUG) Log.i(TAG, "initLocation()");

	}


	public void onMapPlay(View view) {
		if (!isRecording) {
			if (DEBUG) Log.i(TAG, "Start recording.");
			mDistance = 0d;
			removeStartMarker();
			removeStopMarker();
			removePolyLine();

			createTimer();
			// Resetting after createTimer is still in time, because the first tick comes 1000 ms
			// after scheduling.
			mSec = 0;
			iv_player.setImageResource(R.mipmap.pause);
			mTime = System.currentTimeMillis();
			mSteps = (int) BluetoothLeService.getTodayLastSteps();
			isFirstLocation = true;
			isRecording = true;
		} else {
			if (DEBUG) Log.i(TAG, "Stop recording.");
			isRecording = false;
			isFirstLocation = false;
			// mSec is not reset here, so the time text keeps showing the last elapsed value after
			// stopping.
			mTime = 0;
			mSteps = 0;
			stopTimer();
			iv_player.setImageResource(R.mipmap.play);
		}
	}


	private void removeStartMarker() {
		if (DEBUG) Log.i(TAG, "removeStartMarker()");

	}

	private void removeStopMarker() {
		if (DEBUG) Log.i(TAG, "removeStopMarker()");

	}

	private void removePolyLine() {
		if (DEBUG) Log.i(TAG, "removePolyLine()");
	}

	///////////  timer  /////////////
	private void createTimer() {
		if (DEBUG) Log.i(TAG, "createTimer()");
		// Cancels any timer that is still running, so two timers never tick mSec at once.
		if (mTimer != null) {
			stopTimer();
			mTimer = null;
		}

		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override public void run() {
				// Runs on the Timer's own thread, so the text is updated through runOnUiThread;
				// views may only be changed on the main thread.
				mSec++;
				if (DEBUG) Log.d(TAG, "mSec = " + mSec);
				runOnUiThread(new Runnable() {
					@Override public void run() {
						// Example: mSec = 3725 gives 3725 / 3600 = 1, 3725 / 60 % 60 = 2 and 3725
						// % 60 = 5, shown as 01:02:05.
						tvTime.setText(String.format("%02d:%02d:%02d", mSec / 3600, mSec / 60 % 60, mSec % 60));
					}
				});
			}
		}, 1000, 1000);
	}

	private void stopTimer() {
		if (DEBUG) Log.i(TAG, "stopTimer()");
		// Needs a non-null mTimer; callers either check first or reach this only while recording.
		mTimer.cancel();
		mTimer = null;
	}


}
