/*
 * Draws three dashed white reference lines labelled 40, 80 and 120 on a vertical scale where the
 * view's height stands for 0 to 180, with 0 at the bottom. The paints are built on the first draw.
 */
package com.fenrenex.health.heartrate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

public class HeartView extends View {
	Paint dashPaint;
	Paint textPaint;
	final float TEXT_SIZE = 30.0f;

	public HeartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Dashes are 3 dp on and 3 dp off, converted to pixels with the display metrics; the stroke is
	 * 1 px wide. Text is right-aligned, so each label ends at x = 90, where its line starts.
	 */
	public void initPaint() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, dm);
		float DASH_SIZE = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0f, dm);
		float DASH_GAP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0f, dm);
		dashPaint = new Paint();
		dashPaint.setColor(Color.WHITE);
		dashPaint.setStyle(Paint.Style.STROKE);
		dashPaint.setAntiAlias(true);
		dashPaint.setStrokeWidth(1.0f);
		dashPaint.setPathEffect(new DashPathEffect(new float[]{DASH_SIZE, DASH_GAP}, 0.0f));

		textPaint = new TextPaint();
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(TEXT_SIZE);
		textPaint.setTextAlign(Paint.Align.RIGHT);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (dashPaint == null){
			initPaint();
		}
		float height = getHeight();
		// k is pixels per unit: a height of 360 gives k = 2, which puts 40 at y = 280, 80 at y =
		// 200 and 120 at y = 120.
		float k = height / 180.0f;

		float top40 = height - k * 40.0f;
		Path path40 = new Path();
		path40.moveTo(90.0f, top40);
		path40.lineTo(getWidth(), top40);
		// The label's baseline sits 10 px below its line.
		canvas.drawText("40", 90.0f, top40 + 10.0f, textPaint);

		float top80 = height - k * 80.0f;
		Path path80 = new Path();
		path80.moveTo(90.0f, top80);
		path80.lineTo(getWidth(), top80);
		canvas.drawText("80", 90.0f, top80 + 10.0f, textPaint);

		float top120 = height - k * 120.0f;
		Path path120 = new Path();
		path120.moveTo(90.0f, top120);
		path120.lineTo(getWidth(), top120);
		canvas.drawText("120", 90.0f, top120 + 10.0f, textPaint);
		// The lines are drawn after all three labels.
		canvas.drawPath(path40, dashPaint);
		canvas.drawPath(path80, dashPaint);
		canvas.drawPath(path120, dashPaint);
	}
}
