/*
 * Shows one day's heart-rate readings as a list. init reads the requested date from the launching
 * intent, puts it in the title and loads that day's records. The right-hand icon opens a calendar,
 * and a date chosen there runs the same load. loadRecord queries the local LitePal store for
 * readings from the saved device address and refills hrList, and the adapter turns each reading
 * into a row with a time and a value.
 */
package com.fenrenex.health.heartrate;

import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrenex.R;
import com.fenrenex.base.BaseActivity;
import com.fenrenex.model.HeartRateModel;
import com.fenrenex.utils.SPUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.litepal.crud.DataSupport;

public class HRHistoryActivity extends BaseActivity {

	ListView listView;

	ImageView ivRight;

	TextView tvTitle;

	ImageView ivEmpty;

	/**
	 * Taken from the intent and passed to the calendar. loadRecord never updates these, so the
	 * calendar always opens on the launch date.
	 */
	int year, month, day;

    SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.CHINA); // 22:30:00

    private List<HeartRateModel> hrList = new ArrayList<>();

	@Override
	protected void init() {
		// Missing extras fall back to 2020-01-01.
		year = getIntent().getIntExtra("year", 2020);
		month = getIntent().getIntExtra("month", 1);
		day = getIntent().getIntExtra("day", 1);

		// The adapter reads hrList, which stays empty until the delayed load fills it.
		listView.setAdapter(adapter);

		ivRight.setVisibility(View.VISIBLE);
		ivRight.setImageResource(R.mipmap.history_red);

		tvTitle.setText(String.format(Locale.CHINA, "%04d-%02d-%02d", year, month, day));

		loadRecord(year, month, day);
	}

	public void OnClick(View view) {
		if (view.getId() == R.id.iv_back) {
			finish();
		} else if (view.getId() == R.id.iv_right) {
			showCalendar();
		}
	}

	private void showCalendar() {
		RecordCalendar.showCalendar(this, year, month, day, HeartRateModel.class, (y, m, d) -> loadRecord(y, m, d));
	}

	private void loadRecord(int y, int m, int d) {
		tvTitle.setText(String.format(Locale.CHINA, "%04d-%02d-%02d", y, m, d));
		// new Handler() binds to the calling thread's looper, so the query runs 500 ms later on
		// that thread, after the title has already changed.
		new Handler().postDelayed(() -> {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
			Date time = null;
			try {
				// Formatting and then parsing the date gives local midnight of that day as epoch
				// milliseconds.
				time = simpleDateFormat.parse(String.format(Locale.CHINA, "%04d-%02d-%02d", y, m, d));
				long start = time.getTime();
				// The window is start + 86,400,000 − 1,000 = start + 86,399,000 ms, which reaches
				// 23:59:59 of the same day and leaves out the next midnight.
				long end = start + 3600 * 24 * 1000 - 1000; // 留一秒误差

                String address = (String) SPUtils.get(HRHistoryActivity.this, "data_address", "");
				Log.d("TAG", "today task: start " + start + " end " + end + " address " + address);
                // Readings must fall inside the day window and match the saved device address, and
                // they are ordered by descending id.
                List<HeartRateModel> hrList = DataSupport.where("receive_time BETWEEN " + start + " AND " + end + " AND address=?", address)
                        .order("id DESC").find(HeartRateModel.class);

                // The local list shadows the field. The field is cleared and refilled in place, so
                // the adapter keeps reading the same list object.
                HRHistoryActivity.this.hrList.clear();
                this.hrList.addAll(hrList);
                adapter.notifyDataSetChanged();

                runOnUiThread(() -> {
                    ivEmpty.setVisibility(hrList.isEmpty() ? View.VISIBLE : View.GONE);
                });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}, 500);
	}

	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return hrList.size();
		}

		@Override
		public Object getItem(int i) {
			return hrList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			if (view == null) {
				view = LayoutInflater.from(HRHistoryActivity.this).inflate(R.layout.item_heart_rate, null);
			}
            TextView tvTime = view.findViewById(R.id.tv_time);
            TextView tvHr = view.findViewById(R.id.tv_hr);
            HeartRateModel rate = hrList.get(i);

            // receive_time holds epoch milliseconds as text, so a non-numeric value throws
            // NumberFormatException here.
            tvTime.setText(dateFormat.format(Long.parseLong(rate.getReceive_time())));
            tvHr.setText(rate.getHeartRate() + getString(R.string.hr_unit));

			return view;
		}
	};

    @Override
    protected int getResourceId() {
        return R.layout.activity_hrhistory;
    }
}
