// Stand-in for the phone's calendar provider (com.android.calendar), which Robolectric does not
// have: calendars, events and reminders kept in an in-memory SQLite database, and the instances of
// a time range (every event overlapping it; no repeating events). Register it with
// Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY).
package com.fenrenex.phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.List;

public class CalendarProviderStandIn extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, name TEXT, calendar_displayName TEXT,"
                        + " account_name TEXT, account_type TEXT, ownerAccount TEXT, visible INTEGER,"
                        + " sync_events INTEGER, calendar_access_level INTEGER, calendar_timezone TEXT)");
                db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT,"
                        + " description TEXT, dtstart INTEGER, dtend INTEGER, allDay INTEGER, hasAlarm INTEGER,"
                        + " eventTimezone TEXT)");
                db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER, minutes INTEGER,"
                        + " method INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (path.get(0).equals("instances")) {
            // instances/when/<begin>/<end>
            String instances = "(SELECT e._id AS event_id, title, dtstart AS begin, dtend AS \"end\", allDay, visible"
                    + " FROM events e LEFT JOIN calendars c ON e.calendar_id = c._id"
                    + " WHERE dtstart < " + Long.parseLong(path.get(3)) + " AND dtend > " + Long.parseLong(path.get(2)) + ")";
            return db.query(instances, projection, selection, selectionArgs, null, null, sortOrder);
        }
        // An id appended to the Uri is ignored here, so the whole table is read, unlike the real
        // provider, which limits it to that row.
        return db.query(path.get(0), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(uri.getPathSegments().get(0), null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Likewise ignores an appended id, so the selection alone picks the rows.
        return db.delete(uri.getPathSegments().get(0), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Same here: an appended id does not restrict the update.
        return db.update(uri.getPathSegments().get(0), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
