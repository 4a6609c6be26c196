/*
 * Checks the profile screen opened from the My tab: its default texts, each row's dialog, the
 * values stored through SPUtils, and the unit screen. Rows are edited through pick, which clicks a
 * row, fills one NumberPicker or the big and little pair in the latest dialog, and confirms.
 * Results are read back from the stored preferences and from the row texts. Units are switched on
 * UnitActivity, built from the intent the unit row started, and the profile is then paused and
 * resumed so it redraws its rows.
 */
package com.fenrenex.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenrenex.R;
import com.fenrenex.my.MyTab;
import com.fenrenex.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Profile and units from the My tab; each value is stored in both units where it has two. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private static String text(ProfileActivity p, int id) {
        return ((TextView) p.findViewById(id)).getText().toString();
    }

    private static Object stored(String key) {
        // The default of -1 keeps a missing key from matching any value these tests expect.
        return SPUtils.get(RuntimeEnvironment.getApplication(), key, -1);
    }

    /** Opens a row's picker dialog, sets its picker(s) and confirms. */
    private static Dialog pick(ProfileActivity p, int row, int... values) {
        MyTab.click(p.findViewById(row));
        Dialog d = ShadowDialog.getLatestDialog();
        // One value fills the single picker. Two values fill the big picker, then the little one,
        // as in height entered in feet: 5 and 7 give 5.07 ft below.
        int[] pickers = values.length == 1 ? new int[]{R.id.numberPicker} : new int[]{R.id.numberPicker_big, R.id.numberPicker_little};
        for (int i = 0; i < values.length; i++) ((NumberPicker) d.findViewById(pickers[i])).setValue(values[i]);
        MyTab.click(d.findViewById(R.id.tv_positive));
        return d;
    }

    @Test
    public void editTheProfileInMetricThenSwitchUnits() {
        ActivityController<ProfileActivity> controller = new MyTab().open(R.id.rl_info, ProfileActivity.class);
        ProfileActivity p = controller.get();
        assertEquals("Male", text(p, R.id.tv_gender));
        assertEquals("170 cm", text(p, R.id.tv_height));
        assertEquals("20 years old", text(p, R.id.tv_age));
        assertEquals("Activity goal", ((TextView) ((ViewGroup) p.findViewById(R.id.rl_step_goal)).getChildAt(0)).getText().toString());

        MyTab.click(p.findViewById(R.id.rl_gender));
        Dialog gender = ShadowDialog.getLatestDialog();
        ((RadioButton) gender.findViewById(R.id.rb_woman)).setChecked(true);
        MyTab.click(gender.findViewById(R.id.tv_positive));
        // Checking the woman button stores 1 under user_sex, and the row must then read Female.
        assertEquals(1, stored("user_sex"));
        assertEquals("Female", text(p, R.id.tv_gender));

        pick(p, R.id.rl_age, 33);
        assertEquals(33, stored("user_age"));
        assertEquals("33 years old", text(p, R.id.tv_age));
        // Weight is stored in both units. 70 kg × 2.2046 ≈ 154.3, stored as 154 lb. The goal of 65
        // kg gives ≈ 143.3, stored as 143 lb.
        pick(p, R.id.rl_weight, 70);
        assertEquals(70, stored("user_weight"));
        assertEquals(154, stored("user_weight_pound"));
        pick(p, R.id.rl_weight_goal, 65);
        assertEquals(143, stored("user_weight_target_pound"));
        // 180 cm is also stored as a float in feet: 180 / 30.48 ≈ 5.9055, checked to within 0.001.
        pick(p, R.id.rl_height, 180);
        assertEquals(180, stored("user_height"));
        assertEquals(5.9055, (float) SPUtils.get(RuntimeEnvironment.getApplication(), "user_height_foot", 0f), 1e-3);
        // The step-goal picker's value is not the stored count. Picking 9 stores 10000 under
        // target_steps, and an ACTION_TARGET_STEPS_CHANGED broadcast must have been sent.
        pick(p, R.id.rl_step_goal, 9);
        assertEquals(10000, stored("target_steps"));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.fenrenex.ACTION_TARGET_STEPS_CHANGED".equals(i.getAction())));
        pick(p, R.id.rl_sleep_goal, 7);
        assertEquals("7 h", text(p, R.id.tv_sleep_goal));

        MyTab.click(p.findViewById(R.id.rl_unit));
        // UnitActivity is built from the intent the unit row started. Its three rows store pounds,
        // miles and weather_unit 1, and an ACTION_SET_PROFILE broadcast must follow.
        UnitActivity units = Robolectric.buildActivity(UnitActivity.class, shadowOf(p).getNextStartedActivity()).setup().get();
        MyTab.click(units.findViewById(R.id.rl_unit_pb));
        MyTab.click(units.findViewById(R.id.rl_unit_ml));
        MyTab.click(units.findViewById(R.id.rl_unit_f));
        assertEquals("pounds", SPUtils.get(units, "unit_weight", ""));
        assertEquals("miles", SPUtils.get(units, "unit", ""));
        assertEquals(1, stored("weather_unit"));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.fenrenex.ACTION_SET_PROFILE".equals(i.getAction())));

        // Pause and resume make the profile redraw in the new units. The pound values stored
        // earlier show unchanged, and 5.9055 ft shows rounded to two places as 5.91 ft.
        controller.pause().resume();
        assertEquals("154 lb", text(p, R.id.tv_weight));
        assertEquals("143 lb", text(p, R.id.tv_weight_goal));
        assertEquals("5.91 ft", text(p, R.id.tv_height));
    }

    @Test
    public void imperialEntriesAreStoredInMetricToo() {
        // Imperial units are stored before the screen opens, so the pickers take pounds and feet
        // and the metric keys are derived: 122 lb / 2.2046 ≈ 55.3, stored as 55 kg.
        SPUtils.put(RuntimeEnvironment.getApplication(), "unit", "miles");
        SPUtils.put(RuntimeEnvironment.getApplication(), "unit_weight", "pounds");
        ActivityController<ProfileActivity> controller = new MyTab().open(R.id.rl_info, ProfileActivity.class);
        ProfileActivity p = controller.get();
        pick(p, R.id.rl_weight, 122);
        assertEquals(55, stored("user_weight"));
        controller.pause().resume();
        assertEquals("122 lb", text(p, R.id.tv_weight));
        // Feet 5 and 7 store 5.07 ft, and 5.07 × 30.48 ≈ 154.5 is stored as 155 cm.
        pick(p, R.id.rl_height, 5, 7);
        assertEquals(5.07f, (float) SPUtils.get(RuntimeEnvironment.getApplication(), "user_height_foot", 0f), 1e-4);
        assertEquals(155, stored("user_height"));
        assertEquals("5.07 ft", text(p, R.id.tv_height));

        // 8 and 50 are rejected. The dialog stays showing, and the stored height is still 155.
        Dialog tooTall = pick(p, R.id.rl_height, 8, 50);
        assertTrue(tooTall.isShowing());
        assertEquals(155, stored("user_height"));
    }
}
