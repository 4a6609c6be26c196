/*
 * Runs a blood pressure test on the connected device and shows the latest reading on a two-needle
 * gauge. The test button toggles a test: it broadcasts ACTION_SET_BLOOD_PRESSURE_TEST and drives a
 * progress bar from a Timer. A result arrives through reportBP, which ends the test and redraws;
 * the fragment registers for it with RealTimeData in onResume and unregisters in onDestroy. Each
 * resume also reads the newest stored reading for the saved device address from the LitePal
 * database.
 */
package com.fenrenex.health.bp;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.fenrenex.R;
import com.fenrenex.app.MyApplication;
import com.fenrenex.base.BaseFragment;
import com.fenrenex.health.heartrate.HeartRateFragment;
import com.fenrenex.model.BloodPressureModel;
import com.fenrenex.service.BPInterface;
import com.fenrenex.service.BluetoothLeService;
import com.fenrenex.service.RealTimeData;
import com.fenrenex.utils.SPUtils;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.litepal.crud.DataSupport;

public class BPFragment extends BaseFragment implements BPInterface {
	@BindView(R.id.iv_systolic)
	ImageView systolic;
	@BindView(R.id.iv_diastolic)
	ImageView diastolic;
	@BindView(R.id.v_bpview)
	BPView bp;
	@BindView(R.id.pb_test_bar)
	ProgressBar bar;
	@BindView(R.id.tv_test_bp)
	TextView testBP;
	@BindView(R.id.tv_bp)
	TextView tvBP;

	/**
	 * Static, so the value is shared by every instance of this fragment. startTest sets it, and
	 * the timer end and reportBP clear it.
	 */
	public static boolean BPTesting = false;

	int year;
	int month;
	int day;

	private Timer testTimer;
	private float testPercent = 0;

