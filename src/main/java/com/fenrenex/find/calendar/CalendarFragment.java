/*
 * Shows a month grid, the events of a chosen day and controls to add, delete, clear and sync
 * calendar events and to set a reminder lead time. The grid's CalendarAdapter holds the shown
 * month and the selected day. Tapping a cell calls onclickDate, which swaps in eventList and
 * refreshes the list adapter. Deleting or clearing events refreshes both adapters. Syncing is a
 * broadcast exchange tracked by isSync: a clear request goes out, a clear-finished reply triggers
 * an update request only while isSync is set, and update-success resets it. onResume relies on
 * calendarAdapter, which only initView creates.
 */
package com.fenrenex.find.calendar;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrenex.R;
import com.fenrenex.base.BaseFragment;
import com.fenrenex.service.BluetoothLeService;
import com.fenrenex.utils.SPUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 日历
 */

public class CalendarFragment extends BaseFragment {

    /**
     * Passed to the activity's requestPermissions when calendar access is missing.
     */
    public static final int PERMISSION_REQUEST_CODE_CALENDAR = 0x538;
    /**
     * The generated view binder fills this field and the four below it, and nulls them again on
     * unbind.
     */
    TextView tvNotifyText;
    ListView lvView;
    TextView tvDate;
    GridView gridView;
    TextView tvToday;

    /**
     * The reminder on/off flag starts false and exists only in this fragment instance, so
     * updateNotifyTime shows the off text until the user checks it in the dialog.
     */
    private boolean isCheck = false;
    /**
     * Set when a sync or clear starts, and cleared by an update-success broadcast or the next
     * onResume. It blocks a second sync and decides whether a clear-finished broadcast leads to an
     * update request.
     */
    private boolean isSync = false;

    CalendarAdapter calendarAdapter;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM", Locale.CHINA);
    SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm");
    /**
     * Holds the selected day's events as the DateModel supplies them. It stays null until a day is
     * chosen, and the list adapter then reports zero rows.
     */
    List<CalendarModel> eventList;

    @Override
    public int getViewID() {
        return R.layout.fragment_calendar;
    }

    @Override
    public void initView() {
        tvDate.setText(dateFormat.format(new Date()));
        lvView.setAdapter(adapter);
        // Index i is the event's position in eventList, because the list adapter shows that list
        // in order; confirming deletes the event through CalendarReminderUtils, then refreshes
        // both adapters.
        lvView.setOnItemLongClickListener((adapterView, view, i, l) -> {
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.delete)
                    .setPositiveButton(R.string.ok, (dialogInterface, which) -> {
                        // The event is removed by its id, so other events sharing its title stay.
                        CalendarReminderUtils.deleteCalendarEvent(getContext(), eventList.get(i).getId());
                        eventList.remove(i);
                        adapter.notifyDataSetChanged();
                        calendarAdapter.notifyDataSetChanged();
                    }).setNegativeButton(R.string.cancel, null)
                    .create().show();
            // Returning false leaves the long click unconsumed, so the empty item-click handler
            // below may also run.
            return false;
        });

        lvView.setOnItemClickListener((adapterView, view, i, l) -> {

        });

        updateNotifyTime();

        IntentFilter filter = new IntentFilter("com.fenrenex.ACTION_CLEAR_CLEARDAR_FINISH");
        filter.addAction("com.fenrenex.ACTION_UPDATE_CALENDAR_SUCCESS");
        // The receiver is registered with the fragment's context here and unregistered in
        // onDestroy.
        getContext().registerReceiver(receiver, filter);

