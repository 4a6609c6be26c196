/*
 * Draws one month as a weekday header row under which the day cells follow, each coloured by
 * dayType from the stored cycle. Days are counted as whole days since 1970 in UTC through dayOf
 * and parse, so comparisons and offsets are plain long arithmetic. updateCalendarView reloads
 * start, days and cycle from SPUtils. updateSubViews then sets the text, the tip and the switches
 * while lock is held, so the switch listeners do not write back. A tap changes selected; the
 * switch listeners store values and reload them. The side views are only updated after setSubViews
 * and setSwitchCompat have handed them over.
 */
package com.fenrenex.menstrual;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.fenrenex.R;
import com.fenrenex.utils.SPUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Month calendar of the menstrual record. From the last period start ("menstrual_set",
 * yyyy-MM-dd), the period length ("menstrual_days") and the cycle length ("menstrual_duration")
 * it marks every later day as period, fertile window, ovulation day or safe. A tap selects a day;
 * the start and end switches record the period on the selected day.
 */
public class MenstrualCalendarView extends View {

    public static final int SAFE = 0;
    public static final int PERIOD = 1;
    public static final int FERTILE = 2;
    public static final int OVULATION = 3;
    private static final long DAY = 24L * 3600 * 1000;
    private static final int[] WEEK = {R.string.sun1, R.string.mon1, R.string.tus1, R.string.wed1,
            R.string.thu1, R.string.fri1, R.string.sat1};

    /** First day of the month shown. */
    private final Calendar month = Calendar.getInstance();
    /** Days are counted from 1970-01-01, the way the stored dates are compared. */
    private long selected;
    /**
     * -1 means no period start is stored, and dayType then returns SAFE for every day.
     */
    private long start = -1;
    private int days = 5;
    private int cycle = 28;

    private LinearLayout llSet, llTip;
    private TextView tvCalculate;
    private SwitchCompat scStart, scEnd;
    private RelativeLayout rlEnd;
    /** Set while the switches are updated from the stored state, so their listeners do not store. */
    private boolean lock;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One row is 40dp high, so the view is seven rows tall: the header and six week rows.
     */
    private final float rowHeight;

    public MenstrualCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rowHeight = 40 * getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        // Text is 14sp, so it follows the user's font scale.
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void initView() {
        today();
    }

    public void setSubViews(LinearLayout llSet, LinearLayout llTip, TextView tvCalculate) {
        this.llSet = llSet;
        this.llTip = llTip;
        this.tvCalculate = tvCalculate;
        updateSubViews();
    }

    public void setSwitchCompat(SwitchCompat scStart, SwitchCompat scEnd, RelativeLayout rlStart, RelativeLayout rlEnd) {
        this.scStart = scStart;
        this.scEnd = scEnd;
        this.rlEnd = rlEnd;
        scStart.setOnCheckedChangeListener((b, checked) -> {
            if (lock) return;
            if (checked) {
                // Turning start on stores the selected day as the period start, replacing any
                // earlier one.
                SPUtils.put(getContext(), "menstrual_set", format(selected));
            } else if (selected == start) {
                // Reached only when the selected day is the stored start; unchecking on any other
                // day stores nothing.
                SPUtils.put(getContext(), "menstrual_set", "");
            }
            updateCalendarView();
        });
        scEnd.setOnCheckedChangeListener((b, checked) -> {
            if (lock) return;
            // The period length runs from the start to the selected day inclusive: start on the
            // 3rd and end on the 7th stores 5. Unchecking stores the default 5.
            SPUtils.put(getContext(), "menstrual_days", checked ? (int) (selected - start + 1) : 5);
            updateCalendarView();
        });
        updateSubViews();
    }

    /** "yyyy-MM" of the month shown. */
    public String getDate() {
        return String.format(Locale.US, "%d-%02d", month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1);
    }

    public void prevMonth() {
        month.add(Calendar.MONTH, -1);
        invalidate();
    }

    public void nextMonth() {
        month.add(Calendar.MONTH, 1);
        invalidate();
    }

    public void today() {
        Calendar now = Calendar.getInstance();
        // selected becomes today's day number, and month moves to the first of today's month.
        selected = dayOf(now);
        month.setTimeInMillis(now.getTimeInMillis());
        month.set(Calendar.DAY_OF_MONTH, 1);
        updateCalendarView();
    }

    /** Reads the stored cycle again and redraws, e.g. after SetMenstrualFragment saved it. */
    public void updateCalendarView() {
        String set = (String) SPUtils.get(getContext(), "menstrual_set", "");
        // An empty string means no start; otherwise the yyyy-MM-dd value becomes a day number.
        start = set.isEmpty() ? -1 : parse(set);
        days = (int) SPUtils.get(getContext(), "menstrual_days", 5);
        cycle = (int) SPUtils.get(getContext(), "menstrual_duration", 28);
        updateSubViews();
        invalidate();
    }

    /**
     * Days before the recorded start are not predicted. Ovulation is 14 days before the next
     * period, and the fertile window runs from 5 days before it to 4 days after.
     */
    int dayType(long day) {
        if (start < 0 || day < start) return SAFE;
        // Position inside the current cycle: with a 28-day cycle, the day 30 days after the start
        // has offset 2.
        long offset = (day - start) % cycle;
        // With cycle 28, ovulation is offset 14 and the fertile window covers offsets 9 to 18.
        long ovulation = cycle - 14;
        // The period is tested first, so it wins where a short cycle makes it overlap the other
        // windows.
        if (offset < days) return PERIOD;
        if (offset == ovulation) return OVULATION;
        if (offset >= ovulation - 5 && offset <= ovulation + 4) return FERTILE;
        return SAFE;
    }

