/*
 * Drives MainActivity's Home tab over state rows saved as a sync would save them. It checks the
 * step count shown on open and again after the sync-end and action-changed broadcasts. It then
 * checks the step-history and running sub views opened by taps and closed by back, and that a
 * run's timer and the endless step wave stop when their screens are destroyed. Sub views are
 * opened through HomeTestBase.tap, which opens MainActivity, clicks, and returns HomeFragment's
 * sub view.
 */
package com.fenrenex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenrenex.R;
import com.fenrenex.activity.MainActivity;
import com.fenrenex.home.running.RunningMapActivity;
import com.fenrenex.service.BluetoothLeService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The Home tab's jobs: today's steps, step history, running.
 */
public class HomeTabTest extends HomeTestBase {
    @Test
    public void todaysStepsAgainstTheGoalRefreshOnSyncEndAndActionChanged() {
        // A row's steps are the day's running total, so the latest row, 4300, is the count shown.
        state(today(8, 0), 0, 1200);
        state(today(9, 0), 0, 4300);
        open();
        assertEquals("4300", text(R.id.tv_step));

        state(today(10, 0), 0, 5100);
        // The row is saved before the broadcast, so the stored total and the extra both read 5100.
        app.sendBroadcast(new Intent("com.fenrenex.ACTION_SYNC_END").putExtra("steps", 5100));
        // Delivers the broadcast to registered receivers on the main looper.
        idle();
        assertEquals("5100", text(R.id.tv_step));

        state(today(10, 5), 0, 5160);
        app.sendBroadcast(new Intent("com.fenrenex.ACTION_ACTION_CHANGED").putExtra("steps", 5160));
        idle();
        assertEquals("5160", text(R.id.tv_step));
    }

    @Test
    public void historyIconShowsStepsPerHourAndBackCloses() {
        state(today(8, 0), 0, 1200);
        state(today(8, 30), 0, 2000);
        state(today(12, 0), 0, 5000);
        View history = tap(R.id.iv_history_icon);
        assertEquals("5000", ((TextView) history.findViewById(R.id.tv_step)).getText().toString());
        int[] hours = ((WaveView) history.findViewById(R.id.v_wave)).getData();
        // Hourly values are differences of running totals: hour 8 ends at 2000 from nothing before
        // it, so 2000; hour 12 is 5000 - 2000 = 3000.
        assertEquals(2000, hours[8]);
        assertEquals(3000, hours[12]);

        // Back closes the open sub view first, so sub() then returns null.
        host.onBackPressed();
        assertNull(sub());
    }

    @Test
    public void runningShowsTheDaysSpeedTimeAndDistance() {
        // 5000 steps at 0.6 m in the half hour from 07:00 to 07:30
        state(today(7, 0), 0, 0);
        // 5000 steps × 0.6 m = 3000 m = 3.00 km in 30 minutes, which is 6.00 km/h.
        state(today(7, 30), 0, 5000);
        View running = tap(R.id.tv_running);
        assertEquals("3.00km", ((TextView) running.findViewById(R.id.tv_run_distance)).getText().toString());
        assertEquals("00:30:00", ((TextView) running.findViewById(R.id.tv_run_time)).getText().toString());
        assertEquals("6.00km/h", ((TextView) running.findViewById(R.id.tv_run_speed)).getText().toString());
        // The wave's slot for hour 7 holds 3, matching the 3 km walked in that hour.
        assertEquals(3, ((WaveView) running.findViewById(R.id.v_wave)).getData()[7]);

        running.findViewById(R.id.iv_back).performClick();
        assertNull(sub());
    }

    @Test
    public void aRunsTimerAndTheStepWaveStopWithTheirScreens() throws InterruptedException {
        // a run recording when its screen closes ticks no more
        ActivityController<RunningMapActivity> run = Robolectric.buildActivity(RunningMapActivity.class).setup();
        run.get().findViewById(R.id.iv_play).performClick();
        TextView time = run.get().findViewById(R.id.tv_time);
        // The screen is torn down straight after play, before any tick is shown.
        run.pause().stop().destroy();
        // Real time passes in case the timer runs on the wall clock, and idle() then runs anything
        // it posted to the main looper.
        Thread.sleep(1500);
        idle();
        assertEquals("00:00:00", time.getText().toString());

        // frames wait for the clock, as on a phone, so the endless wave is still going after 100 ms
        ShadowChoreographer.setPaused(true);
        // The service is created first, as the application starts it, because the Health tab
        // subscribes to it.
        Robolectric.buildService(BluetoothLeService.class).create();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // With the choreographer paused, frames come only as the looper clock advances, so 100 ms
        // of clock drives the wave's frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The animator is read from the wave view's field named "animator".
        ValueAnimator wave = ReflectionHelpers.getField(main.get().findViewById(R.id.sw_wave), "animator");
        assertTrue(wave.isStarted());
        main.pause().stop().destroy();
        assertFalse(wave.isStarted());
    }
}
