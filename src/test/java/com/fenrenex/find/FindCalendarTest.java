/*
 * Exercises the Find tab's calendar through its real views against CalendarProviderStandIn, which
 * is registered for each test under the CalendarContract authority. The tests add an event with a
 * reminder, see it marked and listed on the month grid, delete it, page through months, and sync
 * and clear with the band. They also check the CalendarAdapter month layout and how events are
 * matched to the days they cover. Each UI test builds the tab with FindTab and runs posted work
 * with FindTab.idle after each action; tearDown puts the static connection state back to 0.
 */
package com.fenrenex.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrenex.R;
import com.fenrenex.find.calendar.AddCalendarEventActivity;
import com.fenrenex.find.calendar.CalendarAdapter;
import com.fenrenex.find.calendar.CalendarModel;
import com.fenrenex.find.calendar.CalendarReminderUtils;
import com.fenrenex.find.calendar.DateModel;
import com.fenrenex.phone.CalendarProviderStandIn;
import com.fenrenex.service.BluetoothLeService;
import com.fenrenex.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class FindCalendarTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // Every calendar query and insert made through the content resolver, by the app or by
        // these tests, reaches this provider.
        Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY);
    }

    @After
    public void tearDown() {
        // sConnectionState is static and outlives a test, so a connected state set by one test
        // would otherwise carry into the next.
        BluetoothLeService.sConnectionState = 0;
    }

    @Test
    public void addedEventIsMarkedListedAndDeletedFromTheMonthGrid() {
        FindTab tab = new FindTab();
        tab.click(R.id.iv_add_calendar);
        // Robolectric records the start instead of launching it, so the recorded intent is checked
        // and then built into the add screen by hand.
        Intent add = shadowOf(tab.activity).getNextStartedActivity();
        assertEquals(AddCalendarEventActivity.class.getName(), add.getComponent().getClassName());

        // Title, a custom reminder of one hour, save.
        AddCalendarEventActivity screen = Robolectric.buildActivity(AddCalendarEventActivity.class, add).setup().get();
        ((EditText) screen.findViewById(R.id.et_event_title)).setText("Dentist");
        // Opens the reminder chooser; idling lets its dialog show before the custom option and the
        // confirm button are pressed.
        screen.findViewById(R.id.rl_add_event_notify).performClick();
        FindTab.idle();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rl_custom).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_positive).performClick();
        // iv_right saves; after idling the screen must be finishing, which shows the save path ran
        // to its end.
        screen.findViewById(R.id.iv_right).performClick();
        FindTab.idle();
        assertTrue(screen.isFinishing());
        // Only the first reminder row is read, and it must hold 60 minutes.
        try (Cursor reminder = app.getContentResolver().query(CalendarContract.Reminders.CONTENT_URI,
                new String[]{CalendarContract.Reminders.MINUTES}, null, null, null)) {
            assertTrue(reminder.moveToFirst());
            assertEquals(60, reminder.getInt(0));
        }

        // Back on the tab, today carries the dot; tapping it lists the event.
        tab.find.calendarFragment.onResume();
        GridView grid = tab.activity.findViewById(R.id.gv_list);
        ListView events = tab.activity.findViewById(R.id.lv_calendar_event);
        CalendarAdapter adapter = (CalendarAdapter) grid.getAdapter();
        // index finds today's grid position among in-month cells, skipping the 7 weekday headers
        // and any greyed neighbour day with the same number.
        int today = index(adapter, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        // The cell is freshly built by the adapter, so its dot reflects the adapter's data whether
        // or not the grid has laid out any children.
        View cell = adapter.getView(today, null, grid);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.v_dot).getVisibility());
        // The item click on today fills lv_calendar_event with that day's events, and only the one
        // just saved is there.
        grid.performItemClick(cell, today, 0);
        assertEquals(1, events.getAdapter().getCount());
        View row = events.getAdapter().getView(0, null, events);
        assertEquals("Dentist", ((TextView) row.findViewById(R.id.tv_calendar_name)).getText().toString());

        // A long press deletes it from the phone's calendar; another event of the same title stays.
        long later = System.currentTimeMillis() + 3 * 86400000L;
        // A second Dentist event, one hour long, is added straight through CalendarReminderUtils;
        // its surviving the delete shows the delete removes only the pressed event, not every
        // event with that title.
        CalendarReminderUtils.addCalendarEvent(app, "Dentist", null, later, later + 3600000, -1, false);
        // The long-click listener is called directly for row 0, and the confirm dialog's positive
        // button then carries out the delete.
        events.getOnItemLongClickListener().onItemLongClick(events, row, 0, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        FindTab.idle();
        assertEquals(0, events.getAdapter().getCount());
        // The range 0 to Long.MAX_VALUE reads every event in the provider; only the later one may
        // remain, matched by its start.
        List<CalendarModel> left = CalendarReminderUtils.getCalendarEvent(app, 0, Long.MAX_VALUE);
        assertEquals(1, left.size());
        assertEquals(later, left.get(0).getStart());
    }

    @Test
    public void monthsPageAndBackToToday() {
        FindTab tab = new FindTab();
        // A day picked in this month (not today) is not shown picked in the next one.
        GridView grid = tab.activity.findViewById(R.id.gv_list);
        CalendarAdapter adapter = (CalendarAdapter) grid.getAdapter();
        // On the 10th the 11th is picked instead; the pick always lies in the current month.
        int picked = index(adapter, Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 10 ? 11 : 10);
        grid.performItemClick(adapter.getView(picked, null, grid), picked, 0);
        // background returns the resource the date cell's background was inflated from:
        // ic_blue_space_24dp marks the pick, and ic_menstrual_peroid_bg_t is what the same
        // position shows after paging.
        assertEquals(R.drawable.ic_blue_space_24dp, background(adapter, grid, picked));
        // The expected month is kept separately; adding 1 to December rolls into January of the
        // next year, just as the tab's title should.
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, 1);
        tab.click(R.id.iv_next_month);
        assertEquals(R.drawable.ic_menstrual_peroid_bg_t, background(adapter, grid, picked));
        TextView date = tab.activity.findViewById(R.id.tv_date);
        // %tY-%<tm prints year-month with the month zero-padded, so month 3 of year Y reads Y-03.
        assertEquals(String.format("%tY-%<tm", month), date.getText().toString());
        tab.click(R.id.iv_prev_month);
        tab.click(R.id.iv_prev_month);
        // Two steps back from next month lands on the month before the current one.
        month.add(Calendar.MONTH, -2);
        assertEquals(String.format("%tY-%<tm", month), date.getText().toString());

        // Back to today switches the title to year-month-day without zero padding, unlike the
        // paged format, and hides the button itself.
        tab.click(R.id.tv_back_today);
        Calendar now = Calendar.getInstance();
        assertEquals(now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH),
                date.getText().toString());
        assertEquals(View.GONE, tab.activity.findViewById(R.id.tv_back_today).getVisibility());
    }

    @Test
    public void clearAndSyncAskTheBandAndWaitForItsReplies() {
        CalendarReminderUtils.addCalendarEvent(app, "Gym", null, System.currentTimeMillis(),
                System.currentTimeMillis() + 3600000, -1, false);
        // Both values are set before FindTab is built; tearDown resets the connection state
        // afterwards.
        SPUtils.put(app, "has_calendar", true);
        BluetoothLeService.sConnectionState = 2;
        FindTab tab = new FindTab();

        // Sync first broadcasts a clear; the update broadcast follows only after the finish reply
        // arrives and the looper idles, so the two go out in that order.
        tab.click(R.id.rl_sync_calendar);
        assertEquals("com.fenrenex.ACTION_CLEAR_CALENDAR", lastBroadcast());
        // Nothing in this test answers the clear, so the finish reply the tab waits for is
        // broadcast by hand.
        app.sendBroadcast(new Intent("com.fenrenex.ACTION_CLEAR_CLEARDAR_FINISH"));
        FindTab.idle();
        assertEquals("com.fenrenex.ACTION_UPDATE_CALENDAR", lastBroadcast());

        // Clear empties the app's calendar and asks the band to clear too.
        tab.click(R.id.rl_clear_calendar);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        FindTab.idle();
        assertEquals("com.fenrenex.ACTION_CLEAR_CALENDAR", lastBroadcast());
        // Clear also removes events from the provider, so the Gym event added at the start is
        // gone.
        assertTrue(CalendarReminderUtils.getCalendarEvent(app, 0, Long.MAX_VALUE).isEmpty());
    }

    @Test
    public void monthGridRunsSundayToSaturdayWithTheNeighbourDaysGreyed() {
        // The adapter opens on the current month; the loop checks that month and the next eleven,
        // calling nextMonth in step with month.add.
        CalendarAdapter adapter = new CalendarAdapter(app);
        Calendar month = Calendar.getInstance();
        for (int m = 0; m < 12; m++) {
            month.set(Calendar.DAY_OF_MONTH, 1);
            // Number of neighbour cells before the 1st: a month starting on a Wednesday gives 4 -
            // 1 = 3.
            int lead = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
            int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
            // The first 7 items are weekday headers; the rest must fill whole weeks.
            int cells = adapter.getCount() - 7;
            assertEquals(0, cells % 7);
            for (int i = 0; i < cells; i++) {
                DateModel d = (DateModel) adapter.getItem(7 + i);
                // Cells before lead or from lead + days on belong to neighbour months (state -1);
                // in-month cells have state 0, with day 1 at position lead, and column i % 7 maps
                // to Sunday (1) through Saturday (7).
                boolean inMonth = i >= lead && i < lead + days;
                assertEquals(inMonth ? 0 : -1, d.getState());
                assertEquals((i % 7) + Calendar.SUNDAY, d.getWeek());
                if (inMonth) assertEquals(i - lead + 1, d.getDay());
            }
            adapter.nextMonth();
            month.add(Calendar.MONTH, 1);
        }
    }

    @Test
    public void eventsAreMatchedToEachDayTheyCover() {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is fixed so the hours passed to at fall on the same local days the
        // adapter works out; it is restored in finally because the default is process-wide.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            // at builds times in the current month, so all three events land in the month the
            // adapter opens on.
            CalendarReminderUtils.addCalendarEvent(app, "timed", null, at(10, 9), at(10, 10), -1, false);
            CalendarReminderUtils.addCalendarEvent(app, "overnight", null, at(12, 20), at(13, 8), -1, false);
            CalendarReminderUtils.addCalendarEvent(app, "all day", null, at(15, 9), at(15, 9), -1, true);
            CalendarAdapter adapter = new CalendarAdapter(app);

            assertEquals(at(10, 9), only(adapter, 10).getStart());
            assertEquals(at(12, 20), only(adapter, 12).getStart());
            // The overnight event is split by day: on the 12th it ends one second before midnight
            // (at(13, 0) - 1000), and on the 13th it starts at midnight and keeps its real end.
            assertEquals(at(13, 0) - 1000, only(adapter, 12).getEnd());
            assertEquals(at(13, 0), only(adapter, 13).getStart());
            assertEquals(at(13, 8), only(adapter, 13).getEnd());
            assertEquals("all day", only(adapter, 15).getTitle());
            assertTrue(only(adapter, 15).getAllDay());
            // Days next to each event return null rather than an empty list.
            for (int day : new int[]{9, 11, 14, 16}) {
                assertNull(day(adapter, day).getModel());
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Returns the instant at the given day and hour of the current month in the default zone, with
     * minutes, seconds and milliseconds cleared; Calendar is lenient, so a day past the month's
     * end rolls into the next month.
     */
    private static long at(int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** The grid position of a day of the adapter's month (the 7 headers come first). */
    private static int index(CalendarAdapter adapter, int day) {
        // Only state 0 cells match, so a greyed neighbour day with the same number is skipped; an
        // AssertionError is thrown when the day is not found.
        for (int i = 7; i < adapter.getCount(); i++) {
            DateModel d = (DateModel) adapter.getItem(i);
            if (d.getState() == 0 && d.getDay() == day) return i;
        }
        throw new AssertionError("no day " + day);
    }

    private static int background(CalendarAdapter adapter, GridView grid, int position) {
        View cell = adapter.getView(position, null, grid);
        // getCreatedFromResId gives the resource id the drawable was inflated from, which lets
        // backgrounds be compared by resource.
        return shadowOf(cell.findViewById(R.id.tv_calendar_date).getBackground()).getCreatedFromResId();
    }

    private static DateModel day(CalendarAdapter adapter, int day) {
        return (DateModel) adapter.getItem(index(adapter, day));
    }

    /**
     * Fails unless the day holds exactly one event, then returns that event.
     */
    private static CalendarModel only(CalendarAdapter adapter, int day) {
        List<CalendarModel> events = day(adapter, day).getModel();
        assertEquals(1, events.size());
        return events.get(0);
    }

    /**
     * Only the most recent broadcast counts; an empty list throws IndexOutOfBoundsException.
     */
    private String lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1).getAction();
    }
}
