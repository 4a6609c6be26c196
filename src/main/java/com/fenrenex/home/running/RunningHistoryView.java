/*
 * Shows a running history screen with total distance, duration, average speed and a chart for one
 * day, week or month. initView binds the views, builds fixed y-axis labels and loads today's data.
 * The radio group then picks the period, rewrites the x-axis labels and stores the period in
 * task_type (0 day, 1 week, 2 month). nextDay, prevDay and the calendar dialogs move the shared
 * selectedDate by that period and call loadData, which runs a RunningTask and fills the text views
 * and WaveView from its results.
 */
package com.fenrenex.home.running;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CalendarView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenrenex.R;
import com.fenrenex.base.BaseHistoryFragment;
import com.fenrenex.home.WaveView;
import com.fenrenex.home.step.TaskCallback;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class RunningHistoryView extends BaseHistoryFragment {
	@BindView(R.id.v_wave) WaveView wave;
	@BindView(R.id.ll_y) LinearLayout ly;
	@BindView(R.id.ll_time) LinearLayout ll_time;
	@BindView(R.id.tv_unit) TextView tvUnit;
	@BindView(R.id.tv_date) TextView tvDate;
	@BindView(R.id.tv_run_speed) TextView tvSpeed;
	@BindView(R.id.tv_run_time) TextView tvTime;
	@BindView(R.id.tv_run_distance) TextView tvDistance;
	@BindView(R.id.rg_date) RadioGroup rgDate;

	Calendar selectedDate;
	RunningTask task;

	public RunningHistoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initView() {
		findViewById(R.id.toolbar).setBackgroundColor(getResources().getColor(R.color.gray_background));
		((TextView) findViewById(R.id.tv_title)).setText(R.string.running_record);
		// Binding must come before any use of the annotated fields below, which stay null until
		// this call.
		ButterKnife.bind(this, getRootView());
		tvUnit.setText(R.string.steps);
		findViewById(R.id.iv_back).setOnClickListener(v -> onBack());
		ImageView iv_right = findViewById(R.id.iv_right);
		iv_right.setVisibility(VISIBLE);
		iv_right.setImageResource(R.mipmap.history_icon);
		iv_right.setOnClickListener(v -> {
			switch (task_type) {
			case 0:
				showDayCalendar();
				break;
			case 1:
				showWeekCalendar();
				break;

			case 2:
				showMonthCalendar();
				break;
			}
		});
		// Returning true consumes every touch that reaches this view, so taps don't pass through
		// to what lies beneath it.
		setOnTouchListener((View v, MotionEvent event) -> true);

		tvUnit.setText(R.string.km);
		wave.setUnit(30);
		for (int i = 0; i < 4; i++) {
			TextView tv = new TextView(getContext());
			int width = getResources().getDimensionPixelSize(R.dimen.card_width);
			// Zero height with weight 1 shares ly's height evenly among the four labels, which
			// come out as 30, 20, 10 and 0 for i = 0 to 3.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, 0);
			params.weight = 1.0f;
			tv.setLayoutParams(params);
			tv.setText(String.valueOf((3 - i) * 10));
			tv.setTextColor(getResources().getColor(R.color.black));
			ly.addView(tv);
		}

		setTouchView(wave);

		selectedDate = Calendar.getInstance();
		loadData(selectedDate, 0);
		rgDate.setOnCheckedChangeListener((RadioGroup group, int checkedId) -> RunningHistoryView.this.checkedDate(checkedId));
		// If rb_day was not already checked, this fires checkedDate, which sets the day labels and
		// task_type and loads again from the current time.
		rgDate.check(R.id.rb_day);
	}

	@Override public void nextDay() {
		Calendar today = Calendar.getInstance();
		if (task_type == 0) {
			selectedDate.add(Calendar.DAY_OF_MONTH, 1);
		} else if (task_type == 1) {
			selectedDate.add(Calendar.DAY_OF_MONTH, 7);
		} else {
			selectedDate.add(Calendar.MONTH, 1);
		}
		// Reloads only while selectedDate is not later than now; otherwise it snaps back to now
		// without reloading. Example in day mode: after loadData, selectedDate sits at today's
		// midnight, so adding one day gives tomorrow's midnight, which is later than now and is
		// rejected.
		if (today.compareTo(selectedDate) != -1) {
			loadData(selectedDate, task_type);
		} else {
			selectedDate = today;
		}
	}

	@Override public void prevDay() {
		if (task_type == 0) {
			selectedDate.add(Calendar.DAY_OF_MONTH, -1);
		} else if (task_type == 1) {
			selectedDate.add(Calendar.DAY_OF_MONTH, -7);
		} else {
			selectedDate.add(Calendar.MONTH, -1);
		}
		loadData(selectedDate, task_type);
	}

	/**
	 * Written only by setDayTime, setWeekTime and setMonthTime; nextDay, prevDay and the history
	 * icon read it to choose the step size and the picker.
	 */
	int task_type;

	/**
	 * Any id other than the three period buttons falls back to day mode. Loading starts from a
	 * fresh current time, not from selectedDate.
	 */
	private void checkedDate(int id) {
		int task_type;
		if (id == R.id.rb_day) {
			task_type = 0;
			setDayTime();
		} else if (id == R.id.rb_week) {
			task_type = 1;
			setWeekTime();
		} else if (id == R.id.rb_month) {
			task_type = 2;
			setMonthTime();

		} else {
			task_type = 0;
			setDayTime();
		}

		loadData(Calendar.getInstance(), task_type);
	}

	private void setDayTime() {
		ll_time.removeAllViews();
		task_type = 0;
		for (int i = 0; i < 4; i++) {
			// Gives 06:00, 12:00, 18:00 and 24:00 for i = 0 to 3.
			makeTextView(String.format(Locale.CHINA, "%02d:00", 6 * (i + 1)));
		}
	}

	private void setWeekTime() {
		ll_time.removeAllViews();
		task_type = 1;
		int[] days = { R.string.mon, R.string.tus, R.string.wed, R.string.thu, R.string.fri, R.string.sat, R.string.sun };
		for (int day : days) {
			makeTextView(getResources().getString(day));
		}
	}

	private void setMonthTime() {
		ll_time.removeAllViews();
		task_type = 2;
		String[] day = { "1-5", "6-11", "12-17", "18-23", "24-29", getResources().getString(R.string.month_end) };
		for (String d : day) {
			makeTextView(d);
		}
	}

	private void makeTextView(String text) {
		TextView tv = new TextView(getContext());
		int height = getResources().getDimensionPixelSize(R.dimen.card_height);
		// Zero width with weight 1 shares ll_time's width evenly, so each of the seven week labels
		// gets a seventh. setTextSize(10) below is in sp.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, height);
		params.weight = 1.0f;
		tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		tv.setBackgroundColor(getResources().getColor(R.color.white));
		tv.setLayoutParams(params);
		tv.setText(text);
		tv.setTextSize(10);
		tv.setTextColor(getResources().getColor(R.color.black));
		ll_time.addView(tv);
	}

	private void showDayCalendar() {
		final CalendarView cv = new CalendarView(getContext());
		// OK reloads day mode from selectedDate. The date listener below writes into selectedDate
		// as soon as a day is tapped, before either button is pressed.
		new AlertDialog.Builder(getContext()).setView(cv)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.ok, (dialog, which) -> loadData(selectedDate, 0)).create()
				.show();
		cv.setMaxDate(System.currentTimeMillis());
		cv.setOnDateChangeListener((CalendarView view, int year, int month, int dayOfMonth) -> {
			selectedDate.set(Calendar.YEAR, year);
			selectedDate.set(Calendar.MONTH, month);
			selectedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		});
	}

	private void showWeekCalendar() {
		final CalendarView cv = new CalendarView(getContext());
		new AlertDialog.Builder(getContext()).setView(cv).setNegativeButton(R.string.ok, (dialog, which) -> {
			if (selectedDate != null) {
				loadData(selectedDate, 1);
			}
		}).create().show();
		if (selectedDate != null) {
			cv.setDate(selectedDate.getTimeInMillis());
		}
		cv.setMaxDate(System.currentTimeMillis());
		cv.setOnDateChangeListener((CalendarView view, int year, int month, int dayOfMonth) -> {
			try {
				selectedDate.set(Calendar.YEAR, year);
				selectedDate.set(Calendar.MONTH, month);
				selectedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
	}

	private void showMonthCalendar() {
		final CalendarView cv = new CalendarView(getContext());
		new AlertDialog.Builder(getContext()).setView(cv).setNegativeButton(R.string.ok, (dialog, which) -> {
			if (selectedDate != null) {
				loadData(selectedDate, 2);
			}
		}).create().show();
		if (selectedDate != null) {
			cv.setDate(selectedDate.getTimeInMillis());
		}
		cv.setMaxDate(System.currentTimeMillis());
		cv.setOnDateChangeListener((CalendarView view, int year, int month, int dayOfMonth) -> {
			try {
				selectedDate.set(Calendar.YEAR, year);
				selectedDate.set(Calendar.MONTH, month);
				selectedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
	}

	private void onBack() {
		FrameLayout parent = homeFragment.getRootView().findViewById(R.id.fl_sub_view);
		parent.removeView(this);
	}

	private void loadData(Calendar startTime, int task_type) {
		task = new RunningTask();
		tvDate.setText(updateDateText(startTime, task_type));
		// These setters change the Calendar passed in, so when it is selectedDate the selection
		// itself moves to midnight. The date text above is built before this change.
		startTime.set(Calendar.HOUR_OF_DAY, 0);
		startTime.set(Calendar.MINUTE, 0);
		startTime.set(Calendar.SECOND, 0);
		// A new RunningTask is made for each call. The casts below need a Float distance in
		// metres, an Integer duration in seconds and an int[] of chart values; any other types
		// make them throw.
		task.execute(startTime.getTimeInMillis(), task_type, new TaskCallback() {
			@Override
			public void finish(List<Object> results) {
				float distance = (float) results.get(0);
				int duration = (int) results.get(1);
				// A zero duration gives 0 instead of dividing by zero. Example: 5000 m over 1800 s
				// gives 5000 / 1800 * 3600 / 1000 = 10.00 km/h, a time of 00:30:00 and a distance
				// of 5.00km.
				float kmh = duration == 0 ? 0 : distance / duration * 3600 / 1000;
				int hour = duration / 3600;
				int minute = (duration - hour * 3600) / 60;
				tvSpeed.setText(String.format(Locale.CHINA, "%.2f%s", kmh, "km/h"));
				tvTime.setText(String.format(Locale.CHINA, "%02d:%02d:%02d", hour, minute, duration % 60));
				tvDistance.setText(String.format(Locale.CHINA, "%.2fkm", distance / 1000));

				int[] data = (int[]) results.get(2);
				for (int i = 0; i < data.length; i++) {
					// Integer division scales each value down by a thousand in place and
					// truncates, so 2500 becomes 2 and 999 becomes 0.
					data[i] = data[i] / 1000;
				}
				wave.setXunit(data.length);
				wave.setData(data);
			}
		});
	}
}