        calendarAdapter = new CalendarAdapter(getContext());
        gridView.setColumnWidth(30);
        // Seven columns put one week on each row.
        gridView.setNumColumns(7);
        gridView.setAdapter(calendarAdapter);
        gridView.setOnItemClickListener((adapterView, view, i, l) -> {
            // 在已有的界面上显示对应日期
            if (i >= 7) {
                // Positions 0 to 6, the first row, are ignored; tapping position 9, for example,
                // passes selected(9)'s DateModel to onclickDate.
                onclickDate(calendarAdapter.selected(i));
            }
        });
    }

    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.iv_add_calendar:
                // Runtime permission checks apply only from API 23; on older versions the add
                // screen opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (getContext() != null && (getContext().checkSelfPermission(Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED
                            || getContext().checkSelfPermission(Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED)) {
                        // Both permissions are requested if either one is missing, and the click
                        // then returns without opening the add screen, so the user must tap again.
                        getActivity().requestPermissions(new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR}, PERMISSION_REQUEST_CODE_CALENDAR);
                        return;
                    }
                }
                startActivity(new Intent(getContext(), AddCalendarEventActivity.class));
                break;
            case R.id.iv_next_month:
                // nextMonth and prevMonth move the adapter's month and return its calendar, from
                // which the heading is reformatted.
                tvDate.setText(dateFormat.format(new Date(calendarAdapter.nextMonth().getTimeInMillis())));
                break;
            case R.id.iv_prev_month:
                tvDate.setText(dateFormat.format(new Date(calendarAdapter.prevMonth().getTimeInMillis())));
                break;
            case R.id.rl_clear_calendar:
                clearCalendar();
                break;
            case R.id.rl_noity_time:
                showNotifyAlert();
                break;
            case R.id.rl_sync_calendar:
                syncCalendar();
                break;
            case R.id.tv_back_today:
                onToday();
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Returning to the fragment forgets an unfinished sync, so the sync button works again.
        isSync = false;
        calendarAdapter.onResume();
    }

    @Override
    public void onDestroy() {
        // getContext is null once the fragment is detached, so the unregister step is skipped
        // then.
        if (getContext() != null) {
            getContext().unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return eventList == null ? 0 : eventList.size();
        }

        @Override
        public Object getItem(int i) {
            return eventList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Recycled rows are reused, and only their two text views are rewritten.
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.calendar_event_item, null, false);
            }

            TextView tvName = view.findViewById(R.id.tv_calendar_name);
            TextView tvTime = view.findViewById(R.id.tv_calendar_time);
            tvName.setText(eventList.get(i).getTitle());
            if (eventList.get(i).getAllDay()) {
                tvTime.setText(R.string.allday);
            } else {
                // Timed events show start and end as HH:mm, for example "09:00 - 10:30".
                tvTime.setText(hourFormat.format(eventList.get(i).getStart()) + " - " + hourFormat.format(eventList.get(i).getEnd()));
            }
            return view;
        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.fenrenex.ACTION_CLEAR_CLEARDAR_FINISH":
                    // Only a clear started by syncCalendar or clearCalendar leads to an update
                    // request; a clear-finished broadcast is ignored while isSync is false.
                    if (isSync) {
                        getContext().sendBroadcast(new Intent("com.fenrenex.ACTION_UPDATE_CALENDAR"));
                    }
                    break;
                case "com.fenrenex.ACTION_UPDATE_CALENDAR_SUCCESS":
                    isSync = false;
                    break;
            }
        }
    };

    public void onclickDate(DateModel date) {
        eventList = date.getModel();
        // getMonth is shown plus one, so a DateModel month of 0 appears as 1.
        tvDate.setText(date.getYear() + "-" + (date.getMonth() + 1) + "-" + date.getDay());
        if (eventList != null && !eventList.isEmpty()) {
            lvView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lvView.getLayoutParams();
            // Gives each event 60dp of height: with 3 events and one_dp at 2.0 px, the list is 60
            // × 2.0 × 3 = 360 px tall.
            params.height = (int) (60 * getResources().getDimension(R.dimen.one_dp) * eventList.size());
            adapter.notifyDataSetChanged();
        } else {
            lvView.setVisibility(View.GONE);
        }

        // The back-to-today button is hidden only while the shown day is today.
        if (calendarAdapter.isToday(date)){
            tvToday.setVisibility(View.GONE);
        }else {
            tvToday.setVisibility(View.VISIBLE);
        }
    }

    private void onToday() {
        // The adapter returns to today and gives back that day's model, which is shown like a
        // tapped date.
        onclickDate(calendarAdapter.onToday());
    }

    private void syncCalendar() {
        // The checks run in order: no device support first, then no connection; a sync already
        // running returns without a message.
        if (!getSPBoolean("has_calendar")) {
            Toast.makeText(getContext(), R.string.device_not_support, Toast.LENGTH_LONG).show();
            return;
        }
        if (!BluetoothLeService.getConnectionState()) {
            Toast.makeText(getContext(), R.string.device_not_connect, Toast.LENGTH_LONG).show();
            return;
        }
        if (isSync) {
            return;
        }
        if (getContext() != null) {
            // isSync is set before the broadcast so it is already true when the clear-finished
            // reply arrives.
            isSync = true;
            getContext().sendBroadcast(new Intent("com.fenrenex.ACTION_CLEAR_CALENDAR"));
            Toast.makeText(getContext(), R.string.syncing, Toast.LENGTH_LONG).show();
        }
    }

    private void clearCalendar() {
        if (!getSPBoolean("has_calendar")) {
            Toast.makeText(getContext(), R.string.device_not_support, Toast.LENGTH_LONG).show();
            return;
        }
        new AlertDialog.Builder(getContext()).setTitle(R.string.clear_calendar)
                .setPositiveButton(R.string.ok, (dialogInterface, i) -> {
                    // The events are cleared locally first and the device clear is requested last,
                    // and isSync is set so the clear-finished reply also triggers an update.
                    CalendarReminderUtils.clearAllCalendarEvent(getContext());
                    isSync = true;
                    if (eventList != null) {
                        eventList.clear();
                    }
                    adapter.notifyDataSetChanged();
                    calendarAdapter.clearEvent();
                    getContext().sendBroadcast(new Intent("com.fenrenex.ACTION_CLEAR_CALENDAR"));
                })
                .setNegativeButton(R.string.cancel, (dialogInterface, i) -> {
                }).create().show();
    }

    private void updateNotifyTime() {
        if (!isCheck) {
            tvNotifyText.setText(R.string.un_notify);
        } else {
            // With 45 stored, the text shows 45 minutes. With 90, 90 % 60 = 30 gives 1 hour and 30
            // minutes, and with 120 the remainder of 0 gives 2 hours only.
            int time = (int) SPUtils.get(getContext(), "calendar_notify_time", 0);
            if (time < 60) {
                tvNotifyText.setText(getString(R.string.ealy) + time + getString(R.string.minute));
            } else {
                int minute = time % 60;
                if (minute != 0) {
                    tvNotifyText.setText(getString(R.string.ealy) + time / 60 + getString(R.string.hour) + " " + minute + getString(R.string.minute));
                } else {
                    tvNotifyText.setText(getString(R.string.ealy) + time / 60 + getString(R.string.hour));
                }
            }

        }
    }

    private void showNotifyAlert() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.calendar_notify_view, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(getContext()).setView(view).create();
        dialog.show();
        final NumberPicker numberPicker = view.findViewById(R.id.np_data);
        final NumberPicker notifyStyle = view.findViewById(R.id.np_style);
        // Blocking descendant focus keeps the pickers' text fields from getting focus, so values
        // are changed by scrolling.
        numberPicker.setDescendantFocusability(numberPicker.FOCUS_BLOCK_DESCENDANTS);
        notifyStyle.setDescendantFocusability(notifyStyle.FOCUS_BLOCK_DESCENDANTS);
        notifyStyle.setDisplayedValues(new String[]{getString(R.string.hour), getString(R.string.minute), getString(R.string.day_unit)});
        // Displayed values 1 to 59 sit on picker values 0 to 58, which is why the confirm handler
        // adds one.
        String[] data = new String[59];
        for (int i = 0; i < data.length; i++) {
            data[i] = (i + 1) + "";
        }
        numberPicker.setDisplayedValues(data);
        numberPicker.setMaxValue(58);
        numberPicker.setMinValue(0);
        notifyStyle.setMinValue(0);
        notifyStyle.setMaxValue(2);
        notifyStyle.setOnValueChangedListener((picker, oldVal, newVal) -> {

        });
        view.findViewById(R.id.tv_positive).setOnClickListener(v -> {
            int number = numberPicker.getValue() + 1;
            int style = notifyStyle.getValue();
            // Style 0 is hours, 1 is minutes and 2 is days, following the displayed units. For
            // example, value 2 with style 2 is 3 days, saved as 3 × 24 × 60 = 4320 minutes.
            if (style == 0) {
                number *= 60;
            } else if (style == 2) {
                number *= 24 * 60;
            }
            SPUtils.put(getContext(), "calendar_notify_time", number);
            updateNotifyTime();
            dialog.dismiss();
        });
        view.findViewById(R.id.tv_negative).setOnClickListener(v -> {
            dialog.dismiss();
        });

        ImageView ivCheck = view.findViewById(R.id.iv_check);
        view.findViewById(R.id.ll_notify).setOnClickListener(v -> {
            // The toggle only flips the flag and the icon; the flag is not saved, and the text
            // refreshes when the dialog is confirmed.
            isCheck = !isCheck;
            ivCheck.setImageResource(isCheck ? R.drawable.ic_check_circle_black_24dp : R.drawable.ic_uncheck_circle_black_24dp);
        });
    }

}
