/*
 * Lists one day's stored temperature readings for the saved device address and lets the user pick
 * another day or delete readings. init titles the screen with today's date and calls loadRecord.
 * loadRecord turns the date into a millisecond range and starts a TemperatureTask, which queries
 * in the background and hands the rows to update. The right icon opens a date dialog outside edit
 * mode and deletes the checked rows inside it, and a long press on any row toggles edit mode.
 * tmpList backs the adapter and delList holds the checked models; both are shared by the adapter
 * and the edit methods.
 */
package com.fenrenex.health.tmp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CalendarView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrenex.R;
import com.fenrenex.base.BaseActivity;
import com.fenrenex.model.TemperatureModel;
import com.fenrenex.utils.SPUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TmpHistoryActivity extends BaseActivity {

    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_right:
                // The same icon has two actions, chosen by isEdit.
                if (!isEdit){
                    showCalendar();
                }else {
                    delRecord();
                }
                break;
        }
    }

    ListView listView;

    ImageView ivRight;

    TextView tvTitle;

    /**
     * Shows only the time of day, because each page covers a single date.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);

    /**
     * Date picked in the dialog, with a 1-based month, e.g. March is 3.
     */
    int year;
    int month;
    int day;

    boolean isEdit = false;

    private List<TemperatureModel> tmpList = new ArrayList<>();
    private List<TemperatureModel> delList = new ArrayList<>();

    @Override
    protected void init() {
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setBackgroundResource(R.mipmap.history_icon);
        Calendar calendar = Calendar.getInstance();
        // These locals shadow the fields, so the fields stay 0 until showCalendar sets them.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        listView.setAdapter(adapter);
        // A long press on any row toggles edit mode; the row's position is not used.
        listView.setOnItemLongClickListener((parent, view, position, id) -> editItem());
        tvTitle.setTextColor(0xFF1324DB);
        tvTitle.setText(String.format(Locale.CHINA, "%04d-%02d-%02d", year, month, day));
        tvTitle.setVisibility(View.VISIBLE);
        loadRecord(year, month, day);
    }

    private boolean editItem() {
        ivRight.setBackgroundResource(R.mipmap.del_icon);
        isEdit = !isEdit;
        // Leaving edit mode drops the selection, so no row hidden from view stays picked.
        if (!isEdit) delList.clear();
        adapter.notifyDataSetChanged();
        return false;
    }

    private void delRecord() {
        if (isEdit) {
            // Each checked model leaves the adapter's list and is deleted from the database
            // through LitePal's delete.
            for (int i = 0; i < delList.size(); i++) {
                tmpList.remove(delList.get(i));
                delList.get(i).delete();
            }
            delList.clear();
            ivRight.setBackgroundResource(R.mipmap.history_icon);
        }
        isEdit = false;
        adapter.notifyDataSetChanged();
    }

    private void showCalendar() {
        Calendar calendar = Calendar.getInstance();
        // Reset to today before the dialog opens, so pressing its button without picking a date
        // reloads today.
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        CalendarView view = new CalendarView(TmpHistoryActivity.this);
        view.setDate(calendar.getTimeInMillis());
        new AlertDialog.Builder(TmpHistoryActivity.this)
                .setView(view)
                .setNegativeButton(R.string.ok, (DialogInterface dialog, int which) -> {
                    loadRecord(year, month, day);
                }).create().show();
        // Limits picking to today and earlier.
        view.setMaxDate(System.currentTimeMillis());
        view.setOnDateChangeListener((v, year, month, dayOfMonth) -> {
            this.year = year;
            // CalendarView months are zero-based
            this.month = month + 1;
            this.day = dayOfMonth;
        });
    }

    private void loadRecord(int year, int month, int day) {
        tvTitle.setText(String.format(Locale.CHINA, "%04d-%02d-%02d", year, month, day));
        // Waits 500 ms on this thread's handler; TemperatureTask then does the query off the UI
        // thread.
        new Handler().postDelayed(() -> {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            try {
                // Parsed in the default time zone, so startTime is local midnight of the chosen
                // day.
                Date date = format.parse(String.format(Locale.CHINA, "%04d-%02d-%02d", year, month, day));
                long startTime = date.getTime();
                // 86,400,000 − 1,000 = 86,399,000 ms. With the inclusive BETWEEN in
                // TemperatureTask, the range for a day starting at S is S through 23:59:59.000 of
                // that day.
                long oneDayTime = 24 * 60 * 60 * 1000 - 1000;
                long endTime = startTime + oneDayTime;
                String address = (String) SPUtils.get(this, "data_address", "");
                Log.d("TAG", "today task: start " + startTime + " end " + endTime + " address " + address);
                // The activity is passed last so the task can call update from onPostExecute.
                new TemperatureTask().execute(startTime, endTime, address, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 500);
    }

    /**
     * Shows the day's rows TemperatureTask loaded, newest first.
     */
    public void update(List<TemperatureModel> list) {
        tmpList.clear();
        tmpList.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected int getResourceId() {
        return R.layout.activity_tmp_history;
    }

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return tmpList.size();
        }

        @Override
        public Object getItem(int position) {
            return tmpList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressWarnings("all")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are inflated once and then reused through convertView.
                convertView = LayoutInflater.from(TmpHistoryActivity.this).inflate(R.layout.item_tmp, null);
            }
            TextView timeView = convertView.findViewById(R.id.tv_time);
            TextView tmpView = convertView.findViewById(R.id.tv_tmp);
            View vCheck = convertView.findViewById(R.id.v_check);
            TemperatureModel model = tmpList.get(position);
            timeView.setText(dateFormat.format(model.getRecvTime()));
            tmpView.setText(model.getTemperature() + "°C");
            // The check mark shows only in edit mode, so each toggle of isEdit needs
            // notifyDataSetChanged to redraw it.
            vCheck.setVisibility(isEdit ? View.VISIBLE : View.GONE);
            // The icon and listener are reset on every bind so a reused row shows and acts on its
            // current model.
            vCheck.setBackgroundResource(delList.contains(model) ? R.drawable.ic_check_circle_black_24dp : R.drawable.ic_gray_circle);
            // A tap on the check mark toggles the model's membership in delList and swaps its
            // icon; nothing is deleted until delRecord runs.
            vCheck.setOnClickListener(v -> {
                if (delList.contains(model)){
                    vCheck.setBackgroundResource(R.drawable.ic_gray_circle);
                    delList.remove(model);
                }else {
                    vCheck.setBackgroundResource(R.drawable.ic_check_circle_black_24dp);
                    delList.add(model);
                }
            });
            return convertView;
        }
    };

}
