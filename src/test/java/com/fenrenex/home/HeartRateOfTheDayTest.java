/*
 * Saves three heart-rate readings for today, opens the heart-rate view from the Home tab and
 * checks its daily average and hourly wave. It then taps the right arrow and checks that the
 * history screen is started for today's day of the month.
 */
package com.fenrenex.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenrenex.R;
import com.fenrenex.model.HeartRateModel;

import org.junit.Test;

import java.util.Calendar;

/**
 * The day's heart rate from the Home tab.
 */
public class HeartRateOfTheDayTest extends HomeTestBase {
    @Test
    public void heartRateOfTheDayHourlyWithItsAverageAndTheCalendarOpensTheHistory() {
        // Each pair is {hour, bpm}; the minute is bpm % 60, so 70 lands at 09:10, 74 at 09:14 and
        // 90 at 15:30.
        for (int[] r : new int[][]{{9, 70}, {9, 74}, {15, 90}}) {
            HeartRateModel m = new HeartRateModel();
            m.setAddress(BAND);
            m.setHeartRate(r[1]);
            m.setReceive_time("" + today(r[0], r[1] % 60));
            m.save();
        }
        View hr = tap(R.id.tv_heart_rate);
        // (70 + 74 + 90) / 3 = 234 / 3 = 78.
        assertEquals("78", ((TextView) hr.findViewById(R.id.tv_avg_hr)).getText().toString());
        int[] hours = ((WaveView) hr.findViewById(R.id.v_wave)).getData();
        assertEquals(90, hours[15]);
        // 74 was received at 09:14, after the 70 at 09:10.
        assertEquals(74, hours[9]);    // the newest reading of the hour

        hr.findViewById(R.id.iv_right).performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals("com.fenrenex.health.heartrate.HRHistoryActivity", started.getComponent().getClassName());
        // getIntExtra falls back to 0, so an intent without a "day" extra fails this check.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), started.getIntExtra("day", 0));
    }
}