	/**
	 * Filled in initView. Index 4 of each table holds 180 minus index 3: 180 - 162 = 18 and 180 -
	 * 121.5 = 58.5.
	 */
	protected static float[] SYSTOLIC = new float[5];
	protected static float[] DIASTOLIC = new float[5];
	@Override
	public void initView() {
		DIASTOLIC[0] = 117.0f;
		DIASTOLIC[1] = 126.0f;
		DIASTOLIC[2] = 144.0f;
		DIASTOLIC[3] = 162.0f;
		DIASTOLIC[4] = 180.0f - DIASTOLIC[3];
		SYSTOLIC[0] = 76.5f;
		SYSTOLIC[1] = 85.5f;
		SYSTOLIC[2] = 103.5f;
		SYSTOLIC[3] = 121.5f;
		SYSTOLIC[4] = 180.0f - SYSTOLIC[3];
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		// Calendar months are 0-based, hence +1.
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DAY_OF_MONTH);
	}

	@Override
	public int getViewID() {
		return R.layout.bp_fragment;
	}

	@OnClick({R.id.tv_test_bp, R.id.iv_history_icon})
	public void OnClick(View view) {
		switch (view.getId()) {
			case R.id.tv_test_bp:
				startTest();
				break;

			case R.id.iv_history_icon:
				onHistory();
				break;
		}
	}

	@Override
	public void onResume() {
		Log.e("BPFragment", "onResume");
		super.onResume();
		readLastBP();
		RealTimeData.subscriptionBP(this);
	}

	@Override
	public void onDestroy() {
		Log.e("BPFragment", "onDestroy");
		super.onDestroy();
		RealTimeData.unsubscripitonBP();
	}

	private void rotationView(View view, float angle) {
		int pivotX = view.getWidth() / 2;
		int pivotY = view.getHeight();
		view.setPivotX(pivotX);
		view.setPivotY(pivotY);
		view.setRotation(angle);
	}

	/**
	 * Checks run in order. With no connection it shows a toast; during a heart rate test it does
	 * nothing; during a running blood pressure test it stops that test. A second tap therefore
	 * toggles the test off.
	 */
	private void startTest() {
		if (!BluetoothLeService.getConnectionState()) {
			Toast.makeText(getContext(), R.string.device_not_connect, Toast.LENGTH_LONG).show();
			return;
		}

		if (HeartRateFragment.HRTesting) {
			Log.e("BPFragment", "Heart rate testing");
			return;
		}

		if (BPTesting) {
			BPTesting = false;
			testBP.setText(R.string.test_bp);

			Intent intent = new Intent("com.fenrenex.ACTION_SET_BLOOD_PRESSURE_TEST");
			intent.putExtra("blood_pressure_test", false);
			MyApplication.getContext().sendBroadcast(intent);
			// testTimer is null when the timer has already ended the test on its own.
			if (testTimer != null) {
				testTimer.cancel();
			}
			bar.setProgress(0);
			return;
		}
		BPTesting = true;
		testBP.setText(R.string.testing);

		Log.d("BPFragment", "startTest");
		bar.setProgress(0);
		testPercent = 0;
		bar.setVisibility(View.VISIBLE);
		Intent intent = new Intent("com.fenrenex.ACTION_SET_BLOOD_PRESSURE_TEST");
		intent.putExtra("blood_pressure_test", true);
		MyApplication.getContext().sendBroadcast(intent);

		testTimer = new Timer();

		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				bar.setProgress((int) testPercent);
				testPercent += 0.5f;
				if (testPercent > 100.0f) {
					testTimer.cancel();
					BPTesting = false;
					testTimer = null;
					Handler mainHandler = new Handler(Looper.getMainLooper());
					// 在主线程中执行的代码
					mainHandler.post(() -> {
						bar.setProgress(0);
						testBP.setText(R.string.test_bp);
					});
					Intent intent = new Intent("com.fenrenex.ACTION_SET_BLOOD_PRESSURE_TEST");
					intent.putExtra("blood_pressure_test", false);
					MyApplication.getContext().sendBroadcast(intent);
				}
			}
		};
		// The first tick comes after 500 ms, then one every 300 ms, each adding 0.5. testPercent
		// passes 100 on tick 201, at 500 + 200 × 300 = 60,500 ms; that tick stops the test, resets
		// the UI on the main thread and broadcasts false.
		testTimer.schedule(task, 500, 300);
	}

	private void readLastBP() {
		// Uses the calling thread's looper, the main one when called from onResume. The
		// getActivity check skips the query if the fragment was detached during the 500 ms delay.
		Handler mHandler = new Handler(Looper.myLooper());
		mHandler.postDelayed(() -> {
			if (getActivity() == null) {
				return;
			}
			// An unset address reads as "". findLast returns the last matching row; with none, the
			// gauge shows 0/0 with the needles at 90 and -90 degrees.
			BloodPressureModel model = DataSupport.where("address=?", (String) SPUtils.get(getContext(), "data_address", "")).findLast(BloodPressureModel.class);
			if (model != null) {
				getActivity().runOnUiThread(() -> {
					setBP(model.getDiastolicPressure(), model.getSystolicPressure());
				});
			}
			else {
				getActivity().runOnUiThread(() -> {
					setBP(0, 0);
				});
			}
		}, 500);
	}

	private void onHistory() {
		// The date is re-read on each tap, so the history screen gets today's date even if the
		// fragment was created on an earlier day.
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DAY_OF_MONTH);
		Intent histroy = new Intent(getContext(), BPHistoryActivity.class);
		histroy.putExtra("year", year);
		histroy.putExtra("month", month);
		histroy.putExtra("day", day);
		startActivity(histroy);
	}

	/**
	 * Takes diastolic first, the reverse of reportBP. It is skipped when detached and posts the
	 * update to the UI thread. For example, s=120 turns the iv_diastolic image to -18 degrees; the
	 * iv_systolic image turns only when d <= 85.
	 */
	private void setBP(int d, int s) {
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(() -> {
			tvBP.setText(s + "/" + d);
			rotationView(diastolic, -(s * 0.9f) + 90.0f);
			if (d <= 85) {
				rotationView(systolic, d * 0.9f - 90.0f);
			}
		});
	}

	@Override
	public void reportBP(int s, int d) {
			if (testTimer != null) {
				testTimer.cancel();
			}
			BPTesting = false;

			if (getActivity() == null) {
				return;
			}
			getActivity().runOnUiThread(() -> {
				bar.setProgress(0);
				testBP.setText(R.string.test_bp);
				Intent intent = new Intent("com.fenrenex.ACTION_SET_BLOOD_PRESSURE_TEST");
				intent.putExtra("blood_pressure_test", false);
				MyApplication.getContext().sendBroadcast(intent);

				setBP(d, s);
			});
	}
}