    /** First predicted period start after the given day. */
    long nextPeriod(long day) {
        if (day < start) return start;
        // Whole cycles passed, plus one: with start 0 and cycle 28, day 30 gives 0 + (1 + 1) * 28
        // = 56.
        return start + ((day - start) / cycle + 1) * cycle;
    }

    private void updateSubViews() {
        long today = dayOf(Calendar.getInstance());
        if (tvCalculate != null) {
            tvCalculate.setText(start < 0 ? getContext().getString(R.string.my_menstrual_unset)
                    : getContext().getString(R.string.my_menstrual_next, format(nextPeriod(today))));
        }
        if (llTip != null) llTip.setVisibility(start < 0 ? GONE : VISIBLE);
        // Only today and past days can be recorded.
        if (llSet != null) llSet.setVisibility(selected <= today ? VISIBLE : GONE);
        if (scStart != null) {
            lock = true;
            scStart.setChecked(selected == start);
            // The end switch is only shown for days after the start and inside the first cycle.
            boolean inPeriod = start >= 0 && selected > start && selected - start < cycle;
            rlEnd.setVisibility(inPeriod ? VISIBLE : GONE);
            // It is checked when the selected day is the stored last period day, start + days - 1.
            scEnd.setChecked(inPeriod && selected == start + days - 1);
            lock = false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is fixed at seven rows whatever the parent asks; the width takes the spec's
        // size.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (rowHeight * 7));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / 7f;
        float radius = Math.min(cell, rowHeight) * 0.4f;
        // Half of descent plus ascent is negative, so subtracting it lowers the baseline to centre
        // the text in its cell.
        float textOffset = (paint.descent() + paint.ascent()) / 2;
        paint.setColor(getResources().getColor(R.color.gray));
        for (int i = 0; i < 7; i++) {
            canvas.drawText(getContext().getString(WEEK[i]), cell * (i + 0.5f), rowHeight / 2 - textOffset, paint);
        }
        long first = dayOf(month);
        // Blank cells before the 1st: DAY_OF_WEEK is 1 on Sunday, which matches the Sunday-first
        // header.
        int lead = month.get(Calendar.DAY_OF_WEEK) - 1;
        int count = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        long today = dayOf(Calendar.getInstance());
        for (int d = 0; d < count; d++) {
            long day = first + d;
            float x = cell * ((lead + d) % 7 + 0.5f);
            // Day rows start 1.5 rows down, below the header; lead 3 and d 4 give cell 7, the
            // first column of the second day row.
            float y = rowHeight * ((lead + d) / 7 + 1.5f);
            int type = dayType(day);
            int text = R.color.black;
            if (type != SAFE) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(getResources().getColor(type == PERIOD ? R.color.my_period
                        : type == OVULATION ? R.color.my_ovulation : R.color.my_fertile));
                canvas.drawCircle(x, y, radius, paint);
                // Period and ovulation circles get white numbers; fertile days keep black text.
                if (type != FERTILE) text = R.color.white;
            }
            if (day == selected) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(radius / 6);
                paint.setColor(getResources().getColor(R.color.text_blue));
                canvas.drawCircle(x, y, radius, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            // Today is marked by blue text only when it has no fill colour.
            paint.setColor(getResources().getColor(day == today && type == SAFE ? R.color.text_blue : text));
            canvas.drawText(String.valueOf(d + 1), x, y - textOffset, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int col = (int) (event.getX() / (getWidth() / 7f));
            // Minus one skips the header row.
            int row = (int) (event.getY() / rowHeight) - 1;
            int index = row * 7 + col - (month.get(Calendar.DAY_OF_WEEK) - 1);
            // Taps on the header, on the blank lead cells or past the last day are ignored.
            if (row >= 0 && col < 7 && index >= 0 && index < month.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                selected = dayOf(month) + index;
                updateSubViews();
                invalidate();
                performClick();
            }
        }
        // Returns true for every event, so ACTION_UP still reaches this view after ACTION_DOWN.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private static long dayOf(Calendar c) {
        // Builds the date's midnight in UTC and divides by a day, so there is no zone offset or
        // daylight shift: 1970-01-02 gives 1.
        GregorianCalendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        return utc.getTimeInMillis() / DAY;
    }

    static String format(long day) {
        GregorianCalendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        // The inverse of dayOf: day 1 formats as 1970-01-02.
        utc.setTimeInMillis(day * DAY);
        return String.format(Locale.US, "%d-%02d-%02d", utc.get(Calendar.YEAR), utc.get(Calendar.MONTH) + 1,
                utc.get(Calendar.DAY_OF_MONTH));
    }

    static long parse(String date) {
        // Expects yyyy-MM-dd; text without three numeric parts makes it throw.
        String[] p = date.split("-");
        GregorianCalendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(Integer.parseInt(p[0]), Integer.parseInt(p[1]) - 1, Integer.parseInt(p[2]));
        return utc.getTimeInMillis() / DAY;
    }
}
