/*
 * Draws sleep data in one of three modes, chosen by whichever setter ran last. The modes are a
 * daily timeline of coloured state segments, or a bar chart of per-day minute totals for a week or
 * a month. setData stores a list of state records and selects day mode. setMinutes stores an array
 * and selects week mode for exactly 7 values, month mode otherwise. Both setters invalidate, so
 * onDraw shifts the canvas by the inherited drawOffset and calls the drawer matching type_day.
 */
package com.fenrenex.home.sleep;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.fenrenex.R;
import com.fenrenex.base.BaseCanvasView;
import com.fenrenex.model.StateModel;

import java.util.List;

public class SleepView extends BaseCanvasView {
    private static final String TAG = SleepView.class.getSimpleName();

    /**
     * Day-mode input: time-ordered state records whose receive times bound each segment.
     */
    private List<StateModel> datas;
    /**
     * Week or month input: one minute total per day, drawn as one bar each.
     */
    private int[] minutes;
    private int type_day = 0;    // 0 - day  1 - week  2 - month

    public SleepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.translate(drawOffset, 0);    // translate to draw
        switch (type_day) {
            case 0:
                drawDay(canvas);
                break;
            case 1:
                drawWeek(canvas);
                break;
            case 2:
                drawMonth(canvas);
                break;
        }
    }

    /**
     * 绘制每日睡眠数据
     */
    private void drawDay(Canvas canvas) {

        if (datas == null || datas.isEmpty()) return;

        Paint deepPaint = new Paint();
        deepPaint.setColor(getResources().getColor(R.color.char_blue));
        deepPaint.setStyle(Paint.Style.FILL);
        Paint lightPaint = new Paint();
        lightPaint.setColor(getResources().getColor(R.color.char_light));
        lightPaint.setStyle(Paint.Style.FILL);
        Paint awakePaint = new Paint();
        awakePaint.setColor(getResources().getColor(R.color.char_awake));
        awakePaint.setStyle(Paint.Style.FILL);

        // 画布缩放系数
        float scaleX = getWidth() / 720.0f;
        // Bars start 20% down and reach the bottom, so every state has the same height.
        float barTop = getHeight() * 0.2f;

        // 绘制睡眠图形
        int left = 0;
        // Each segment takes its state from the earlier record and its length from the gap to the
        // next record, so the final record only closes the previous segment.
        for (int i = 1; i < datas.size(); i++) {
            StateModel preModel = datas.get(i - 1);
            StateModel nextModel = datas.get(i);
            // The cast applies to the millisecond difference and the division then truncates, so a
            // 90 000 ms gap gives 1 minute.
            int minute = (int) (nextModel.getRecvTime() - preModel.getRecvTime()) / (60 * 1000);
            switch (preModel.getState()) {
                case SleepRecord.SLEEP_DEEP:
                    canvas.drawRoundRect(new RectF(left, barTop, left + minute * scaleX, getHeight()), 10, 10, deepPaint);
                    canvas.drawRect(left, getHeight(), left + minute * scaleX, getHeight() - 10, deepPaint);
                    break;
                case SleepRecord.SLEEP_RESTLESS:
                    canvas.drawRoundRect(new RectF(left, barTop, left + minute * scaleX, getHeight()), 10, 10, lightPaint);
                    canvas.drawRect(left, getHeight(), left + minute * scaleX, getHeight() - 10, lightPaint);
                    break;
                case SleepRecord.SLEEP_AWAKE:
                    canvas.drawRoundRect(new RectF(left, barTop, left + minute * scaleX, getHeight()), 10, 10, awakePaint);
                    canvas.drawRect(left, getHeight(), left + minute * scaleX, getHeight() - 10, awakePaint);
                    break;
                // Unknown states draw nothing, but their duration still advances left, leaving a
                // gap.
                default:
                    break;
            }
            // left is an int, so the compound assignment truncates each step. With scaleX 1.5 and
            // a 3-minute segment, left grows by 4, not 4.5.
            left += (minute * scaleX);
        }
    }

    /**
     * 绘制每周睡眠数据
     */
    private void drawWeek(Canvas canvas) {

        if (minutes == null || minutes.length < 7) return;

        int width = getWidth();
        // 600 minutes (ten hours) fill the full height. At height 300, scaleY is 0.5, so 480
        // minutes makes a 240 px bar.
        float scaleY = getHeight() / 600.f;

        // draw
        Paint lightPaint = new Paint();
        lightPaint.setColor(getResources().getColor(R.color.char_blue));
        lightPaint.setStyle(Paint.Style.FILL);

        float itemW = width / (float) (minutes.length);
        // Each bar spans the middle half of its slot, from offset to 3 × offset. With width 700,
        // itemW is 100 and bar 0 runs from x 25 to 75.
        float offset = itemW / 4;
        for (int i = 0; i < minutes.length; i++) {
            // A zero value yields a zero-height rectangle, so that day shows no bar.
            canvas.drawRoundRect(new RectF(i * itemW + offset, getHeight() - minutes[i] * scaleY, i * itemW + offset * 3, getHeight()), 10, 10, lightPaint);
            if (minutes[i] != 0) {
                // Fills the bottom 10 px with square corners, so only the top of the bar looks
                // rounded.
                canvas.drawRect(i * itemW + offset, getHeight() - 10, i * itemW + offset * 3, getHeight(), lightPaint);
            }
        }
    }

    /**
     * 绘制每月睡眠数据
     */
    private void drawMonth(Canvas canvas) {
        if (minutes == null || minutes.length < 7) return;

        int width = getWidth();
        // Same ten-hour scale as the week chart. Month bars use radius 5 and a 5 px base strip
        // because the slots are narrower, for example 10 px each for 30 values on width 300.
        float scaleY = getHeight() / (10.f * 60);

        // draw
        Paint bluePaint = new Paint();
        bluePaint.setColor(getResources().getColor(R.color.char_blue));
        bluePaint.setStyle(Paint.Style.FILL);

        float itemW = width / (float) (minutes.length);
        float offset = itemW / 4;
        for (int i = 0; i < minutes.length; i++) {
            canvas.drawRoundRect(new RectF(i * itemW + offset, getHeight() - minutes[i] * scaleY, i * itemW + offset * 3, getHeight()), 5, 5, bluePaint);
            if (minutes[i] != 0) {
                canvas.drawRect(i * itemW + offset, getHeight() - 5, i * itemW + offset * 3, getHeight(), bluePaint);
            }
        }
    }

    /**
     * 设置每日睡眠数据
     */
    public void setData(List<StateModel> datas) {
        this.datas = datas;
        type_day = 0;
        invalidate();
    }

    /**
     * 设置每周，每月数据
     */
    public void setMinutes(int[] minutes) {
        this.minutes = minutes;
        // Any length other than 7 selects month mode. Lengths below 7 still select it, but
        // drawMonth then returns without drawing.
        if (this.minutes.length == 7) {
            type_day = 1;
        } else {
            type_day = 2;
        }
        invalidate();
    }
}
