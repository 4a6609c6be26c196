/*
 * Draws an ECG trace as a red path inside a horizontally scrolling strip, either animated one
 * sample per handler tick or all at once. addData and setData both turn raw values into pixel y
 * coordinates around a baseline five sixths down a dp_480-high band. Both also widen the view's
 * LinearLayout params to two pixels per sample plus 100. addData then lets the runnable extend the
 * shared path and scroll scrollView step by step, while setData builds the whole path immediately.
 * The path, data list and dataindex are shared by the runnable, onDraw and both loaders.
 */
package com.fenrenex.health.ecg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.fenrenex.R;

import java.util.ArrayList;
import java.util.List;

public class ECGChart extends View {
    final static int paint_width = 3;
    protected Context context;
    HorizontalScrollView scrollView;

    int screen_width = 0;
    Path path = new Path();
    Paint paint = new Paint();
    int dataindex = 0;
    int zero_y = 0;
    int zero_x = 0;
    int delay = 0;
    int dp_480 = 0;
    final int scale_x = 2;
    private ArrayList<Integer> data = new ArrayList<Integer>();
    private int max = 0, min = 0;

    /**
     * Each tick adds one segment to the sample at dataindex, at x = dataindex * 2 + zero_x,
     * redraws, and scrolls once x (counted with a 100 px margin) passes screen_width. For example,
     * with screen_width 1080 and dataindex 600, x is 1300 and the strip scrolls to 220. It then
     * reschedules itself after delay ms while samples remain. Returning when dataindex equals the
     * size lets an empty tick end quietly; addData restarts the chain for later batches.
     */
    Runnable runnable = new Runnable() {//增加数据的定时器动作
        @Override
        public void run() {
            if (dataindex == data.size())
                return;
            path.lineTo(dataindex * scale_x + zero_x, data.get(dataindex));
            invalidate();
            int x = dataindex * scale_x + 100;
            if (x > screen_width) {
                scrollView.scrollTo(x - screen_width, 0);
            }
            dataindex++;
            if (dataindex < data.size()) {
                handler.postDelayed(runnable, delay);
            }
        }
    };

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that created
     * the view.
     */
    Handler handler = new Handler();

    public ECGChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setWillNotDraw(false);
        int one = context.getResources().getDimensionPixelSize(R.dimen.one);
        // zero_x is a left margin of 20 units of the one dimen before the first sample and the
        // first grid column.
        zero_x = one * 20;
        dp_480 = context.getResources().getDimensionPixelSize(R.dimen.dp_480);

        // If dp_480 resolves to 480 px, zero_y is 400, leaving 400 px above the baseline for
        // positive values and 80 below it.
        zero_y = dp_480 - dp_480 / 6; //基线放在高度的5/6处
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(one * 2);
        paint.setColor(Color.parseColor("#ff0000"));

