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

/**
 * Draws a marker bitmap above a three-band bar (red, yellow, green) with optional band labels and
 * boundary numbers.
 */
public class ECGResultView extends RelativeLayout {

    Bitmap bitmap;
    private int value;
    /**
     * size is the number of steps across the width; the marker sits at value steps from the left.
     */
    private int size = 100;
    private float red_percent = 0.33f;
    private float yello_percent = 0.33f;
    private float green_precent = 0.33f;
    private String[] text = null;
    private int[] position = null;

    public ECGResultView(Context context) {
        super(context);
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
        // The bitmap is decoded on every draw; its height is also where the bar starts.
        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.angle);
        // Integer division: width 300 and size 100 give 3 px per step, and value 50 puts the
        // marker at x 150; a width below size gives 0, so the marker stays at the left edge.
        int item_size = (int) (getWidth() / size);
        canvas.drawBitmap(bitmap, value * item_size, 0, paint);

        // 1. 绘制默认情况下的分区色块
        int width = getWidth();
        float draw_w1 = width * red_percent;   // 左红
        float draw_w2 = width * yello_percent;   // 中黄
        float draw_w3 = width * green_precent;   // 右绿
        int text_size = (int) getResources().getDimensionPixelSize(R.dimen.ten);
        Paint paint1 = new Paint();
        paint1.setColor(getResources().getColor(R.color.ecg_red));
        paint1.setStyle(Paint.Style.FILL);
        int i = bitmap.getHeight();
        // The red and green bars are widened by text_size into the yellow band, so their rounded
        // inner corners are covered by the yellow rectangle drawn last.
        canvas.drawRoundRect(0, i, draw_w1 + text_size, i + text_size, text_size, text_size, paint1);    // 绘制左侧红色背景
        paint1.setColor(getResources().getColor(R.color.ecg_green));
        canvas.drawRoundRect(draw_w1 + draw_w2 - text_size, i, getWidth(), i + text_size, text_size, text_size, paint1);    // 绘制右侧绿色背景
        paint1.setColor(getResources().getColor(R.color.ecg_yellow));
        canvas.drawRect(draw_w1, i, draw_w1 + draw_w2, i + text_size, paint1);    // 绘制中间黄色背景

        if (text != null) {
            // 2. 绘制默认情况下的分区名称
            Paint paint2 = new Paint();
            paint2.setTextSize(text_size);
            paint2.setColor(getResources().getColor(R.color.black));
            // Labels start at each band's midpoint, so they are not centered; text must hold at
            // least three entries.
            canvas.drawText(text[0], draw_w1 / 2, i + text_size - 5, paint2);
            canvas.drawText(text[1], draw_w1 + draw_w2 / 2, i + text_size - 5, paint2);
            canvas.drawText(text[2], draw_w1 + draw_w2 + draw_w3 / 2, i + text_size - 5, paint2);
        }

        if (position != null) {
            // 3. 绘制默认情况下的边界数字
            Paint paint3 = new Paint();
            paint3.setTextSize(text_size);
            paint3.setColor(getResources().getColor(R.color.gray));
            for (int m = 0; m < position.length; ++m) {
                // Boundary values are read as a percent of the width: 40 on a 300 px view gives x
                // 120.
                float start_point = position[m] * getWidth() / 100.0f;
                // The last number is moved left by 70 px in total, so it is not clipped at the
                // right edge.
                if (m == position.length - 1) start_point -= 60;
                String str_position = "" + position[m];
                if (m == position.length - 1) {
                    canvas.drawText(str_position, start_point - 10, i + text_size + text_size, paint3);
                } else {
                    canvas.drawText(str_position, start_point, i + text_size + text_size, paint3);
                }
            }
        }
    }

    /**
     * size must not be zero, or the division in onDraw throws.
     */
    public void setValue(int value, int size) {
        this.value = value;
        this.size = size;
        invalidate();
    }

    /**
     * percent needs three fractions; the bands are not normalized, so fractions summing above 1
     * draw past the view.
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
