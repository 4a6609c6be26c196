/*
 * A text row that keeps a checked flag and draws a selected or unselected icon at its right edge,
 * centered vertically and inset by the horizontal margin. setChecked stores the flag and
 * invalidates, so onDraw repaints with the matching bitmap.
 */
package com.fenrenex.alarm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.TextView;

import com.fenrenex.R;

public class AlertTextView extends TextView implements Checkable {

	private boolean check;

	public AlertTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		check = false;
		// Keeps onDraw running for this view so the icon gets painted.
		setWillNotDraw(false);
	}

	@Override
	public void setChecked(boolean checked) {
		this.check = checked;
		invalidate();
	}

	@Override
	public boolean isChecked() {
		return this.check;
	}

	@Override
	public void toggle() {

	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int padding = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
		Bitmap bitmap = check ? BitmapFactory.decodeResource(getResources(), R.mipmap.selected_icon)
				: BitmapFactory.decodeResource(getResources(), R.mipmap.unselected_icon);
		// Centers the icon vertically. A 100 px row with a 40 px icon gives y = 30.
		float y = (getHeight() - bitmap.getHeight())/2.0f;
		// Places the icon's right edge padding pixels in from the view's right edge.
		float x = getWidth() - bitmap.getWidth() - padding;
		canvas.drawBitmap(bitmap, x, y, null);
	}
}
