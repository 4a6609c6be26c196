/*
 * Shows the step history chart for one day, week or month. The radio group sets type and resets
 * selectedDate to now. loadData moves that date back to the period's first midnight and runs a
 * StepTask for the stored data address. showSteps then adds each row's step increment into the
 * chart column its time falls in. The swipe handlers and loadData share selectedDate and type, and
 * a new load cancels the previous task so a late result cannot draw over a newer period. initView
 * has to run before any swipe, because selectedDate is first set through the initial check of the
 * day button.
 */
package com.fenrenex.home.step;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenrenex.R;
import com.fenrenex.base.BaseHistoryFragment;
import com.fenrenex.home.HomeFragment;
import com.fenrenex.home.WaveView;
import com.fenrenex.model.StateModel;
import com.fenrenex.utils.SPUtils;

import java.util.Calendar;
import java.util.List;

/**
 * Step history over the Home tab: steps per hour of a day, per day of a week (Sunday first) or
 * per day of a month, with the total; swipes move between periods.
 */
public class StepHistoryFragment extends BaseHistoryFragment {
    private int type = 0;    // 0 day, 1 week, 2 month
    private Calendar selectedDate;
    private WaveView wave;
    private TextView tvDate, tvStep;
    /**
     * The query still running, kept so the next load can cancel it before starting another.
     */
    StepTask task;

    public StepHistoryFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView() {
        findViewById(R.id.toolbar).setBackgroundColor(getResources().getColor(R.color.gray_background));
        wave = findViewById(R.id.v_wave);
        tvDate = findViewById(R.id.tv_date);
        tvStep = findViewById(R.id.tv_step);
        findViewById(R.id.iv_back).setOnClickListener(v -> onBack());
        // Consumes every touch so taps do not fall through to the Home tab beneath.
        setOnTouchListener((View v, MotionEvent event) -> true);
        setTouchView(wave);
        RadioGroup rgDate = findViewById(R.id.rg_date);
        rgDate.setOnCheckedChangeListener((group, id) -> {
            // Any button other than week or month counts as day.
            type = id == R.id.rb_week ? 1 : id == R.id.rb_month ? 2 : 0;
            // Each change of range starts again from the current moment.
            selectedDate = Calendar.getInstance();
            loadData();
        });
        // Checking the day button fires the listener above, which sets selectedDate and runs the
        // first load.
        rgDate.check(R.id.rb_day);
    }

    @Override
    public void nextDay() {
        Calendar next = (Calendar) selectedDate.clone();
        // Moving forward stops at now: in day view on today, the next day is later than
        // Calendar.getInstance(), so compareTo is positive and nothing changes.
        next.add(type == 0 ? Calendar.DAY_OF_MONTH : type == 1 ? Calendar.WEEK_OF_YEAR : Calendar.MONTH, 1);
        if (next.compareTo(Calendar.getInstance()) <= 0) {
            selectedDate = next;
            loadData();
        }
    }

    @Override
    public void prevDay() {
        // Going back has no lower limit and changes selectedDate in place, while nextDay tests a
        // clone before it keeps it.
        selectedDate.add(type == 0 ? Calendar.DAY_OF_MONTH : type == 1 ? Calendar.WEEK_OF_YEAR : Calendar.MONTH, -1);
        loadData();
    }

    private void loadData() {
        Calendar start = (Calendar) selectedDate.clone();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        if (type == 1) {
            // Goes back to Sunday: DAY_OF_WEEK is 1 on Sunday, so a Wednesday (4) moves back 3
            // days.
            start.add(Calendar.DAY_OF_MONTH, 1 - start.get(Calendar.DAY_OF_WEEK));
        } else if (type == 2) {
            start.set(Calendar.DAY_OF_MONTH, 1);
        }
        tvDate.setText(updateDateText(start, type));
        final long startTime = start.getTimeInMillis();
        // Column count: 24 hours, 7 days, or the days in the start's month, for example 29 for a
        // leap-year February.
        final int count = type == 0 ? 24 : type == 1 ? 7 : start.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (task != null)
            task.cancel(true);
        task = new StepTask(new TaskCallback() {
            @Override
            public void finish(List list) {
                showSteps(list, startTime, count);
            }
        });
        // StepTask reads the first two arguments as Numbers and the third as the address string,
        // empty when none is stored.
        task.execute(startTime, type, SPUtils.get(getContext(), "data_address", ""));
    }

    private void showSteps(List<StateModel> models, long startTime, int count) {
        int[] data = new int[count];
        int total = 0, max = 0;
        if (models != null) {
            // Per-row steps since the previous row of the same day, so a day's rows add up to its
            // highest count.
            int[] steps = StepTask.increments(models);
            Calendar calendar = Calendar.getInstance();
            for (int i = 0; i < models.size(); i++) {
                calendar.setTimeInMillis(models.get(i).getRecvTime());
                // Week columns are whole days elapsed since Sunday midnight, found by dividing the
                // millisecond difference by a day.
                int index = type == 0 ? calendar.get(Calendar.HOUR_OF_DAY)
                        : type == 1 ? (int) ((models.get(i).getRecvTime() - startTime) / (24 * 3600 * 1000L))
                        : calendar.get(Calendar.DAY_OF_MONTH) - 1;
                // Clamped to the last column so an index past the period cannot run off the array.
                data[Math.min(index, count - 1)] += steps[i];
                total += steps[i];
            }
        }
        for (int value : data)
            max = Math.max(max, value);
        tvStep.setText(total + "");
        wave.setXunit(count);
        // The scale never goes below 1000, so a day of 300 steps is still drawn against 1000.
        wave.setUnit(Math.max(1000, max));
        wave.setData(data);
    }

    /**
     * Removes this view from the Home tab's sub-view container and then lets HomeFragment reset
     * its sub-view state.
     */
    private void onBack() {
        ((FrameLayout) homeFragment.getRootView().findViewById(R.id.fl_sub_view)).removeView(this);
        ((HomeFragment) homeFragment).resetSubView();
    }
}
