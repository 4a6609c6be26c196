/*
 * Shows today's heart rate as an hourly chart over a fixed grid of axis labels, together with the
 * average reading. initView binds the fields, builds the labels and loads the current date.
 * loadRecord turns that date into a one-day millisecond window and starts a HeartRateTask, whose
 * results reach callback. callback computes the average and fills a 24-slot array, one value per
 * hour, for the WaveView. The right icon opens HRHistoryActivity for today, and the back button
 * removes this view from its container.
 */
package com.fenrenex.health.heartrate;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fenrenex.R;
import com.fenrenex.base.BaseView;
import com.fenrenex.home.WaveView;
import com.fenrenex.home.step.TaskCallback;
import com.fenrenex.model.HeartRateModel;
import com.fenrenex.utils.SPUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HRHistoryView extends BaseView {
    private final static String TAG = "HRHistoryView";

    TextView value;

    WaveView wave;

    LinearLayout ly;

    LinearLayout ll_time;

    TextView tvUnit;

    TextView tvDate;

    TextView avgHR;

    /**
     * Used to show the date and, through a format-then-parse round trip, to cut a date down to
     * local midnight.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

    /**
     * Set to today in initView and again in showCalendar, and never from loaded data.
     */
    int year, month, day;

    public HRHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView() {
        findViewById(R.id.toolbar).setBackgroundColor(getResources().getColor(R.color.gray_background));
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.hr_history);
        TextView unit = findViewById(R.id.tv_unit);
        unit.setVisibility(GONE);
        // value, wave, ly, ll_time, tvUnit, tvDate and avgHR stay null until this bind, so every
        // use of them must come after it.
        ButterKnife.bind(this, getRootView());
        value.setVisibility(View.VISIBLE);
        findViewById(R.id.tv_value_tip).setVisibility(View.VISIBLE);

        findViewById(R.id.iv_back).setOnClickListener(v -> onBack());
        ImageView right = findViewById(R.id.iv_right);
        right.setVisibility(View.VISIBLE);
        right.setImageResource(R.mipmap.history_red);
        right.setOnClickListener(v -> showCalendar());

        // disable slide front view
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Labels are added in reverse order, so "200" sits in the top row and the empty string in
        // the bottom one. Each row has weight 1, so the eight rows split the height evenly.
        String[] y_axis = new String[]{"", "50", "70", "90", "110", "130", "150", "200"};
        String[] x_axis = new String[]{"06:00", "12:00", "18:00", "24:00"};
        for (int i = 0; i < y_axis.length; i++) {
            TextView tv = new TextView(getContext());
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.card_width), 0);
            param.weight = 1;
            tv.setLayoutParams(param);
            tv.setText(y_axis[y_axis.length - i - 1]);
            tv.setTextColor(getResources().getColor(R.color.black));
            ly.addView(tv);
        }

        ll_time.removeAllViews();
        for (int i = 0; i < x_axis.length; i++) {
            TextView tv = new TextView(getContext());
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, getResources().getDimensionPixelSize(R.dimen.card_height));
            param.weight = 1;
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            tv.setLayoutParams(param);
            tv.setText(x_axis[i]);
            tv.setTextColor(getResources().getColor(R.color.black));
            ll_time.addView(tv);
        }
        // 200 matches the top y-axis label.
        wave.setUnit(200);

        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);

        loadRecord(new Date());
    }

    private void showCalendar() {
        // The date is reset to today here, so HRHistoryActivity always opens on the current day.
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);

        Intent intent = new Intent(getContext(), HRHistoryActivity.class);
        intent.putExtra("year", year);
        intent.putExtra("month", month);
        intent.putExtra("day", day);
        getContext().startActivity(intent);
    }

    private void onBack() {
        ((FrameLayout) homeFragment.getRootView().findViewById(R.id.fl_sub_view)).removeView(this);
    }

    private TaskCallback callback = new TaskCallback() {
        @Override
        public void finish(List data) {

            // A null or empty result shows 0 as the value and the average and clears the chart.
            if (data == null || data.isEmpty()) {
                avgHR.setText("0");
                wave.setData(null);
                value.setText("0");
                return;
            }
            // min starts at 300 so that the first reading replaces it. avg first holds the sum,
            // which is then divided with integer division: 70, 75 and 81 give 226 / 3 = 75.
            int avg = 0, max = 0, min = 300;
            for (int i = 0; i < data.size(); i++) {
                int rate = ((HeartRateModel) data.get(i)).getHeartRate();
                avg += rate;
                max = rate > max ? rate : max;
                min = rate < min ? rate : min;
            }

            avgHR.setText("" + (avg / data.size()));
            value.setText("" + avgHR.getText().toString());

            int[] span = new int[24];
            // Hours without a reading stay 0. The loop walks from the end, so a reading at a lower
            // index overwrites one from the same hour. For example, index 0 at 08:40 with 72 and
            // index 1 at 08:10 with 80 leave span[8] = 72.
            for (int i = data.size() - 1; i >= 0; i--) { // one value per hour of day
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(Long.parseLong(((HeartRateModel) data.get(i)).getReceive_time()));
                span[calendar.get(Calendar.HOUR_OF_DAY)] = ((HeartRateModel) data.get(i)).getHeartRate();
            }

            wave.setData(span);
        }
    };

    HeartRateTask task;

    private void loadRecord(Date date) {
        Log.d(TAG, "loadRecord");
        String dateText = dateFormat.format(date);
        tvDate.setText(dateText);
        Log.d(TAG, "date: " + dateText);

        String address = (String) SPUtils.get(getContext(), "data_address", "");

        try {
            Date time = dateFormat.parse(dateText);
            long start = time.getTime();
            // The window ends at start + 86,399,000 ms, which is 23:59:59 of that day.
            long end = start + 3600 * 24 * 1000 - 1000; // 留一秒误差
            // An AsyncTask can be executed only once, so every load builds a new HeartRateTask. A
            // task that is still running is cancelled with interruption before the new one starts.
            if (task == null) {
                task = new HeartRateTask(callback);
                task.execute("" + start, "" + end, address);
            } else {
                if (task.getStatus() == AsyncTask.Status.RUNNING) {
                    task.cancel(true);
                }
                task = new HeartRateTask(callback);
                task.execute("" + start, "" + end, address);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
