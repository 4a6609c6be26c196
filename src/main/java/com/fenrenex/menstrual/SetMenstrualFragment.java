/*
 * Lets the user choose the last period start, the period length and the cycle length. The pickers
 * are prefilled from SPUtils, and the values are saved under the keys MenstrualCalendarView reads.
 * The fragment has to be made by newFragment so that activity is set, because saving calls
 * activity.updateCalendar before popping back.
 */
package com.fenrenex.menstrual;

import android.view.View;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fenrenex.R;
import com.fenrenex.base.BaseFragment;
import com.fenrenex.utils.SPUtils;

/**
 * Cycle settings pushed over the menstrual calendar: last period start, period length and cycle
 * length. Saving stores them and redraws the calendar of the activity that pushed it.
 */
public class SetMenstrualFragment extends BaseFragment {

    private MenstrualActivity activity;

    public static SetMenstrualFragment newFragment(MenstrualActivity activity) {
        SetMenstrualFragment fragment = new SetMenstrualFragment();
        fragment.activity = activity;
        return fragment;
    }

    @Override
    public int getViewID() {
        return R.layout.fragment_set_menstrual;
    }

    @Override
    public void initView() {
        ((TextView) rootView.findViewById(R.id.tv_title)).setText(R.string.my_menstrual_setting);
        DatePicker datePicker = rootView.findViewById(R.id.dp_last);
        NumberPicker npDays = rootView.findViewById(R.id.np_days);
        NumberPicker npCycle = rootView.findViewById(R.id.np_cycle);
        // Period length can be set from 2 to 14 days.
        npDays.setMinValue(2);
        npDays.setMaxValue(14);
        npDays.setValue(getSPInt("menstrual_days", 5));
        // Cycle length can be set from 15 to 60 days; at 15, ovulation (cycle - 14) still falls at
        // offset 1.
        npCycle.setMinValue(15);
        npCycle.setMaxValue(60);
        npCycle.setValue(getSPInt("menstrual_duration", 28));
        String last = getSPString("menstrual_set");
        if (!last.isEmpty()) {
            String[] p = last.split("-");
            // The stored yyyy-MM-dd is split by hand; DatePicker months are zero-based, hence
            // minus one.
            datePicker.updateDate(Integer.parseInt(p[0]), Integer.parseInt(p[1]) - 1, Integer.parseInt(p[2]));
        }
        // No future day can be picked as the last period start.
        datePicker.setMaxDate(System.currentTimeMillis());
        rootView.findViewById(R.id.iv_back).setOnClickListener(v -> pop());
        rootView.findViewById(R.id.tv_save).setOnClickListener(v -> {
            // Stored in the zero-padded yyyy-MM-dd form that MenstrualCalendarView.parse reads
            // back.
            putSP("menstrual_set", String.format(java.util.Locale.US, "%d-%02d-%02d",
                    datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
            putSP("menstrual_days", npDays.getValue());
            putSP("menstrual_duration", npCycle.getValue());
            activity.updateCalendar();
            pop();
        });
    }
}
