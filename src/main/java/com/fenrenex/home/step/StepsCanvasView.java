/*
 * Draws a vertical scale of eleven tick marks, labelled from 0 up to the goal, and forwards the
 * goal and step count to the child wave R.id.sw_wave. init creates the paints that onDraw uses, so
 * it has to be called before the first draw.
 */
package com.fenrenex.home.step;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.fenrenex.R;

public class StepsCanvasView extends RelativeLayout {
    int steps;
    Paint smallPaint, bigPaint, textblackPaint, wavePaint;

    float textsize;

    private int max_step = 1000;

    public StepsCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A RelativeLayout skips its own onDraw unless this flag is cleared.
        setWillNotDraw(false);
    }

    public void init() {
        smallPaint = new Paint();
        smallPaint.setStrokeWidth(2.5f);
        smallPaint.setColor(getResources().getColor(R.color.black));
        bigPaint = new Paint();
        bigPaint.setStrokeWidth(6.0f);
        bigPaint.setColor(getResources().getColor(R.color.black));


        textblackPaint = new Paint();
        textsize = getResources().getDimensionPixelSize(R.dimen.dial_text);
        textblackPaint.setTextSize(textsize);

        wavePaint = new Paint();
        //绘制颜色
        wavePaint.setColor(getResources().getColor(R.color.text_blue2));
        //设置画笔为填充样式
        wavePaint.setStyle(Paint.Style.FILL);
        wavePaint.setStrokeWidth(10);
        wavePaint.setStrokeJoin(Paint.Join.ROUND);
        wavePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getResources().getDimensionPixelSize(R.dimen.dial_width);
        int height = getHeight();
        // Height splits into 11 bands; tick i sits at the centre of band i, counted from the
        // bottom.
        int stepHeight = height / 11;
        int small_width = getResources().getDimensionPixelSize(R.dimen.smal_dial);
        int big_width = getResources().getDimensionPixelSize(R.dimen.big_dial);

        // With goal 1000, step_dist is 100, so the even ticks read 0, 200, 400, 600, 800.
        int step_dist = (int) (max_step / 10f);
        for (int i = 0; i <= 10; i++) {
            float scr = height - (stepHeight * i) - stepHeight / 2;
            // The top tick shows the exact goal instead of 10 * step_dist, which can differ after
            // int truncation (goal 1005 gives 100 * 10 = 1000).
            if (i == 10) {
                canvas.drawLine(0, scr, big_width, scr, bigPaint);
                canvas.drawText(max_step + "", big_width + 10, scr + textsize / 2, textblackPaint);
            } else if (i % 2 == 0) {
                canvas.drawLine(0, scr, big_width, scr, bigPaint);
                canvas.drawText("" + i * step_dist, big_width + 10, scr + textsize / 2, textblackPaint);
            } else {
                canvas.drawLine(0, scr, small_width, scr, smallPaint);
            }
        }
    }

    public void setTargetSteps(int steps) {
        StepWave stepWave = findViewById(R.id.sw_wave);
        stepWave.setGoal(steps);
        // This view is not invalidated here, so the new labels appear on the next redraw.
        this.max_step = steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
        StepWave stepWave = findViewById(R.id.sw_wave);
        stepWave.setSteps(steps);
        invalidate();
    }
}
