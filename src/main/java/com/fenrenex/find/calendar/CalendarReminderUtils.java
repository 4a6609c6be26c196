/*
 * The app's calendar is found by its account name together with the local account type.
 * addCalendarEvent looks it up, creates it when it is missing, then inserts the event and an
 * optional reminder row that points to the new event's id. Reading goes through the Instances
 * table of every calendar, so a recurring event yields one model per occurrence. Deleting by id is
 * not limited to the app's calendar, but clearing is.
 */
package com.fenrenex.find.calendar;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.fenrenex.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Reads and writes events of the phone's calendar provider. Events the app adds go into a local
 * calendar of its own, which is created on the first add; clearing empties that calendar only.
 */
public class CalendarReminderUtils {

    private static final String ACCOUNT_NAME = "com.fenrenex";

    /**
     * Returns -1 when the provider gives no cursor or no calendar matches; callers take -1 to mean
     * the calendar does not exist.
     */
    private static long getAppCalendarId(Context context) {
        Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID},
                CalendarContract.Calendars.ACCOUNT_NAME + "=? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + "=?",
                new String[]{ACCOUNT_NAME, CalendarContract.ACCOUNT_TYPE_LOCAL}, null);
        if (cursor == null) return -1;
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }

    private static long addAppCalendar(Context context) {
        String name = context.getString(R.string.app_name);
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.NAME, name);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, name);
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        // The provider accepts new calendars only from a sync adapter, so the URI carries the
        // sync-adapter flag and the same account name and type as the row.
        Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
        Uri result = context.getContentResolver().insert(uri, values);
        // The new calendar's id is the last segment of the returned URI; a null result, meaning
        // the insert failed, maps to -1.
        return result == null ? -1 : ContentUris.parseId(result);
    }

    /**
     * Adds an event; remindMinutes is the reminder before the start (-1 for none). An all-day
     * event is stored the way the provider keeps them: from the UTC midnight of its first day to
     * the UTC midnight after its last day.
     */
    public static boolean addCalendarEvent(Context context, String title, String description,
                                           long start, long end, int remindMinutes, boolean allDay) {
        long calendarId = getAppCalendarId(context);
        if (calendarId < 0) calendarId = addAppCalendar(context);
        // A second check, because the create step can also fail and return -1.
        if (calendarId < 0) return false;
        String timeZone = TimeZone.getDefault().getID();
        if (allDay) {
            // Example: in UTC+8, a start at 10:00 local on day D becomes 00:00 UTC of D, and an
            // end on that same day becomes 00:00 UTC of D+1, so a one-day event lasts exactly 24
            // hours.
            start = toUtcMidnight(start, 0);
            end = toUtcMidnight(end, 1);
            // The provider expects all-day events in UTC, matching the midnight times above.
            timeZone = "UTC";
        }
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DESCRIPTION, description);
        values.put(CalendarContract.Events.DTSTART, start);
        values.put(CalendarContract.Events.DTEND, end);
        values.put(CalendarContract.Events.ALL_DAY, allDay ? 1 : 0);
        // Must match whether a reminder row follows; 0 is a valid reminder that fires at the
        // start, and only a negative value means no reminder.
        values.put(CalendarContract.Events.HAS_ALARM, remindMinutes >= 0 ? 1 : 0);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone);
        Uri event = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
        if (event == null) return false;
        if (remindMinutes >= 0) {
            ContentValues reminder = new ContentValues();
            // The event's id comes from the URI its insert returned. The reminder insert's result
            // is not checked, so true is returned even if it fails.
            reminder.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(event));
            reminder.put(CalendarContract.Reminders.MINUTES, remindMinutes);
            reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminder);
        }
        return true;
    }

    /**
     * UTC midnight of the local day of time, plus days.
     */
    private static long toUtcMidnight(long time, int days) {
        // The date fields are read in the default time zone, which gives the local day.
        Calendar local = Calendar.getInstance();
        local.setTimeInMillis(time);
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear zeroes every field, so after set only the date remains and the time is exactly
        // 00:00:00.000 UTC; without it, the current time of day from getInstance would stay.
        utc.clear();
        utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH));
        // add rolls over month and year ends, e.g. the last day of a month plus 1 gives the first
        // of the next month.
        utc.add(Calendar.DATE, days);
        return utc.getTimeInMillis();
    }

    public static void deleteCalendarEvent(Context context, long id) {
        // Removes the event with this id from whichever calendar holds it.
        context.getContentResolver().delete(CalendarContract.Events.CONTENT_URI,
                CalendarContract.Events._ID + "=?", new String[]{String.valueOf(id)});
    }

    public static void clearAllCalendarEvent(Context context) {
        long calendarId = getAppCalendarId(context);
        // With no app calendar there is nothing of the app's to delete.
        if (calendarId < 0) return;
        context.getContentResolver().delete(CalendarContract.Events.CONTENT_URI,
                CalendarContract.Events.CALENDAR_ID + "=?", new String[]{String.valueOf(calendarId)});
    }

    /**
     * The events of every calendar that overlap begin..end (ms), in start order. All-day times
     * are moved from UTC to the same dates in local time.
     */
    public static List<CalendarModel> getCalendarEvent(Context context, long begin, long end) {
        List<CalendarModel> list = new ArrayList<>();
        Cursor cursor = CalendarContract.Instances.query(context.getContentResolver(),
                new String[]{CalendarContract.Instances.TITLE, CalendarContract.Instances.BEGIN,
                        CalendarContract.Instances.END, CalendarContract.Instances.ALL_DAY,
                        CalendarContract.Instances.EVENT_ID},
                begin, end);
        if (cursor == null) return list;
        while (cursor.moveToNext()) {
            CalendarModel model = new CalendarModel();
            model.setTitle(cursor.getString(0));
            long start = cursor.getLong(1);
            long stop = cursor.getLong(2);
            model.setAllDay(cursor.getInt(3) == 1);
            model.setId(cursor.getLong(4));
            if (model.getAllDay()) {
                // All-day instances come back at UTC midnight; subtracting the zone offset moves
                // them to local midnight of the same date. Example: in UTC+8, 00:00 UTC of D is
                // 08:00 local, and minus 8 h gives 00:00 local of D; in UTC-5 the offset is
                // negative, so 5 h are added.
                start -= TimeZone.getDefault().getOffset(start);
                stop -= TimeZone.getDefault().getOffset(stop);
            }
            model.setStart(start);
            model.setEnd(stop);
            // Uses the adjusted start, so an all-day event lands on its own date and a timed event
            // on the local day it starts.
            Calendar day = Calendar.getInstance();
            day.setTimeInMillis(start);
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            model.setDate(day.getTimeInMillis());
            list.add(model);
        }
        cursor.close();
        return list;
    }
}
