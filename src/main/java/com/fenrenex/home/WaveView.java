/*
 * Draws the data as rounded bars. Each of the first xunit values gets a slot of width / xunit,
 * with its bar in the middle half of the slot, and the bar's height is value / unit of the view's
 * height, capped at the view's top. Every setter redraws.
 */
package com.fenrenex.home;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.fenrenex.R;
import com.fenrenex.base.BaseCanvasView;

/**
 * Bar chart of the history views: xunit slots across, a value of unit reaches the full height.
 */
public class WaveView extends BaseCanvasView {

    private int unit = 100;
    private int xunit = 24;
    private int[] data;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUnit(int unit) {
        this.unit = unit;
        invalidate();
    }

    public void setXunit(int xunit) {
        this.xunit = xunit;
        invalidate();
    }

    /**
     * null clears the chart.
     */
    public void setData(int[] data) {
        this.data = data;
        invalidate();
    }

    public int[] getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws nothing without data or with a non-positive unit or xunit; the check also keeps
        // the divisions below from dividing by zero.
        if (data == null || xunit <= 0 || unit <= 0) return;
        // Shifts all bars horizontally by drawOffset from BaseCanvasView.
        canvas.translate(drawOffset, 0);
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.char_blue));
        paint.setStyle(Paint.Style.FILL);
        // Example: width 240 and xunit 24 give itemW 10, so bar 3 spans x 32.5 to 37.5; with
        // height 100 and unit 100, a value of 150 gives top -50, which is capped to 0.
        float itemW = getWidth() / (float) xunit;
        float scaleY = getHeight() / (float) unit;
        for (int i = 0; i < data.length && i < xunit; i++) {
            // Zero or negative values leave their slot empty, and values beyond xunit are never
            // drawn.
            if (data[i] <= 0) continue;
            float top = Math.max(0, getHeight() - data[i] * scaleY);
            canvas.drawRoundRect(new RectF(i * itemW + itemW / 4, top, i * itemW + itemW * 3 / 4, getHeight()), 5, 5, paint);
        }
    }
}
