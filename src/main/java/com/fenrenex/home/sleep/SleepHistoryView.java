/*
 * Shows a sleep history screen in three modes (day, week and month), switched by a radio group and
 * moved by next/previous calls or a calendar dialog. One mutable Calendar, selectedDate, anchors
 * the shown period, and type holds the mode. Each move changes the anchor and then calls
 * onLoadDay, onLoadWeek or onLoadMonth, which set type, rebuild the bottom axis labels and fill
 * the summary text views. Day mode passes SleepRecord's state list to the SleepView chart. Week
 * and month modes query the shared SleepRecord once per day and pass per-day minutes instead.
 * initView must run first, because it binds the views and creates selectedDate and record, which
 * every later call uses.
 */
package com.fenrenex.home.sleep;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CalendarView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrenex.R;
import com.fenrenex.activity.MainActivity;
import com.fenrenex.base.BaseHistoryFragment;
import com.fenrenex.home.HomeFragment;
import com.fenrenex.model.StateModel;
import com.fenrenex.utils.SPUtils;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SleepHistoryView extends BaseHistoryFragment {
    /**
     * Anchor of the shown period: the day itself in day mode, that week's Sunday in week mode, and
     * any day of the month in month mode, because onLoadMonth moves its own copy to the 1st.
     */
    private Calendar selectedDate;
    /**
     * Read once in initView and used only by the day-mode loadRecord; week and month loads read
     * the stored address again on each call.
     */
    private String address;
    private int type = 0;  //type 为0时表示日视图, type为1时表示周视图, type为2时表示月视图
    /**
     * Shared by every load; each loadRecord call resets and overwrites its deep, light and awake
     * totals, so its getters only describe the last day queried.
     */
    private SleepRecord record;
    private TextView tvDate, tvDeep, tvLight, tvWakeup, tvSleepTime;
    private LinearLayout llButtom;
    private RelativeLayout rlLeftUnit;
    private SleepView analyzeView;

    public SleepHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView() {
        // Lookups by id only work after the layout is inflated, so initView must run before any
        // load or navigation.
        findViewById(R.id.toolbar).setBackgroundColor(getResources().getColor(R.color.gray_background));
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.sleep_history);
        tvDeep = findViewById(R.id.tv_deep);
        tvLight = findViewById(R.id.tv_light);
        tvWakeup = findViewById(R.id.tv_awake);
        tvDate = findViewById(R.id.tv_date);
        llButtom = findViewById(R.id.ll_bottom);
        rlLeftUnit = findViewById(R.id.rl_left_unit);
        tvSleepTime = findViewById(R.id.tv_sleep_minutes);
        analyzeView = findViewById(R.id.sv_view);
        findViewById(R.id.iv_back).setOnClickListener(v -> onBack());
        RadioGroup radioGroup = findViewById(R.id.rg_date);
        // The listener is attached before the first check call. With type still 0, the rb_day
        // branch of onCheckid skips its reload, so nothing reads selectedDate before it is created
        // below.
        radioGroup.setOnCheckedChangeListener((group, i) -> onCheckid(i));
        radioGroup.check(R.id.rb_day);
        ImageView imageView = findViewById(R.id.iv_right);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.mipmap.history_icon);
        // The picker depends on the mode: a plain day pick, a pick that snaps to Sunday, or a pick
        // whose month alone matters.
        imageView.setOnClickListener(v -> {
            if (type == 0) {   //日视图
                showCalendar();
            } else if (type == 1) { //周视图
                showWeekCalendar();
            } else if (type == 2) {
                showMonthCalendar();
            }
        });
        // Returning true consumes every touch that reaches this view, so taps on empty areas are
        // not handled by views stacked behind it.
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        // The anchor starts at the current moment, and day mode shows it at once through the
        // loadRecord call below.
        selectedDate = Calendar.getInstance();
        address = (String) SPUtils.get(getContext(),
                "data_address", "");
        record = new SleepRecord();
        setTouchView(analyzeView);
        loadRecord(selectedDate);
    }

    //test code
    private void testSleep(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        try {
            InputStream is = getContext().getAssets().open("testsleep.txt");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            String str = new String(buffer);
            str = str.replace("{", "");
            str = str.replace("}", "");
            str = str.replace(",", "");
            str = str.replace("\t", " ");
            String[] lines = str.split("\n");
            List<StateModel> stateModels = new ArrayList<>();
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i];
                String[] values = line.split(" ");
                Date date = null;
                int state = 100;
                int steps = -1;
                int mins = -1;
                for (int j = 0; j < values.length; j++) {
                    if (values[j].length() < 1)
                        continue;
                    if (date == null) {
                        date = sdf.parse(values[j] + " " + values[j + 1]);
                        j++;
                        continue;
                    }
                    if (state == 100) {
                        state = Integer.parseInt(values[j]);
                    } else if (steps == -1) {
                        steps = Integer.parseInt(values[j]);
                    } else if (mins == -1)
                        mins = Integer.parseInt(values[j]);
                }
                StateModel stateModel = new StateModel();
                stateModel.setBaseTime(date.getTime());
                stateModel.setRecvTime(date.getTime());
                stateModel.setState(state);
                stateModel.setSteps(steps);
                stateModel.setMins(mins);
                stateModel.setAddress((String) SPUtils.get(getContext(), "data_address", ""));
                stateModel.setIsSync(1);
                stateModel.setIsCurrent(i == 0 ? 0 : 1);
                stateModels.add(stateModel);
                stateModel.save();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void nextDay() {
        // Taken before the anchor moves, so the clamp check below compares the moved anchor
        // against the current time.
        Calendar calendar = Calendar.getInstance();
        if (type == 0) {   //如果是天视图, 点击下一天
            selectedDate.add(Calendar.DAY_OF_MONTH, 1);
        } else if (type == 1) {   //周视图点击下一周
            selectedDate.add(Calendar.DAY_OF_MONTH, 7);
        } else {
            selectedDate.add(Calendar.MONTH, 1);
        }
        // compareTo returns -1 when now is earlier than the moved date. In that case the anchor is
        // clamped to now (in week view to this week's Sunday) without reloading, and the screen
        // keeps showing the earlier period. For example, the day view on today stays on today.
        if (calendar.compareTo(selectedDate) == -1) {
            selectedDate = calendar;
            if (type == 1) selectedDate.add(Calendar.DAY_OF_MONTH, 1 - selectedDate.get(Calendar.DAY_OF_WEEK));
        } else if (type == 0) {
            onLoadDay();
        } else if (type == 1) {
            onLoadWeek(selectedDate);
        } else {
            onLoadMonth(selectedDate);
        }
    }

    @Override
    public void prevDay() {
        // Going back has no lower limit, so each branch moves the anchor and reloads without
        // checking.
        if (type == 0) {   //如果是天视图, 点击前一天
            selectedDate.add(Calendar.DAY_OF_MONTH, -1);
            onLoadDay();
        } else if (type == 1) {   //周视图点击上一周
            selectedDate.add(Calendar.DAY_OF_MONTH, -7);
            onLoadWeek(selectedDate);
        } else {
            selectedDate.add(Calendar.MONTH, -1);
            onLoadMonth(selectedDate);
        }
    }

    /**
     * Switching mode always resets the anchor to today. Choosing the mode that is already active
     * does nothing, so the period the user moved to is kept.
     */
    private void onCheckid(int i) {
        switch (i) {
            case R.id.rb_day:
                if (type != 0) {  //如果已经是日视图, 就不用进行刷新
                    selectedDate = Calendar.getInstance();
                    onLoadDay();
                }
                break;
            case R.id.rb_month:
                if (type != 2) {
                    selectedDate = Calendar.getInstance();
                    onLoadMonth(selectedDate);
                }
                break;
            case R.id.rb_week:
                if (type != 1) {
                    selectedDate = Calendar.getInstance();
                    // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. For a Wednesday (4)
                    // the anchor moves by -3 days to Sunday, matching the Sunday-first labels in
                    // onLoadWeek.
                    int dayOfWeek = selectedDate.get(Calendar.DAY_OF_WEEK);  //获取本周的星期几
                    if (dayOfWeek != 1) {   //如果dayOfWeek等于1, 即星期日, 则无需移动日期
                        selectedDate.add(Calendar.DAY_OF_MONTH, -dayOfWeek + 1);
                    }
                    onLoadWeek(selectedDate);
                }
                break;
        }
    }

    private void onLoadDay() {
        // type must be set before loadRecord, because loadRecord passes it to updateDateText to
        // pick the date label format.
        type = 0;
        llButtom.removeAllViews();
        rlLeftUnit.setVisibility(View.GONE);
        // Seven labels two hours apart span 21:00 to 09:00. This is the same window SleepRecord
        // queries: 3 hours before midnight (NEGATIVE_SLEEP_TIME) to 9 hours after
        // (POSITIVE_SLEEP_TIME).
        String[] timeString = {"21:00", "23:00", "01:00", "03:00", "05:00", "07:00", "09:00"};
        makeTextView(timeString, 10);
        loadRecord(selectedDate);
    }

    private void onLoadWeek(Calendar calendar) {
        // Set first, so updateDateText below formats the label as a week.
        type = 1;
        llButtom.removeAllViews();
        rlLeftUnit.setVisibility(View.VISIBLE);
        // The week labels assume the anchor is a Sunday; every caller moves it there before
        // calling.
        tvDate.setText(updateDateText(calendar, type));
        String[] weeks = {getResources().getString(R.string.sun),
                getResources().getString(R.string.mon),
                getResources().getString(R.string.tus),
                getResources().getString(R.string.wed),
                getResources().getString(R.string.thu),
                getResources().getString(R.string.fri),
                getResources().getString(R.string.sat)};
        makeTextView(weeks, 10);
        int totalMinutes = 0;
        int deepMinutes = 0;
        int lightMinutes = 0;
        int wakeupTimes = 0;
        int[] minutes = new int[7];
        String address = (String) SPUtils.get(getContext(), "data_address", "");
        // A clone is stepped through the days so selectedDate stays on the week's Sunday for later
        // next and previous moves.
        Calendar weekCal = (Calendar) calendar.clone();
        for (int i = 0; i < 7; i++) {
            // SleepRecord takes a 1-based month, so Calendar's 0-based MONTH is shifted by one.
            record.loadRecord(weekCal.get(Calendar.YEAR), weekCal.get(Calendar.MONTH) + 1,
                    weekCal.get(Calendar.DAY_OF_MONTH), address);
            // A day's sleep is deep plus light minutes; awake time is not counted. The running
            // sums are kept here because record only holds the last day's values.
            minutes[i] = record.getDeepMinute() + record.getLightMinute();
            totalMinutes += minutes[i];
            deepMinutes += record.getDeepMinute();
            lightMinutes += record.getLightMinute();
            wakeupTimes += record.getAwakeTimes();
            weekCal.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Week mode sends seven per-day totals to the chart instead of a state list, in the same
        // Sunday-to-Saturday order as the labels.
        analyzeView.setMinutes(minutes);
        tvSleepTime.setText(sleepTimeFormatter(totalMinutes, getContext().getString(R.string.sleep_minute_format)));
        tvDeep.setText(minuteToHour(deepMinutes, getContext().getString(R.string.sleep_minute_format)));
        tvLight.setText(minuteToHour(lightMinutes, getContext().getString(R.string.sleep_minute_format)));
        tvWakeup.setText(wakeupTimes + "");
    }

    private void onLoadMonth(Calendar calendar) {
        type = 2;
        llButtom.removeAllViews();
        rlLeftUnit.setVisibility(View.VISIBLE);
        tvDate.setText(updateDateText(calendar, type));
        int totalMinutes = 0;
        int deepMinutes = 0;
        int lightMinutes = 0;
        int wakeupTimes = 0;
        // The copy is set to the 1st so the loop covers the whole month whatever day the anchor is
        // on. A 30-day month gives 30 entries and labels "1" to "30".
        Calendar monthCal = (Calendar) calendar.clone();
        monthCal.set(Calendar.DAY_OF_MONTH, 1);
        int dayCount = monthCal.getActualMaximum(Calendar.DAY_OF_MONTH); //获取本月有天数
        int[] minutes = new int[dayCount];
        String[] days = new String[dayCount];
        String address = (String) SPUtils.get(getContext(), "data_address", "");
        for (int i = 0; i < dayCount; i++) {
            record.loadRecord(monthCal.get(Calendar.YEAR), monthCal.get(Calendar.MONTH) + 1,
                    monthCal.get(Calendar.DAY_OF_MONTH), address);
            minutes[i] = record.getDeepMinute() + record.getLightMinute();
            totalMinutes += minutes[i];
            deepMinutes += record.getDeepMinute();
            lightMinutes += record.getLightMinute();
            wakeupTimes += record.getAwakeTimes();
            monthCal.add(Calendar.DAY_OF_MONTH, 1);
            // Labels are plain day numbers starting at 1, so label index i matches minutes[i].
            days[i] = (i + 1) + "";
        }
        // The text size drops to 6, compared with 10 for day and week, so up to 31 labels can fit
        // in one row.
        makeTextView(days, 6);
        analyzeView.setMinutes(minutes);
        tvSleepTime.setText(sleepTimeFormatter(totalMinutes, getContext().getString(R.string.sleep_minute_format)));
        tvDeep.setText(minuteToHour(deepMinutes, getContext().getString(R.string.sleep_minute_format)));
        tvLight.setText(minuteToHour(lightMinutes, getContext().getString(R.string.sleep_minute_format)));
        tvWakeup.setText(wakeupTimes + "");
    }

    /**
     * Adds one label per string to llButtom. Callers clear the row first, so labels from the
     * previous mode do not pile up.
     */
    private void makeTextView(String[] texts, int textSize) {
        for (int i = 0; i < texts.length; i++) {
            TextView tv = new TextView(getContext());
            // Zero width with weight 1 splits the row into equal columns, one per label.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,
                    getResources().getDimensionPixelSize(R.dimen.card_height));
            layoutParams.weight = 1;
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            tv.setBackgroundColor(getResources().getColor(R.color.white));
            tv.setTextSize(textSize);
            tv.setLayoutParams(layoutParams);
            tv.setText(texts[i]);
            tv.setTextColor(getResources().getColor(R.color.black));
            llButtom.addView(tv);
        }
    }

    private void showCalendar() {
        CalendarView calendarView = new CalendarView(getContext());
        // The dialog opens on the current anchor, and setMaxDate below blocks days after now.
        calendarView.setDate(selectedDate.getTimeInMillis());
        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .setView(calendarView)
                .setNegativeButton(R.string.ok, (dialog, which) -> {
                    // Day mode is already active here, so only the data and date text are reloaded
                    // and the existing hour labels stay.
                    loadRecord(selectedDate);
                }).create();
        alertDialog.show();
        calendarView.setMaxDate(System.currentTimeMillis());
        // Each tap writes straight into selectedDate; the screen refreshes only when the dialog
        // button is pressed.
        calendarView.setOnDateChangeListener((view, year, month, dayOfMonth) -> {
            selectedDate.set(Calendar.YEAR, year);
            selectedDate.set(Calendar.MONTH, month);
            selectedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        });
    }

    /**
     * The picked day's week becomes the anchor: the day is moved back to its Sunday, as the
     * Sunday-first bars need.
     */
    private void showWeekCalendar() {
        CalendarView calendarView = new CalendarView(getContext());
        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .setView(calendarView)
                .setNegativeButton(R.string.ok, (dialog, which) -> {
                    type = 1;
                    if (selectedDate != null)
                        onLoadWeek(selectedDate);
                }).create();
        alertDialog.show();
        if (selectedDate != null)
            calendarView.setDate(selectedDate.getTimeInMillis());
        // Future days cannot be picked, so the week anchor cannot land after the current week.
        calendarView.setMaxDate(System.currentTimeMillis());
        calendarView.setOnDateChangeListener((view, year, month, dayOfMonth) -> {
            try {
                selectedDate.set(Calendar.YEAR, year);
                selectedDate.set(Calendar.MONTH, month);
                selectedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                selectedDate.add(Calendar.DAY_OF_MONTH, 1 - selectedDate.get(Calendar.DAY_OF_WEEK));
            }catch (Exception e){
                e.printStackTrace();
            }
        });
    }

    /**
     * Any day of the picked month works, because onLoadMonth counts from the 1st of the anchor's
     * month.
     */
    private void showMonthCalendar() {
        CalendarView calendarView = new CalendarView(getContext());
        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .setView(calendarView)
                .setNegativeButton(R.string.ok, (dialog, which) -> {
                    type = 2;
                    if (selectedDate != null)
                        onLoadMonth(selectedDate);
                }).create();
        alertDialog.show();
        if (selectedDate != null)
            calendarView.setDate(selectedDate.getTimeInMillis());
        calendarView.setMaxDate(System.currentTimeMillis());
        calendarView.setOnDateChangeListener((view, year, month, dayOfMonth) -> {
            try {
                selectedDate.set(Calendar.YEAR, year);
                selectedDate.set(Calendar.MONTH, month);
                selectedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            }catch (Exception e){
                e.printStackTrace();
            }
        });
    }

    /**
     * Detaches this view from the home fragment's sub-view container and then restores the main
     * activity's status bar settings. homeFragment must already be set and attached to a
     * MainActivity.
     */
    private void onBack() {
        ((FrameLayout)homeFragment.getRootView().findViewById(R.id.fl_sub_view)).removeView(this);
        // An exact class match is required, so subclasses of HomeFragment do not get resetSubView.
        if (homeFragment.getClass().equals(HomeFragment.class))
            ((HomeFragment)homeFragment).resetSubView();
        MainActivity mainActivity = (MainActivity) homeFragment.getActivity();
        mainActivity.setTranslucentStatus(true);
        mainActivity.initSystemBarColor(false);
        mainActivity.setStatusBarColor(0xFF012150);
    }

    /**
     * Day-mode load: fetches the day's state changes into the chart and shows that day's totals
     * from record.
     */
    private void loadRecord(Calendar calendar) {
        // The month is shifted to 1-based for SleepRecord, which returns an empty list when the
        // day has no deep or light minutes, so the chart gets no states.
        List<StateModel> stateModels = record.loadRecord(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), address);
        analyzeView.setData(stateModels);
        tvDeep.setText(minuteToHour(record.getDeepMinute(), getContext().getString(R.string.sleep_minute_format)));
        tvLight.setText(minuteToHour(record.getLightMinute(), getContext().getString(R.string.sleep_minute_format)));
        tvWakeup.setText(record.getAwakeTimes() + "");
        tvSleepTime.setText(sleepTimeFormatter(record.getDeepMinute() + record.getLightMinute(),
                getContext().getString(R.string.sleep_minute_format)));
        // The date text uses the current type, so in day mode it labels a single day.
        tvDate.setText(updateDateText(calendar, type));
    }

    /**
     * Splits minutes into hours and the remainder for a two-argument format: 135 minutes gives 2
     * and 15.
     */
    protected static String minuteToHour(int minute, String format) {
        return String.format(Locale.CHINA, format, minute / 60, minute % 60);
    }

    /**
     * Same split as minuteToHour, used for the total sleep time; 61 minutes gives 1 and 1.
     */
    private static String sleepTimeFormatter(int minute, String format) {
        return String.format(Locale.CHINA, format, minute / 60, minute % 60);
    }

}
