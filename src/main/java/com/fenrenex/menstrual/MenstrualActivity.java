/*
 * Screen showing a menstrual calendar with month navigation, start and end switches and a settings
 * entry. init wires the bound views into the calendar view and presets the two switches from a
 * stored period length. OnClick handles the five bound clicks, and pushFragment opens the settings
 * screen over the layout's container.
 */
package com.fenrenex.menstrual;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.fenrenex.R;
import com.fenrenex.base.BaseActivity;
import com.fenrenex.base.BaseFragment;
import com.fenrenex.utils.SPUtils;

public class MenstrualActivity extends BaseActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.calendar_view)
    MenstrualCalendarView menstrualView;
    @BindView(R.id.tv_date)
    TextView tvDate;
    @BindView(R.id.sc_start)
    SwitchCompat scStart;
    @BindView(R.id.sc_end)
    SwitchCompat scEnd;
    @BindView(R.id.rl_start)
    RelativeLayout rlStart;
    @BindView(R.id.rl_end)
    RelativeLayout rlEnd;
    @BindView(R.id.ll_setting)
    LinearLayout ll_set;
    @BindView(R.id.ll_tip)
    LinearLayout ll_tip;
    @BindView(R.id.tv_calculate)
    TextView tvCalculate;

    @Override
    public void init() {
        tvTitle.setText(R.string.menstrual_recrod);
        tvTitle.setVisibility(View.VISIBLE);
        menstrualView.initView();
        menstrualView.setSubViews(ll_set, ll_tip, tvCalculate);
        tvDate.setText(menstrualView.getDate());
        // Stored period length, 5 when nothing was saved.
        int history_menstrual_days = (int) SPUtils.get(this, "menstrual_days", 5);
        // Whole days since the Unix epoch: epoch seconds, truncated to int, divided by 86400.
        int day = (int) (System.currentTimeMillis() / 1000 - 0) / (24 * 3600);
        // Start is checked when that day count lies in 0..history_menstrual_days, end only when it
        // equals the limit.
        if (day >= 0 && day <= history_menstrual_days) {
            scStart.setChecked(true);
        }
        if (day == history_menstrual_days) {
            scEnd.setChecked(true);
        }
        menstrualView.setSwitchCompat(scStart, scEnd, rlStart, rlEnd);
    }


    @Override
    protected int getResourceId() {
        return R.layout.activity_menstrual;
    }

    @OnClick({R.id.iv_date_left, R.id.iv_date_right, R.id.rl_set, R.id.iv_back, R.id.tv_today})
    public void OnClick(View v) {
        switch (v.getId()) {
            case R.id.iv_date_left:
                // The date label is re-read after each move so it shows the calendar's new month.
                menstrualView.prevMonth();
                tvDate.setText(menstrualView.getDate());
                break;
            case R.id.iv_date_right:
                menstrualView.nextMonth();
                tvDate.setText(menstrualView.getDate());
                break;
            case R.id.rl_set:
                pushFragment(SetMenstrualFragment.newFragment(this));
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_today:
                menstrualView.today();
                tvDate.setText(menstrualView.getDate());
                break;
        }
    }

    public void updateCalendar(){
        menstrualView.updateCalendarView();
    }

    private void pushFragment(BaseFragment fragment) {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // The class name serves as the tag, so a second tap while the fragment is already
            // added does nothing.
            if (fragmentManager.findFragmentByTag(fragment.getClass().getName()) == null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.rl_container, fragment, fragment.getClass().getName());
                // With the fragment on the back stack, Back removes it instead of closing the
                // activity.
                fragmentTransaction.addToBackStack(fragment.getClass().getName());
                fragmentTransaction.show(fragment);
                fragmentTransaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