        max_h = dp_480 / 6 * 5;
        min_h = -dp_480 / 6;
    }

    int max_h, min_h;

    /**
     * Clears samples, extremes and the path so the next addData starts at index 0 and moves the
     * pen back to the baseline; a runnable already posted to handler is not removed here.
     */
    public void reset() {
        path = new Path();
        dataindex = 0;
        max = 0;
        min = 0;
        data.clear();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn, not even the grid, until at least two samples are loaded.
        if (this.data == null || this.data.size() < 2)
            return;
        canvas.drawPath(path, paint);

        // The grid step is one 24th of dp_480, so the 25 horizontal lines run from 0 to dp_480
        // inclusive, every 20 px when dp_480 is 480. The grid is drawn after the path and so lies
        // over it.
        int grid_small_width = dp_480 / 24;
        Paint gridPaint = new Paint();


        int width = getWidth();
        gridPaint.setColor(context.getColor(R.color.color_red));
        for (int i = 0; i < 25; i++) {
            canvas.drawLine(0, grid_small_width * i, width, grid_small_width * i, gridPaint);
        }

        // Vertical lines start at zero_x so the columns line up with the sample x positions; there
        // are width / step of them, for example 1300 / 20 = 65.
        for (int i = 0; i < width / grid_small_width; i++) {
            canvas.drawLine(zero_x + grid_small_width * i, 0, zero_x + grid_small_width * i, dp_480, gridPaint);
        }
    }

    /**
     * Appends a batch: values are first copied into a local list while the running max and min are
     * updated, then each is scaled, measured up from zero_y, clamped and added to this.data.
     */
    public void addData(List<Integer> x) {// 初始化需要生成的数据
        Log.e("addData", "data size:" + data.size() + " index: " + dataindex);
        if (x == null)
            return;
        if (x.size() < 2)
            return;

        try {
            delay = 0;
            // Reads the same dimen as the field it shadows, so both hold the same value.
            int dp_480 = context.getResources().getDimensionPixelSize(R.dimen.dp_480);
            ArrayList<Integer> data = new ArrayList<>();
            for (int i = 0; i < x.size(); i++) {
                int y = 0;
                try {
                    y = x.get(i);
                    if (y > max)
                        max = y;
                    if (y < min)
                        min = y;
                    data.add(y);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            for (int i = 0; i < data.size(); i++)//限幅
            {
                float scale = 0.016f;
                // With zero_y 400 and dp_480 480: 10000 becomes 160 and y is 240; 30000 gives -80,
                // pinned to -3 just above the top; -10000 gives 560, pinned to 483 just below the
                // bottom.
                int y = (int) (data.get(i) * scale);
                y = zero_y - y;
                if (y < 0) {
                    y = -3;
                } else if (y > dp_480) {
                    y = dp_480 + 3;

                }
                this.data.add(y);
            }

            // The width covers every sample at 2 px plus the same 100 px margin the runnable
            // scrolls by. The cast needs LinearLayout params; if it fails, the outer catch logs
            // it, the samples already added stay in data and no tick is posted.
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) this.getLayoutParams();
            linearParams.width = this.data.size() * scale_x + 100;
            this.setLayoutParams(linearParams);
            // Starts the path at the baseline on the first batch. Later batches only restart the
            // runnable once it has stopped, having drawn every sample before this batch.
            if (dataindex == 0) {
                path.moveTo(zero_x, zero_y);
                handler.postDelayed(runnable, 0);
            } else if (dataindex >= this.data.size() - data.size()) {

                handler.postDelayed(runnable, 0);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Replaces all samples and draws the full trace at once without animation, using the same
     * scaling and clamping as addData.
     */
    public void setData(ArrayList<Integer> x) {// 初始化需要生成的数据
        if (x == null)
            return;
        if (x.size() < 2)
            return;
        reset();
        max = 0;
        min = 0;
        delay = 1;
        data.clear();
        ArrayList<Integer> temp_data = new ArrayList<>();
        for (int i = 0; i < x.size(); i++) {
            int y = x.get(i);
            if (y > max)
                max = y;
            if (y < min)
                min = y;
            temp_data.add(y);
        }
        for (int i = 0; i < temp_data.size(); i++) {
            float scale = 0.016f;
            int y = (int) (temp_data.get(i) * scale);
            y = zero_y - y;//指定偏移量
            if (y < 0) {
                y = -3;
            } else if (y > dp_480) {
                y = dp_480 + 3;
            }
            this.data.add(y);
        }

        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) this.getLayoutParams();
        linearParams.width = this.data.size() * scale_x + 100;
        this.setLayoutParams(linearParams);
        dataindex = 0;
        path.moveTo(zero_x, zero_y);
        // Cancels any pending tick so an animation started by addData cannot add more segments
        // onto this freshly built path.
        handler.removeCallbacks(runnable);
        for (int i = 0; i < data.size(); i++) {
            path.lineTo(i * scale_x + zero_x, data.get(i));
        }
        invalidate();
    }

}
