/*
 * Lets the user enter a calendar event and saves it through
 * CalendarReminderUtils.addCalendarEvent. The event has a title, an all-day switch, start and end
 * times, and a reminder offset. The view fields are filled by the companion binder, init seeds the
 * start as now and the end one hour later, and OnClick dispatches each tap. Times are edited in a
 * three-picker dialog whose day choices run 60 days from today. The reminder is picked in one
 * dialog, with a second dialog for a custom offset; both write the shared notifyTime and
 * notifyMinute fields that the save path reads.
 */
package com.fenrenex.find.calendar;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.fenrenex.R;
import com.fenrenex.base.BaseActivity;
import com.fenrenex.base.BasePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AddCalendarEventActivity extends BaseActivity {

    /**
     * notifyTime holds one of these three modes; notifyMinute carries the matching offset in
     * minutes for the calendar helper.
     */
    private final static int NOTIFY_NONE = 0;  // 不提醒
    private final static int NOTIFY_START_TIME = 1; // 事件开始时提醒
    private final static int NOTIFY_CUSTOM = 2; // 自定义时间

    /**
     * Package-private fields that AddCalendarEventActivity$$ViewBinder assigns and clears by name,
     * so renaming or retyping them breaks the binder.
     */
    EditText etTitle;
    SwitchCompat scAll;

    TextView tvStart;
    TextView tvEnd;

    LinearLayout llEventTime;
    TextView tvNotifyTime;


    /**
     * Epoch milliseconds; the pickers overwrite them and the save path compares them.
     */
    long startTime;
    long endTime;

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    /**
     * Starts as NOTIFY_START_TIME with notifyMinute 0, meaning remind when the event starts unless
     * the user changes it.
     */
    int notifyTime = NOTIFY_START_TIME;//这个提示时间
    /**
     * 0 for start-time mode, -1 after choosing no reminder, or the custom count in minutes (e.g. 2
     * hours gives 120).
     */
    int notifyMinute = 0;//上面的数据，经过处理得到的里面的分钟 用于计算提示时间

    @Override
    protected void init() {
        ImageView back = findViewById(R.id.iv_back);
        back.setImageResource(R.drawable.ic_close_black_24dp);

        ImageView save = findViewById(R.id.iv_right);
        save.setImageResource(R.drawable.ic_save_black_24dp);
        save.setVisibility(View.VISIBLE);

        TextView title = findViewById(R.id.tv_title);
        title.setText(R.string.add_event);

        startTime = System.currentTimeMillis();
        // Default one-hour window: end = start + 3,600,000 ms.
        endTime = startTime + 60 * 60 * 1000;

        tvStart.setText(dateFormat.format(startTime));
        tvEnd.setText(dateFormat.format(endTime));

    }

    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.iv_right:
                // Only a strictly earlier end is refused; an end equal to the start is saved.
                if (endTime < startTime) {
                    Toast.makeText(AddCalendarEventActivity.this, R.string.end_time_error, Toast.LENGTH_LONG).show();
                    return;
                }

               // notifyMinute is passed as is, so -1 reaches the helper when no reminder is
               // chosen; the description is always null.
               CalendarReminderUtils.addCalendarEvent(this,
                        etTitle.getText().toString(),
                        null, //des
                        startTime,
                        endTime,
                        notifyMinute,
                        scAll.isChecked());

                finish();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_start:
                onStartTime();
                break;
            case R.id.tv_end:
                onEndTime();
                break;
            case R.id.rl_add_event_notify:
                showNotifyTime();
                break;
        }
    }

    /**
     * Opens the time dialog preset from endTime. On confirm, it rebuilds endTime from today plus
     * the chosen day offset, hour and minute, and updates tvEnd.
     */
    private void onEndTime() {
        View timeSelectView = LayoutInflater.from(this).inflate(R.layout.event_time, null, false);
        BasePicker npDate = timeSelectView.findViewById(R.id.np_date);
        BasePicker npHour = timeSelectView.findViewById(R.id.np_hour);
        BasePicker npMinute = timeSelectView.findViewById(R.id.np_minute);

        String[] days = getDateValues();
        String[] hours = new String[24];
        String[] minutes = new String[60];
        // One loop fills both arrays: hours gets 0-23 and minutes gets 0-59.
        for (int i = 0; i < 60; i++) {
            if (i < hours.length)
                hours[i] = "" + i;
            minutes[i] = "" + i;
        }
        npDate.setDisplayedValues(days);
        npHour.setDisplayedValues(hours);
        npMinute.setDisplayedValues(minutes);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(endTime);

        // Picker values are indexes into the displayed arrays, so each range is 0 to length-1, and
        // the day index equals days from today.
        npDate.setMaxValue(days.length - 1);
        npDate.setMinValue(0);
        npHour.setMaxValue(hours.length - 1);
        npHour.setMinValue(0);
        npMinute.setMaxValue(minutes.length - 1);
        npMinute.setMinValue(0);
        npDate.setNumberPickerDividerColor(R.color.transparent);
        npHour.setNumberPickerDividerColor(R.color.transparent);
        npMinute.setNumberPickerDividerColor(R.color.transparent);

        // If endTime falls outside the 60 listed days, dayValue returns 0 and the picker shows
        // today.
        npDate.setValue(dayValue(c, days));
        npHour.setValue(c.get(Calendar.HOUR_OF_DAY));
        npMinute.setValue(c.get(Calendar.MINUTE));
        AlertDialog timeDialog = new AlertDialog.Builder(this).setView(timeSelectView).create();
        timeDialog.show();
        timeSelectView.findViewById(R.id.tv_positive).setOnClickListener(v -> {
            // Starting from the current moment matches getDateValues, whose index 0 is today. For
            // example, day index 3 with 9 and 30 gives three days from now at 09:30:00.
            // Milliseconds keep the current clock's value.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, npDate.getValue());
            calendar.set(Calendar.HOUR_OF_DAY, npHour.getValue());
            calendar.set(Calendar.MINUTE, npMinute.getValue());
            calendar.set(Calendar.SECOND, 0);
            endTime = calendar.getTimeInMillis();
            // The label uses a fixed pattern instead of dateFormat, but it has the same yyyy-MM-dd
            // HH:mm shape.
            tvEnd.setText(String.format(Locale.ENGLISH, "%04d-%02d-%02d %02d:%02d",
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE)));
            timeDialog.dismiss();
        });

        timeSelectView.findViewById(R.id.tv_negative).setOnClickListener(v -> {
            timeDialog.dismiss();
        });

    }

    /**
     * Works like onEndTime but reads and writes startTime and tvStart; a start placed after the
     * end is only caught when saving.
     */
    private void onStartTime() {
        View timeSelectView = LayoutInflater.from(this).inflate(R.layout.event_time, null, false);
        BasePicker npDate = timeSelectView.findViewById(R.id.np_date);
        BasePicker npHour = timeSelectView.findViewById(R.id.np_hour);
        BasePicker npMinute = timeSelectView.findViewById(R.id.np_minute);

        String[] days = getDateValues();
        String[] hours = new String[24];
        String[] minutes = new String[60];
        for (int i = 0; i < 60; i++) {
            if (i < hours.length)
                hours[i] = "" + i;
            minutes[i] = "" + i;
        }
        npDate.setDisplayedValues(days);
        npHour.setDisplayedValues(hours);
        npMinute.setDisplayedValues(minutes);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(startTime);

        npDate.setMaxValue(days.length - 1);
        npDate.setMinValue(0);
        npHour.setMaxValue(hours.length - 1);
        npHour.setMinValue(0);
        npMinute.setMaxValue(minutes.length - 1);
        npMinute.setMinValue(0);
        npDate.setNumberPickerDividerColor(R.color.transparent);
        npHour.setNumberPickerDividerColor(R.color.transparent);
        npMinute.setNumberPickerDividerColor(R.color.transparent);

        npDate.setValue(dayValue(c, days));
        npHour.setValue(c.get(Calendar.HOUR_OF_DAY));
        npMinute.setValue(c.get(Calendar.MINUTE));
        AlertDialog timeDialog = new AlertDialog.Builder(this).setView(timeSelectView).create();
        timeDialog.show();
        timeSelectView.findViewById(R.id.tv_positive).setOnClickListener(v -> {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, npDate.getValue());
            calendar.set(Calendar.HOUR_OF_DAY, npHour.getValue());
            calendar.set(Calendar.MINUTE, npMinute.getValue());
            calendar.set(Calendar.SECOND, 0);
            startTime = calendar.getTimeInMillis();
            tvStart.setText(String.format(Locale.ENGLISH, "%04d-%02d-%02d %02d:%02d",
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE)));
            timeDialog.dismiss();
        });

        timeSelectView.findViewById(R.id.tv_negative).setOnClickListener(v -> {
            timeDialog.dismiss();
        });
    }

    /**
     * Builds 60 day labels from today onward through the date_format2 resource; Calendar months
     * are 0-based, hence the +1.
     */
    private String[] getDateValues() {
        Calendar calendar = Calendar.getInstance();
        String[] result = new String[60];
        for (int i = 0; i < 60; i++) {
            result[i] = String.format(Locale.ENGLISH, getString(R.string.date_format2), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return result;
    }

    /**
     * Formats c's day the same way as getDateValues and compares strings to find its index;
     * returns 0 when nothing matches.
     */
    private int dayValue(Calendar c, String[] dayValues) {
        String cur = String.format(Locale.ENGLISH, getString(R.string.date_format2),
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH));
        int index = 0;
        for (int i = 0; i < dayValues.length; i++) {
            if (cur.equals(dayValues[i])) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Each preset row applies its choice to the fields and label at once, so confirm only closes.
     * Cancel restores the values saved when the dialog opened.
     */
    private void showNotifyTime() {
        View view = LayoutInflater.from(this).inflate(R.layout.alert_notify_time, null, false);
        int oldNotifyTime = notifyTime;  // 点击取消时恢复原数据
        int oldNotifyMinute = notifyMinute;
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        dialog.show();

        View vNone = view.findViewById(R.id.v_notify);
        View vStartTime = view.findViewById(R.id.v_start_time);

        // Marks the current mode; in custom mode neither preset row is marked.
        if (notifyTime == NOTIFY_NONE) {
            vNone.setBackground(getDrawable(R.drawable.ic_uncheck_circle_black_24dp));
            vStartTime.setBackground(getDrawable(R.drawable.ic_gray_circle));
        } else if (notifyTime == NOTIFY_START_TIME) {
            vStartTime.setBackground(getDrawable(R.drawable.ic_uncheck_circle_black_24dp));
            vNone.setBackground(getDrawable(R.drawable.ic_gray_circle));
        } else {
            vStartTime.setBackground(getDrawable(R.drawable.ic_gray_circle));
            vNone.setBackground(getDrawable(R.drawable.ic_gray_circle));
        }

        view.findViewById(R.id.rl_unnotify).setOnClickListener(v -> {
            vNone.setBackground(getDrawable(R.drawable.ic_uncheck_circle_black_24dp));
            vStartTime.setBackground(getDrawable(R.drawable.ic_gray_circle));
            tvNotifyTime.setText(R.string.un_notify);
            notifyTime = NOTIFY_NONE;
            // -1 stands for no reminder on the save path.
            this.notifyMinute = -1;
        });

        view.findViewById(R.id.rl_start_time).setOnClickListener(v -> {
            vStartTime.setBackground(getDrawable(R.drawable.ic_uncheck_circle_black_24dp));
            vNone.setBackground(getDrawable(R.drawable.ic_gray_circle));
            tvNotifyTime.setText(R.string.event_start);
            notifyTime = NOTIFY_START_TIME;
            notifyMinute = 0;
        });

        // Closing here skips this dialog's cancel restore; showCustomTime takes its own copy of
        // notifyTime.
        view.findViewById(R.id.rl_custom).setOnClickListener(v -> {
            dialog.dismiss();
            showCustomTime();
        });

        view.findViewById(R.id.tv_positive).setOnClickListener(v -> {
            dialog.dismiss();
        });

        view.findViewById(R.id.tv_negative).setOnClickListener(v -> {
            dialog.dismiss();
            notifyTime = oldNotifyTime;
            notifyMinute = oldNotifyMinute;

            // For custom mode, cancel shows only the generic custom label, not the text with the
            // minute count.
            if(notifyTime == NOTIFY_NONE){
                tvNotifyTime.setText(R.string.un_notify);
            }else if(notifyTime == NOTIFY_START_TIME){
                tvNotifyTime.setText(R.string.event_start);
            }
            else{
                tvNotifyTime.setText(R.string.custom_time);
            }
        });
    }

    /**
     * Shows a count picker and a unit picker, where unit index 0 is hours and 1 is minutes.
     * Confirm turns them into notifyMinute and switches to NOTIFY_CUSTOM.
     */
    private void showCustomTime() {
        View view = LayoutInflater.from(this).inflate(R.layout.calendar_add_notify_view, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        dialog.show();
        int oldNotifyTime = notifyTime;

        NumberPicker countPicker = view.findViewById(R.id.np_data);
        NumberPicker unitPicker = view.findViewById(R.id.np_style);
        // Blocking descendant focus keeps the pickers' text fields from taking focus and raising
        // the keyboard.
        countPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        unitPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        unitPicker.setDisplayedValues(new String[]{getString(R.string.hour), getString(R.string.minute)});
        // Labels run "1" to "59"; picker index i stands for count i+1.
        String[] counts = new String[59];
        for (int i = 0; i < counts.length; i++) {
            counts[i] = "" + (i + 1);
        }
        countPicker.setDisplayedValues(counts);
        // Starts in hours mode: index range 0-23 means 1-24 hours.
        countPicker.setMaxValue(23);
        countPicker.setMinValue(0);
        unitPicker.setMinValue(0);
        unitPicker.setMaxValue(1);

        // 单位为小时时最多 24，分钟时最多 59
        unitPicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
            // Changing the unit resets the index range: 0-23 for hours, 0-58 (1-59) for minutes.
            if (newVal == 0) {
                countPicker.setMaxValue(23);
                countPicker.setMinValue(0);
            } else if (newVal == 1) {
                countPicker.setMaxValue(58);
                countPicker.setMinValue(0);
            }
        });

        view.findViewById(R.id.tv_positive).setOnClickListener(v -> {
            // Example: index 4 gives 5, which becomes 300 minutes when hours are selected and
            // stays 5 when minutes are selected.
            int min = countPicker.getValue() + 1;
            if (unitPicker.getValue() == 0) {
                min = min * 60;
            }
            this.notifyTime = NOTIFY_CUSTOM;
            this.notifyMinute = min;
            // ahead_minute is filled with the minute count, so an hour choice is shown in minutes
            // (e.g. 120 for 2 hours).
            this.tvNotifyTime.setText(String.format(Locale.CHINA, getResources().getString(R.string.ahead_minute), min));
            dialog.dismiss();
        });

        view.findViewById(R.id.tv_negative).setOnClickListener(v -> {
            dialog.dismiss();
            // This dialog writes no field before confirm, so restoring notifyTime leaves the state
            // as it was on open.
            notifyTime = oldNotifyTime;
        });
    }

    @Override
    protected int getResourceId() {
        return R.layout.activity_add_calendar_event;
    }
}
