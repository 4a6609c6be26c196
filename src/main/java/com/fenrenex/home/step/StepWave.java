/*
 * Draws a filled wave whose level rises with a step count against a goal, and slides it sideways
 * in a loop. onMeasure creates the paint and restarts an animator whose value onDraw uses as the
 * canvas offset. setSteps builds the path from the laid-out size, so it needs a prior layout.
 * Detach cancels the animator and attach starts it again.
 */
package com.fenrenex.home.step;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.fenrenex.R;

/**
 * Filled wave showing step progress; the wave surface sits higher as steps approach the goal, and
 * the wave scrolls sideways for as long as the view is in a window.
 */
public class StepWave extends View {

    //画笔
    private Paint wavePaint;
    //路径
    private Path wavePath;
    //波的宽度
    private float mWaveWidth;
    //波的高度
    private float mWaveHeight;
    //波的X轴位移距离
    private float xOffset;
    ValueAnimator animator;
    /**
     * Step count that fills the full height; setGoal overwrites it.
     */
    private float max_step = 8000;

    public StepWave(Context context) {
        super(context);
    }

    public StepWave(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StepWave(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each measure pass rebuilds the paint and replaces the running animator, since the scroll
        // distance depends on the width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWaveWidth = getMeasuredWidth();
        init();
        changeWavePathAnimator();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path spans -w to w, so any shift of up to one width still covers the view; nothing
        // draws before setSteps builds a path.
        super.onDraw(canvas);
        //波移动
        canvas.translate(xOffset, 0);
        //绘制路径
        if (wavePath != null)
            canvas.drawPath(wavePath, wavePaint);
    }

    public void setSteps(int steps) {
        Paint wavePaint = new Paint();
        //绘制颜色
        wavePaint.setColor(getResources().getColor(R.color.text_blue2));
        //设置画笔为填充样式
        wavePaint.setStyle(Paint.Style.FILL);
        wavePaint.setStrokeWidth(10);
        wavePaint.setStrokeJoin(Paint.Join.ROUND);
        wavePaint.setStrokeCap(Paint.Cap.ROUND);
        this.wavePaint = wavePaint;
        float h = getHeight();
        float w = getWidth();
        // Level falls linearly with steps: with height 340 and goal 8000, 4000 steps give 340 -
        // 340/8000*4000 = 170.
        float waveY = h - h / max_step * steps;
        // Counts of 1000 or fewer lift the surface a further 50 px.
        if (steps <= 1000) waveY -= 50;
        int heightFix = getHeight() / 17;
        // Integer math: height 340 gives heightFix 20 and minHeight 340 - 320 - 10 = 10, the
        // highest waveY allowed.
        float minHeight = getHeight() - heightFix * 16 - (heightFix / 2);
        if (waveY < minHeight) waveY = minHeight;

        wavePath = new Path();
        wavePath.moveTo(-w, getHeight());

        wavePath.lineTo(-w, waveY);

        // Half-width quadratic segments with control points alternately 50 px above and below
        // waveY form two identical periods, so shifting by w looks seamless.
        wavePath.quadTo(
                -3 * w / 4, waveY - 50,
                -w / 2, waveY);

        wavePath.quadTo(
                -w / 4, waveY + 50,
                0, waveY);

        wavePath.quadTo(
                w / 4, waveY - 50,
                w / 2, waveY);

        wavePath.quadTo(
                3 * w / 4, waveY + 50,
                w, waveY);

        wavePath.lineTo(w, getHeight());
        wavePath.lineTo(-w, getHeight());
    }

    private void init() {
        wavePaint = new Paint();
        wavePaint.setAntiAlias(true);
        //绘制颜色
        wavePaint.setColor(getResources().getColor(R.color.text_blue2));
        //设置画笔为填充样式
        wavePaint.setStyle(Paint.Style.FILL);
    }

    /**
     * 属性动画控制绘制波形路径
     */
    private void changeWavePathAnimator() {
        // Cancelling first keeps repeated measure passes from leaving several animators updating
        // xOffset.
        if (animator != null) {
            animator.cancel();
        }
        animator = new ValueAnimator();
        // Linear 0..width sweep every 2 s, repeating forever.
        animator.setFloatValues(0, mWaveWidth);
        animator.setDuration(2 * 1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                xOffset = (int) value;
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts again the wave that onDetachedFromWindow stopped.
        if (animator != null) animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) animator.cancel();
    }

    /**
     * Changes only the goal; the path keeps its old level until setSteps runs again.
     */
    protected void setGoal(int goal_steps) {
        this.max_step = goal_steps;
        invalidate();
    }
}
