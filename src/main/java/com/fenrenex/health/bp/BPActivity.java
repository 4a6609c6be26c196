/*
 * Shows one blood pressure reading passed in the starting intent. init reads the diastolic and
 * systolic extras (0 when absent) and turns two gauge needle images to match; the back button
 * finishes the activity.
 */
package com.fenrenex.health.bp;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.fenrenex.R;
import com.fenrenex.base.BaseActivity;

public class BPActivity extends BaseActivity {
	@BindView(R.id.iv_systolic)
	ImageView systolic;
	@BindView(R.id.iv_diastolic)
	ImageView diastolic;
	@BindView(R.id.v_bpview)
	BPView bp;

	@BindView(R.id.tv_bp)
	TextView tvBP;
	
	@Override
	protected void init() {
		Handler mainHandler = new Handler(Looper.getMainLooper());
		// 在主线程中执行的代码
		mainHandler.postDelayed(() -> {
			int dBP = getIntent().getIntExtra("diastolic", 0);
			int sBP = getIntent().getIntExtra("systolic", 0);
			setBP(dBP, sBP);
		}, 500);
	}

	@Override
	protected int getResourceId() {
		return R.layout.activity_bp;
	}

	@OnClick(R.id.iv_back)
	public void OnClick(View view) {
		finish();
	}

	private void setBP(int d, int s) {
		tvBP.setText(s + "/" + d);
		// For s=120, the iv_diastolic image turns to -18 degrees. The iv_systolic image turns only
		// when d <= 85; for example, d=80 gives -18 degrees.
		rotationView(diastolic, -(s * 0.9f) + 90.0f);
		if (d <= 85) {
			rotationView(systolic, d * 0.9f - 90.0f);
		}
	}

	/**
	 * The pivot is the bottom centre, so the image swings around its base like a needle.
	 */
	private void rotationView(View view, float angle) {
		int pivotX = view.getWidth() / 2;
		int pivotY = view.getHeight();
		view.setPivotX(pivotX);
		view.setPivotY(pivotY);
		view.setRotation(angle);
	}
}
