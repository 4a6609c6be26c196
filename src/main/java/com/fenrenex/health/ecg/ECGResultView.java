/*
 * Draws a horizontal gauge. A marker bitmap is placed along the width by value, and below it a bar
 * is split into red, yellow and green bands by three fractions. Optional labels appear inside the
 * bands and optional boundary numbers beneath them. setValue and setColor store their state and
 * call invalidate, and onDraw recomputes every position from the current width on each pass.
 */
package com.fenrenex.health.ecg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.fenrenex.R;

public class ECGResultView extends RelativeLayout {

    /**
     * Decoded again on every draw; its height sets the top of the colour bar.
     */
    Bitmap bitmap;
    private int value;
    /**
     * Number of equal steps across the width that value is measured in.
     */
    private int size = 100;
    private float red_percent = 0.33f;
    private float yello_percent = 0.33f;
    private float green_precent = 0.33f;
    private String[] text = null;
    private int[] position = null;

    public ECGResultView(Context context) {
        super(context);
        // A RelativeLayout is a ViewGroup, which skips onDraw by default, so each constructor
        // turns drawing back on.
        setWillNotDraw(false);
    }

    public ECGResultView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public ECGResultView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    public ECGResultView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setWillNotDraw(false);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paint = new Paint();
        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.angle);
        // Integer division: width 1080 with size 100 gives step 10, so value 37 puts the marker at
        // x 370. If size exceeds the width the step is 0 and the marker stays at x 0; size 0
        // throws ArithmeticException.
        int item_size = getWidth() / size;
        canvas.drawBitmap(bitmap, value * item_size, 0, paint);

        // 1. 绘制默认情况下的分区色块
        int width = getWidth();
        float red_width = width * red_percent;   // 左红
        float yellow_width = width * yello_percent;   // 中黄
        // green_width only positions the third label, because the green band is drawn out to the
        // full width.
        float green_width = width * green_precent;   // 右绿
        int text_size = getResources().getDimensionPixelSize(R.dimen.ten);
        Paint bandPaint = new Paint();
        bandPaint.setColor(getResources().getColor(R.color.ecg_red));
        bandPaint.setStyle(Paint.Style.FILL);
        int barTop = bitmap.getHeight();
        // The red band extends text_size past its boundary and the green band starts text_size
        // before its own. The yellow rectangle is drawn last over both overlaps, so only the outer
        // ends show rounded corners.
        canvas.drawRoundRect(0, barTop, red_width + text_size, barTop + text_size, text_size, text_size, bandPaint);    // 绘制左侧红色背景
        bandPaint.setColor(getResources().getColor(R.color.ecg_green));
        canvas.drawRoundRect(red_width + yellow_width - text_size, barTop, getWidth(), barTop + text_size, text_size, text_size, bandPaint);    // 绘制右侧绿色背景
        bandPaint.setColor(getResources().getColor(R.color.ecg_yellow));
        canvas.drawRect(red_width, barTop, red_width + yellow_width, barTop + text_size, bandPaint);    // 绘制中间黄色背景

        if (text != null) {
            // 2. 绘制默认情况下的分区名称
            Paint labelPaint = new Paint();
            labelPaint.setTextSize(text_size);
            labelPaint.setColor(getResources().getColor(R.color.black));
            // With the default left alignment, each label starts at the centre of its band; its
            // baseline sits 5 px above the bar's bottom. text needs at least three entries.
            canvas.drawText(text[0], red_width / 2, barTop + text_size - 5, labelPaint);
            canvas.drawText(text[1], red_width + yellow_width / 2, barTop + text_size - 5, labelPaint);
            canvas.drawText(text[2], red_width + yellow_width + green_width / 2, barTop + text_size - 5, labelPaint);
        }

        if (position != null) {
            // 3. 绘制默认情况下的边界数字
            Paint numberPaint = new Paint();
            numberPaint.setTextSize(text_size);
            numberPaint.setColor(getResources().getColor(R.color.gray));
            for (int m = 0; m < position.length; ++m) {
                // Positions are percentages of the width: width 1000 and position 60 give x 600.
                // The last number is moved a further 60 and then 10 px left, 70 in total, so it
                // stays inside the right edge.
                float start_point = position[m] * getWidth() / 100.0f;
                if (m == position.length - 1) start_point -= 60;
                String str_position = "" + position[m];
                if (m == position.length - 1) {
                    canvas.drawText(str_position, start_point - 10, barTop + text_size + text_size, numberPaint);
                } else {
                    canvas.drawText(str_position, start_point, barTop + text_size + text_size, numberPaint);
                }
            }
        }
    }

    /**
     * value is expected in 0..size so that the marker stays within the width.
     */
    public void setValue(int value, int size) {
        this.value = value;
        this.size = size;
        invalidate();
    }

    /**
     * percent must hold at least three fractions (red, yellow, green). text may be null or must
     * hold three labels, and position may be null or any length.
     */
    public void setColor(float percent[], String text[], int position[]) {
        red_percent = percent[0];
        yello_percent = percent[1];
        green_precent = percent[2];
        this.text = text;
        this.position = position;
        invalidate();
    }
}
