/*
 * Opens MenstrualActivity from the My tab and checks month navigation, the settings sheet and the
 * day types the calendar derives from a saved start date, period length and cycle length. The
 * second test stores a start three days back and uses today's end and start switches, then reads
 * what they wrote through SPUtils. Dates are values from MenstrualCalendarView.parse, and the
 * tests add whole days to them, as in first + 30.
 */
package com.fenrenex.menstrual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.fenrenex.R;
import com.fenrenex.my.MyTab;
import com.fenrenex.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Locale;

/** The menstrual calendar from the My tab: cycle settings, predictions and recording a start. */
@RunWith(RobolectricTestRunner.class)
public class MenstrualTest {

    private static String text(MenstrualActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void setTheCycleAndSeeThePrediction() {
        SPUtils.put(RuntimeEnvironment.getApplication(), "has_menstrual", true);
        MenstrualActivity screen = new MyTab().open(R.id.rl_menstrual, MenstrualActivity.class).get();
        // With no "menstrual_set" saved, the summary shows the unset text and the tip row stays
        // hidden.
        assertEquals(screen.getString(R.string.my_menstrual_unset), text(screen, R.id.tv_calculate));
        assertEquals(View.GONE, screen.findViewById(R.id.ll_tip).getVisibility());
        Calendar now = Calendar.getInstance();
        // The header shows the year and a zero-padded month, e.g. 2026-03.
        String month = String.format(Locale.US, "%d-%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
        assertEquals(month, text(screen, R.id.tv_date));
        MyTab.click(screen.findViewById(R.id.iv_date_right));
        MyTab.click(screen.findViewById(R.id.iv_date_right));
        // Two steps forward and one back end one month ahead of the current month, so the header
        // differs.
        MyTab.click(screen.findViewById(R.id.iv_date_left));
        assertTrue(!month.equals(text(screen, R.id.tv_date)));
        // tv_today brings the header back to the current month.
        MyTab.click(screen.findViewById(R.id.tv_today));
        assertEquals(month, text(screen, R.id.tv_date));

        MyTab.click(screen.findViewById(R.id.rl_set));
        // The settings sheet is a fragment tagged with its class name, which is how it is found
        // here.
        View set = screen.getSupportFragmentManager().findFragmentByTag(SetMenstrualFragment.class.getName()).getView();
        Calendar start = Calendar.getInstance();
        // The last period started ten days ago.
        start.add(Calendar.DAY_OF_MONTH, -10);
        ((DatePicker) set.findViewById(R.id.dp_last)).updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        ((NumberPicker) set.findViewById(R.id.np_days)).setValue(6);
        ((NumberPicker) set.findViewById(R.id.np_cycle)).setValue(30);
        MyTab.click(set.findViewById(R.id.tv_save));
        // Saving removes the sheet, so the tag lookup finds nothing.
        assertEquals(null, screen.getSupportFragmentManager().findFragmentByTag(SetMenstrualFragment.class.getName()));

        // The start is read back from storage, so the checks below use the day exactly as it was
        // saved.
        long first = MenstrualCalendarView.parse((String) SPUtils.get(screen, "menstrual_set", ""));
        // The next start is first + 30, the cycle length set on the picker.
        assertEquals(screen.getString(R.string.my_menstrual_next, MenstrualCalendarView.format(first + 30)), text(screen, R.id.tv_calculate));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_tip).getVisibility());
        MenstrualCalendarView calendar = screen.findViewById(R.id.calendar_view);
        // With a start day of first, a 6-day period and a 30-day cycle: first..first+5 is period,
        // first+6 is safe, first+11..first+20 is fertile around ovulation at first+16, which is 14
        // days before the next start at first+30, and first+21 is safe again.
        assertEquals(MenstrualCalendarView.SAFE, calendar.dayType(first - 1));
        assertEquals(MenstrualCalendarView.PERIOD, calendar.dayType(first + 5));
        assertEquals(MenstrualCalendarView.SAFE, calendar.dayType(first + 6));
        assertEquals(MenstrualCalendarView.FERTILE, calendar.dayType(first + 11));
        assertEquals(MenstrualCalendarView.OVULATION, calendar.dayType(first + 16));
        assertEquals(MenstrualCalendarView.FERTILE, calendar.dayType(first + 20));
        assertEquals(MenstrualCalendarView.SAFE, calendar.dayType(first + 21));
        assertEquals(MenstrualCalendarView.PERIOD, calendar.dayType(first + 30));
    }

    @Test
    public void todaysSwitchesRecordThePeriodEndAndANewStart() {
        Calendar now = Calendar.getInstance();
        // Today as a day value, parsed from an unpadded year-month-day string.
        long today = MenstrualCalendarView.parse(String.format(Locale.US, "%d-%d-%d",
                now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH)));
        SPUtils.put(RuntimeEnvironment.getApplication(), "has_menstrual", true);
        // The period began three days ago, so today and tomorrow fall inside it.
        SPUtils.put(RuntimeEnvironment.getApplication(), "menstrual_set", MenstrualCalendarView.format(today - 3));
        MenstrualActivity screen = new MyTab().open(R.id.rl_menstrual, MenstrualActivity.class).get();
        MenstrualCalendarView calendar = screen.findViewById(R.id.calendar_view);
        SwitchCompat start = screen.findViewById(R.id.sc_start);
        SwitchCompat end = screen.findViewById(R.id.sc_end);
        // Today is not a start day, so the start switch is off, and the end row shows during the
        // period.
        assertEquals(false, start.isChecked());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_end).getVisibility());
        assertEquals(MenstrualCalendarView.PERIOD, calendar.dayType(today + 1));

        MyTab.click(end);
        // Ending today records 4 days: the start day, today - 3, through today inclusive.
        assertEquals(4, SPUtils.get(screen, "menstrual_days", 0));
        assertEquals(MenstrualCalendarView.PERIOD, calendar.dayType(today));
        // The period now stops at today, so tomorrow turns safe.
        assertEquals(MenstrualCalendarView.SAFE, calendar.dayType(today + 1));

        MyTab.click(start);
        // Switching start today saves today as the new start and hides the end row.
        assertEquals(MenstrualCalendarView.format(today), SPUtils.get(screen, "menstrual_set", ""));
        assertEquals(View.GONE, screen.findViewById(R.id.rl_end).getVisibility());
    }
}
