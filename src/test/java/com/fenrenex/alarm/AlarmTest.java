/*
 * Robolectric tests of the alarm list and the add and edit screen reached from the My tab. They
 * check what LitePal's DataSupport stores, the rows shown and the smart-alarm broadcasts sent.
 * Helpers save alarms straight to the database, lay out the list so its rows exist, and fill the
 * add screen as a user would. The screen's result is then handed back to the list by hand.
 */
package com.fenrenex.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrenex.R;
import com.fenrenex.model.AlarmModel;
import com.fenrenex.my.MyTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Alarms from the My tab: add, edit, switch, at most three, and when a one-time alarm expires. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    /**
     * Saves an open alarm whose id is the given millisecond time. The one-time test moves that
     * time back two days to stand for when the alarm was set.
     */
    private static AlarmModel alarm(String hour, String minutes, String repeat, long setAt) {
        AlarmModel m = new AlarmModel();
        m.setHour(hour);
        m.setMinutes(minutes);
        m.setStatus("open");
        m.setRepeat_time(repeat);
        m.setId(setAt);
        m.save();
        return m;
    }

    /**
     * Counts every smart-alarm broadcast sent so far in the test.
     */
    private static long smartAlarmBroadcasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.fenrenex.ACTION_SET_SMART_ALARM".equals(i.getAction())).count();
    }

    private static View row(AlarmActivity alarms, int position) {
        RecyclerView list = alarms.findViewById(R.id.rv_alarm);
        // The RecyclerView has no child rows until it is measured and laid out. 1000 by 2000
        // pixels leaves room for the three rows used here.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.getChildAt(position);
    }

    /** Fills the add screen the way the user does and saves it back to the list. */
    private static void addThroughTheScreen(AlarmActivity alarms, ShadowActivity.IntentForResult request) {
        AddAlarmActivity add = Robolectric.buildActivity(AddAlarmActivity.class, request.intent).setup().get();
        TimePicker picker = add.findViewById(R.id.timePicker);
        picker.setHour(7);
        picker.setMinute(30);
        // Repeat item 2 reads "Working day" and is stored as "1;2;3;4;5". Tag item 1 shows as
        // "Alarm wakeup" and is stored as 1.
        MyTab.click(add.findViewById(R.id.rl_repeat));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 0);
        assertEquals("Working day", ((TextView) add.findViewById(R.id.tv_repeat)).getText().toString());
        MyTab.click(add.findViewById(R.id.rl_tag));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 0);
        // The screen saves and reports RESULT_CANCELED. The list only sees that result through
        // receiveResult.
        MyTab.click(add.findViewById(R.id.iv_right));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(add).getResultCode());
        shadowOf(alarms).receiveResult(request.intent, Activity.RESULT_CANCELED, shadowOf(add).getResultIntent());
    }

    @Test
    public void addAnAlarmThenSwitchItOff() {
        AlarmActivity alarms = new MyTab().open(R.id.rl_alarm, AlarmActivity.class).get();
        assertEquals(View.VISIBLE, alarms.findViewById(R.id.tv_empty_alarm).getVisibility());
        MyTab.click(alarms.findViewById(R.id.iv_right));
        addThroughTheScreen(alarms, shadowOf(alarms).getNextStartedActivityForResult());

        List<AlarmModel> stored = DataSupport.findAll(AlarmModel.class);
        assertEquals(1, stored.size());
        assertEquals("7", stored.get(0).getHour());
        assertEquals("1;2;3;4;5", stored.get(0).getRepeat_time());
        assertEquals(1, stored.get(0).getAlarm_tag());
        // Saving sends one smart-alarm broadcast, and switching the alarm off below sends a
        // second.
        assertEquals(1, smartAlarmBroadcasts());
        View row = row(alarms, 0);
        assertEquals("07:30", ((TextView) row.findViewById(R.id.tv_time)).getText().toString());
        assertEquals("Alarm wakeup", ((TextView) row.findViewById(R.id.tv_tag)).getText().toString());

        MyTab.click(row.findViewById(R.id.sc_enable));
        assertEquals("close", DataSupport.findAll(AlarmModel.class).get(0).getStatus());
        assertEquals(2, smartAlarmBroadcasts());
    }

    @Test
    public void editingChangesTheStoredAlarmAndOpensIt() {
        // A closed one-time alarm with tag 2, which the edit screen shows as "Alarm sleep".
        AlarmModel closed = alarm("6", "0", "", System.currentTimeMillis());
        closed.setStatus("close");
        closed.setAlarm_tag(2);
        closed.save();
        AlarmActivity alarms = new MyTab().open(R.id.rl_alarm, AlarmActivity.class).get();
        MyTab.click(row(alarms, 0));
        ShadowActivity.IntentForResult edit = shadowOf(alarms).getNextStartedActivityForResult();
        // Clicking the row passes the stored alarm as the serializable extra "alarm".
        assertEquals("6", ((AlarmModel) edit.intent.getSerializableExtra("alarm")).getHour());
        AddAlarmActivity shown = Robolectric.buildActivity(AddAlarmActivity.class, edit.intent).setup().get();
        assertEquals("Alarm sleep", ((TextView) shown.findViewById(R.id.tv_tag)).getText().toString());
        // Saving the edit replaces the stored alarm instead of adding one, and turns it back to
        // "open".
        addThroughTheScreen(alarms, edit);

        List<AlarmModel> stored = DataSupport.findAll(AlarmModel.class);
        assertEquals(1, stored.size());
        assertEquals("7", stored.get(0).getHour());
        assertEquals("open", stored.get(0).getStatus());
    }

    @Test
    public void oneTimeAlarmShowsClosedOnlyAfterItRang() {
        long now = System.currentTimeMillis();
        alarm("0", "0", "", now);                          // rings next midnight
        alarm("0", "0", "", now - 2 * 24 * 3600 * 1000L);  // rang two nights ago
        // It repeats on days 0 and 6, so its age does not close it, and it reads as "Weekend".
        alarm("0", "0", "0;6", now - 2 * 24 * 3600 * 1000L);
        AlarmActivity alarms = new MyTab().open(R.id.rl_alarm, AlarmActivity.class).get();
        assertTrue(((SwitchCompat) row(alarms, 0).findViewById(R.id.sc_enable)).isChecked());
        assertFalse(((SwitchCompat) row(alarms, 1).findViewById(R.id.sc_enable)).isChecked());
        assertTrue(((SwitchCompat) row(alarms, 2).findViewById(R.id.sc_enable)).isChecked());
        assertEquals("Weekend", ((TextView) row(alarms, 2).findViewById(R.id.tv_week)).getText().toString());
    }

    @Test
    public void atMostThreeAlarms() {
        // Three saved alarms already reach the limit.
        for (int i = 0; i < 3; i++) alarm("8", "0", "", System.currentTimeMillis());
        AlarmActivity alarms = new MyTab().open(R.id.rl_alarm, AlarmActivity.class).get();
        MyTab.click(alarms.findViewById(R.id.iv_right));
        // A fourth add shows the limit toast and starts no screen.
        assertEquals(alarms.getString(R.string.alarm_count_max), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(alarms).getNextStartedActivity());
    }

    @Test
    public void customRepeatJoinsTheCheckedDays() {
        AddAlarmActivity add = Robolectric.buildActivity(AddAlarmActivity.class).setup().get();
        MyTab.click(add.findViewById(R.id.rl_repeat));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 0);
        // getRootView reaches the dialog's whole view tree from one of its day rows.
        View custom = ShadowDialog.getLatestDialog().findViewById(R.id.ll_mon).getRootView();
        MyTab.click(custom.findViewById(R.id.ll_mon));
        MyTab.click(custom.findViewById(R.id.ll_wed));
        MyTab.click(custom.findViewById(R.id.tv_ok));
        assertEquals("Monday、Wednesday", ((TextView) add.findViewById(R.id.tv_repeat)).getText().toString());
    }
}
