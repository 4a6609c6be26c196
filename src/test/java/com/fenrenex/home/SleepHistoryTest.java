package com.fenrenex.home;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CalendarView;
import android.widget.TextView;

import com.fenrenex.R;
import com.fenrenex.home.sleep.SleepView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

/**
 * Sleep from the Home tab: a night, the night before by swipe and by the date picker, the week
 * (Sunday first) and the month.
 */
public class SleepHistoryTest extends HomeTestBase {
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    static final long DAY = 24 * 3600 * 1000L;

    String subText(int id) {
        return ((TextView) sub().findViewById(id)).getText().toString();
    }

    /** Where the view takes swipes: the chart's place at the first touch, which it keeps. */
    RectF touchArea;

    /** A swipe to the right goes back a period, to the left forward. */
    void swipe(int dx) {
        View view = sub();
        if (touchArea == null) touchArea = ((SleepView) view.findViewById(R.id.sv_view)).screenLocation();
        // Starts 10 px inside the edge it swipes away from, so a swipe of 200 stays over the
        // chart.
        float x = dx > 0 ? touchArea.left + 10 : touchArea.right - 10;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, touchArea.centerY(), 0));
        // Lifts 50 ms later, dx pixels from where it went down.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, touchArea.centerY(), 0));
    }

    /** Picks the day in the history button's calendar and presses OK. */
    void pick(Calendar day) {
        sub().findViewById(R.id.iv_right).performClick();
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        CalendarView calendar = (CalendarView) org.robolectric.Shadows.shadowOf(picker).getView();
        // CalendarView has no getter for its listener, so it is read from the delegate and called
        // directly, as a tap on a day would.
        CalendarView.OnDateChangeListener listener = ReflectionHelpers.getField(
                ReflectionHelpers.getField(calendar, "mDelegate"), "mOnDateChangeListener");
        listener.onSelectedDayChange(calendar, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // This dialog's OK sits on the negative button.
        picker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
    }

    @Test
    public void nightsByDaySwipeAndPickerThenWeekAndMonth() {
        // last night: deep 23:00-02:00, light 02:00-05:00, then awake
        state(today(23, 0) - DAY, 3, 0);
        state(today(2, 0), 5, 0);
        state(today(5, 0), 4, 0);
        // the night before: light 22:00-01:00, deep 01:00-03:00, awake, deep 03:30-07:00
        state(today(22, 0) - 2 * DAY, 5, 0);
        state(today(1, 0) - DAY, 3, 0);
        state(today(3, 0) - DAY, 4, 0);
        state(today(3, 30) - DAY, 3, 0);
        state(today(7, 0) - DAY, 4, 0);
        tap(R.id.tv_sleep);
        // 23:00-02:00 deep and 02:00-05:00 light make 6h; the closing awake mark is not counted as
        // a spell.
        assertEquals("6h 00min", subText(R.id.tv_sleep_minutes));
        assertEquals("3h 00min", subText(R.id.tv_deep));
        assertEquals("3h 00min", subText(R.id.tv_light));
        assertEquals("0", subText(R.id.tv_awake));

        swipe(200);
        // Deep 01:00-03:00 plus 03:30-07:00 is 5h 30min, with 3h light: 8h 30min and one awake
        // spell.
        assertEquals("8h 30min", subText(R.id.tv_sleep_minutes));
        assertEquals("5h 30min", subText(R.id.tv_deep));
        assertEquals("1", subText(R.id.tv_awake));

        // back to last night through the date picker
        Calendar now = Calendar.getInstance();
        // Picking today shows the night that ended this morning.
        pick(now);
        assertEquals("6h 00min", subText(R.id.tv_sleep_minutes));

        // both nights fall in this week (from Sunday) unless today is Sunday
        sub().findViewById(R.id.rb_week).performClick();
        int dayOfWeek = now.get(Calendar.DAY_OF_WEEK);
        // Both nights add up: 6h + 8h 30min.
        assertEquals(dayOfWeek == Calendar.SUNDAY ? "6h 00min" : "14h 30min", subText(R.id.tv_sleep_minutes));
        // forward stays on this week; back is then last week from its Sunday, which holds the night
        // before only when today is Sunday
        swipe(-200);
        swipe(200);
        assertEquals(dayOfWeek == Calendar.SUNDAY ? "8h 30min" : "0h 00min", subText(R.id.tv_sleep_minutes));
        // picking the Wednesday six weeks back (before this month) shows that week from its
        // Sunday: 2h on Monday, 3h on Thursday
        int daysToSunday = 42 + dayOfWeek - 1;
        // Monday of that week: deep 01:00-03:00, 2h.
        state(today(1, 0) - (daysToSunday - 1) * DAY, 3, 0);
        state(today(3, 0) - (daysToSunday - 1) * DAY, 4, 0);
        // Thursday: deep 01:00-04:00, 3h, making 5h for the week.
        state(today(1, 0) - (daysToSunday - 4) * DAY, 3, 0);
        state(today(4, 0) - (daysToSunday - 4) * DAY, 4, 0);
        Calendar wednesday = Calendar.getInstance();
        // Sunday + 3 days, the Wednesday of that week.
        wednesday.add(Calendar.DAY_OF_MONTH, 3 - daysToSunday);
        pick(wednesday);
        assertEquals("5h 00min", subText(R.id.tv_sleep_minutes));

        // and in this month unless today is its first day
        sub().findViewById(R.id.rb_month).performClick();
        // On the 1st the night before belongs to last month; the rows six weeks back never count.
        String month = now.get(Calendar.DAY_OF_MONTH) == 1 ? "6h 00min" : "14h 30min";
        assertEquals(month, subText(R.id.tv_sleep_minutes));
        // back a month and forward again: the whole month, not one night
        swipe(200);
        swipe(-200);
        assertEquals(month, subText(R.id.tv_sleep_minutes));

        // MainActivity keeps the dark sleep status bar on the Home tab while the view is open
        TabLayout tabs = host.findViewById(R.id.main_tabLayout);
        // Leaving the tab and coming back makes MainActivity pick the status bar colour again.
        tabs.getTabAt(1).select();
        tabs.getTabAt(0).select();
        assertEquals(0xff012150, host.getWindow().getStatusBarColor());
        // Back closes the sleep view, after which the tab returns to white.
        host.onBackPressed();
        tabs.getTabAt(1).select();
        tabs.getTabAt(0).select();
        assertEquals(Color.WHITE, host.getWindow().getStatusBarColor());
    }
}
