package com.fenrenex.my;

import static com.fenrenex.service.BandLink.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.NumberPicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrenex.R;
import com.fenrenex.alarm.AlarmActivity;
import com.fenrenex.band.BandStandIn;
import com.fenrenex.model.AlarmModel;
import com.fenrenex.profile.ProfileActivity;
import com.fenrenex.profile.UnitActivity;
import com.fenrenex.receiver.AlarmClockReceiver;
import com.fenrenex.service.BandLink;
import com.fenrenex.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The My tab's band settings, from the screen that sets each to the band stand-in and back. */
@RunWith(RobolectricTestRunner.class)
public class BandSettingsTest {
    /**
     * Set when JUnit builds the test instance, which it does once per test method.
     */
    Application app = RuntimeEnvironment.getApplication();
    BandStandIn band;

    @Before
    public void link() {
        band = BandLink.connect();
    }

    /** Picks a value in the number-picker dialog the screen opened and confirms it. */
    static void pick(int index) {
        // Uses the most recent dialog, so this must be called right after the action that opens
        // the picker. The argument is a picker index, not the setting itself: index 1 gives 90
        // minutes of long sit, and index 11 gives 12000 steps.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.numberPicker)).setValue(index);
        dialog.findViewById(R.id.tv_positive).performClick();
        idle();
    }

    @Test
    public void myTabSetsLiftToViewAndLongSitAndResetsTheBand() {
        // has_pwd is stored before the tab is built, as MyFragmentTest's reset test does before it
        // uses the reset row.
        SPUtils.put(app, "has_pwd", true);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MyFragment tab = new MyFragment();
        // commitNow attaches the fragment at once, so its views, including scLift and scSendary,
        // exist on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();

        tab.scLift.setChecked(true);
        idle();
        assertTrue(band.liftToView);

        tab.scSendary.setChecked(true);
        pick(1);
        assertTrue(band.longSit);
        assertEquals(90, band.longSitMinutes);

        tab.rlReset.performClick();
        // The reset only takes effect after the confirmation's positive button. It turns both
        // lift-to-view and long sit back off on the band.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(band.longSit);
        assertFalse(band.liftToView);
    }

    @Test
    public void notificationScreenShowsAndSetsTheBandsVibration() {
        band.vibrate = false;
        AppNotifyActivity screen = Robolectric.buildActivity(AppNotifyActivity.class).setup().get();
        // The screen reads the band's vibration only after idle, so the switch starts off to match
        // band.vibrate.
        idle();
        assertFalse(screen.vibrate.isChecked());

        screen.vibrate.setChecked(true);
        idle();
        assertTrue(band.vibrate);
    }

    @Test
    public void stepGoalAndDistanceUnitReachTheBand() {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.rl_step_goal).performClick();
        pick(11);
        assertEquals(12000, band.targetSteps);

        UnitActivity units = Robolectric.buildActivity(UnitActivity.class).setup().get();
        units.findViewById(R.id.rl_unit_ml).performClick();
        idle();
        assertTrue(band.miles);
    }

    static AlarmModel alarm(String hour, String repeat) {
        AlarmModel alarm = new AlarmModel();
        // The id is the current time in milliseconds, and the status starts as close. An empty
        // repeat string makes the one-time alarm used below.
        alarm.setId(System.currentTimeMillis());
        alarm.setHour(hour);
        alarm.setMinutes("30");
        alarm.setStatus("close");
        alarm.setRepeat_time(repeat);
        alarm.save();
        return alarm;
    }

    /** Switches on the alarm list's row, then lets the phone alarm it armed go off. */
    static AlarmModel switchOnAndRing(AlarmActivity screen, int row) {
        RecyclerView list = screen.findViewById(R.id.rv_alarm);
        ((SwitchCompat) list.getChildAt(row).findViewById(R.id.sc_enable)).setChecked(true);
        idle();
        ShadowAlarmManager.ScheduledAlarm armed = armedAlarm();
        // The id extra is read before firing, so the same alarm can be reloaded after the receiver
        // has run.
        Intent ring = shadowOf(armed.operation).getSavedIntent();
        shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE)).fireAlarm(armed);
        idle();
        // Reloads the alarm by its id, or returns null if no saved alarm has that id.
        return DataSupport.find(AlarmModel.class, ring.getLongExtra("id", -1));
    }

    /** The phone alarm armed for AlarmClockReceiver, if any. */
    static ShadowAlarmManager.ScheduledAlarm armedAlarm() {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // Returns the first scheduled alarm whose PendingIntent targets AlarmClockReceiver, or
        // null when none is armed.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(AlarmClockReceiver.class.getName()))
                return alarm;
        return null;
    }

    @Test
    public void alarmsGoToTheBandAndThePhoneAlarmClosesOnceOrRearms() {
        alarm("7", "");
        alarm("8", "1;2;3;4;5");
        AlarmActivity screen = Robolectric.buildActivity(AlarmActivity.class).setup().get();

        AlarmModel once = switchOnAndRing(screen, 0);
        // The one-time 7:30 alarm reaches the band as 7, 30, 0, 1. After it rings, it is left with
        // status gattClose.
        assertEquals(Arrays.asList(7, 30, 0, 1), Arrays.asList(band.alarms.get(0)[0], band.alarms.get(0)[1],
                band.alarms.get(0)[2], band.alarms.get(0)[3]));
        assertEquals("gattClose", once.getStatus());

        AlarmModel weekdays = switchOnAndRing(screen, 1);
        // The repeat string 1;2;3;4;5 reaches the band as 0x3E in the alarm's third value. After
        // ringing, the alarm stays open, and the phone alarm is armed again with its id.
        assertEquals(0x3E, band.alarms.get(1)[2]);
        assertEquals("open", weekdays.getStatus());
        assertEquals(weekdays.getId(), shadowOf(armedAlarm().operation).getSavedIntent().getLongExtra("id", -1));
    }
}
