/*
 * Draws an ECG trace over a graph-paper grid and lets the view grow with the data inside a
 * HorizontalScrollView. addData accumulates scaled samples and rebuilds the whole path at one
 * pixel per sample, and onDraw paints the grid and then the path on top. setRealData picks the
 * vertical scale. setScrollView must be called before the data outgrows the view's width.
 */
package com.fenrenex.health.ecg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.fenrenex.R;

import java.util.ArrayList;
import java.util.List;

public class ECGChartView extends View {

    private List<Integer> data = new ArrayList<>();
    /**
     * Pixels per raw unit; setRealData switches it between 0.016 and 0.008.
     */
    float scale = 0.016f;
    Path path;
    Paint ecg_paint;

    public ECGChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        path = new Path();
        ecg_paint = new Paint();
        ecg_paint.setStyle(Paint.Style.STROKE);
        ecg_paint.setStrokeWidth(2);
        ecg_paint.setColor(getResources().getColor(R.color.ecg_draw));
    }

    HorizontalScrollView scrollView;

    public void setScrollView(HorizontalScrollView v) {
        scrollView = v;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int minlength = getResources().getDimensionPixelSize(R.dimen.ecg_grid_size);
        int w = width / minlength;
        int h = height / minlength;

        Paint smallGridPaint = new Paint();
        smallGridPaint.setColor(getResources().getColor(R.color.ecg_grid_small));
        smallGridPaint.setStrokeWidth(2);
        Paint bigGridPaint = new Paint();
        bigGridPaint.setColor(getResources().getColor(R.color.ecg_grid_big));
        bigGridPaint.setStrokeWidth(4);

        // Every third line is a 4 px major line and the rest are 2 px minor lines, counted from
        // the top-left corner, so with a 10 px grid size the major lines fall every 30 px.
        for (int i = 0; i <= w; i++) {
            if (i % 3 == 0) {
                canvas.drawLine(i * minlength, 0, i * minlength, height, bigGridPaint);
            } else
                canvas.drawLine(i * minlength, 0, i * minlength, height, smallGridPaint);
        }

        for (int i = 0; i <= h; i++) {
            if (i % 3 == 0) {
                canvas.drawLine(0, i * minlength, width, i * minlength, bigGridPaint);
            } else
                canvas.drawLine(0, i * minlength, width, i * minlength, smallGridPaint);
        }
        canvas.drawPath(path, ecg_paint);
    }

    /**
     * Samples are kept across calls, so each call converts only the new batch about a baseline at
     * half the height, then redraws the path from every stored point. Because it reads getHeight,
     * a call before layout sees height 0, where every non-zero value clamps to -1 or 1.
     */
    public void addData(List<Integer> d) {
        path.reset();
        int height = getHeight();
        int width = getWidth();
        int zeroy = height / 2;
        for (int i = 0; i < d.size(); i++) {
            // With height 400 and scale 0.016, the value 10000 gives y = 200 - 160 = 40.
            int y = (int) (d.get(i) * scale);
            y = zeroy - y;
            if (y < 0) {
                y = -1;
            } else if (y > height) {
                y = height + 1;
            }
            data.add(y);
        }

        if (data.size() > 0)
            path.moveTo(0, data.get(0));
        for (int i = 1; i < data.size(); i++) {
            path.lineTo(i, data.get(i));
        }
        // Once there are more points than pixels, the view widens to one pixel per point and
        // scrolls right by the point count minus the scroll view's width.
        if (data.size() > width) {
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) this.getLayoutParams();
            linearParams.width = data.size();
            this.setLayoutParams(linearParams);
            scrollView.smoothScrollBy(data.size() - scrollView.getWidth(), 0);

        }
        invalidate();
    }

    public void reset() {
        path.reset();
        data.clear();
        invalidate();
    }

    public void setRealData(boolean isRealTime) {
        // Non-realtime data is drawn at half the amplitude: 10000 rises 80 px instead of 160.
        scale = 0.008f;
        if (isRealTime) {
            scale = 0.016f;
        }
    }
}
