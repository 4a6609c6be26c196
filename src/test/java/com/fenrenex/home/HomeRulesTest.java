package com.fenrenex.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;


import com.fenrenex.home.running.RunningTask;
import com.fenrenex.home.sleep.SleepRecord;
import com.fenrenex.home.sleep.SleepTask;
import com.fenrenex.home.step.TaskCallback;
import com.fenrenex.model.StateModel;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The rules the Home tab's views rest on: one night's sleep window and filter, and the running
 * week and month buckets.
 */
public class HomeRulesTest extends HomeTestBase {
    /**
     * clear() zeroes seconds and milliseconds; month is 1-based here and shifted to Calendar's
     * 0-based month.
     */
    static long at(int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2026, month - 1, day, hour, minute);
        return c.getTimeInMillis();
    }

    @Test
    public void aNightRunsFrom21To9AndKeepsOnlySyncedRows() {
        state(at(3, 9, 20, 0), 3, 0, 1);     // before the window
        state(at(3, 9, 22, 0), 5, 0, 1);     // light
        state(at(3, 9, 23, 0), 3, 0, 1);     // deep
        state(at(3, 10, 1, 0), 5, 0, 1);     // light
        state(at(3, 10, 2, 0), 4, 0, 1);     // awake
        state(at(3, 10, 2, 10), 3, 0, 1);    // deep
        state(at(3, 10, 3, 0), 5, 0, 0);     // not synced: dropped
        state(at(3, 10, 6, 0), 4, 0, 1);     // awake until the window ends
        state(at(3, 10, 10, 0), 3, 0, 1);    // after the window
        SleepRecord record = new SleepRecord();
        List<StateModel> night = record.loadRecord(2026, 3, 10, BAND);
        // Deep is 23:00-01:00 (120) plus 02:10-06:00 (230); the dropped 03:00 row does not split
        // the second stretch.
        assertEquals(120 + 230, record.getDeepMinute());
        // Light is 22:00-23:00 and 01:00-02:00.
        assertEquals(60 + 60, record.getLightMinute());
        // Only the 02:00 awake spell counts; the 06:00 one runs to the window's end.
        assertEquals(1, record.getAwakeTimes());
        // an awake mark opens the window at 21:00 and one closes it at 09:00
        assertEquals(at(3, 9, 21, 0), night.get(0).getRecvTime());
        assertEquals(at(3, 10, 9, 0), night.get(night.size() - 1).getRecvTime());

        // A night with no rows in its window reads zero.
        record.loadRecord(2026, 3, 11, BAND);
        assertEquals(0, record.getDeepMinute() + record.getLightMinute());

        // SleepTask over the same window gives its seven sleep rows, synced or not
        List<Object> rows = new ArrayList<>();
        new SleepTask(new TaskCallback() {
            @Override
            public void finish(List<Object> list) {
                rows.addAll(list);
            }
        }).execute(String.valueOf(at(3, 9, 21, 0)), String.valueOf(at(3, 10, 9, 0)), BAND);
        idle();
        // The seven rows from 22:00 to 06:00, the unsynced 03:00 one included.
        assertEquals(7, rows.size());
    }

    int[] buckets;
    float distance;

    /**
     * The callback list holds the distance at index 0 and the buckets at index 2.
     */
    void running(long start, int type) {
        new RunningTask().execute(start, type, new TaskCallback() {
            @Override
            public void finish(List<Object> list) {
                distance = (float) list.get(0);
                buckets = (int[]) list.get(2);
            }
        });
        idle();
    }

    @Test
    public void runningWeekIsSevenDaysFromItsStartAndMonthHasSixBuckets() {
        // 2000 steps (1200 m) on each day
        for (int day : new int[]{4, 5, 6, 10, 11, 29, 30, 31}) {
            // Steps are the day's running total, so each day runs 0 to 2000 steps, which the
            // buckets show as 1200 m (0.6 m a step).
            state(at(1, day, 10, 0), 0, 0, 1);
            state(at(1, day, 11, 0), 0, 2000, 1);
        }
        // Type 1 is a week from this start: days 4, 5, 6 and 10 land in slots 0, 1, 2 and 6, and
        // day 11 falls outside.
        running(at(1, 4, 0, 0), 1);
        assertArrayEquals(new int[]{1200, 1200, 1200, 0, 0, 0, 1200}, buckets);
        assertEquals(4 * 1200, distance, 0.1);

        running(at(1, 20, 0, 0), 2);    // any day of the month
        // All eight days fall in the six buckets: 8 × 1200 m in all.
        assertArrayEquals(new int[]{2 * 1200, 3 * 1200, 0, 0, 1200, 2 * 1200}, buckets);
    }
}
