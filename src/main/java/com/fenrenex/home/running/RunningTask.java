package com.fenrenex.home.running;

import android.os.AsyncTask;

import com.fenrenex.home.step.StepTask;
import com.fenrenex.home.step.TaskCallback;
import com.fenrenex.model.StateModel;
import com.fenrenex.utils.SPUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.litepal.LitePalApplication;
import org.litepal.crud.DataSupport;

/**
 * Running figures of a day (type 0), the seven days from the start (type 1) or the start's month
 * (type 2) from the device's state rows. Arguments are start millis, type and the callback, which
 * gets [distance in metres as Float, time moving in seconds as Integer, int[] metres per bucket]:
 * 24 hours, 7 days, or the month's days 1-5, 6-11, 12-17, 18-23, 24-29 and 30 to the end.
 */
public class RunningTask extends AsyncTask<Object, Integer, List<Object>> {
	/**
	 * Metres per step, the stride SportCalculateUtils.kmCount takes.
	 */
	public static final float STRIDE = 0.6f;

	TaskCallback callback;

	@Override protected List<Object> doInBackground(Object... args) {
		long start = (long) args[0];
		int type = (int) args[1];
		callback = (TaskCallback) args[2];
		// The month starts at the 1st, at the same time of day as the given start.
		if (type == 2) {
			Calendar first = Calendar.getInstance();
			first.setTimeInMillis(start);
			first.set(Calendar.DAY_OF_MONTH, 1);
			start = first.getTimeInMillis();
		}
		String address = (String) SPUtils.get(LitePalApplication.getContext(), "data_address", "");
		// Rows must be ascending: increments and the duration both compare each row with the one
		// before.
		List<StateModel> models = DataSupport.where("recvTime BETWEEN ? AND ? AND address=?",
				String.valueOf(start), String.valueOf(StepTask.endOf(start, type)), address)
				.order("recvTime ASC").find(StateModel.class);
		return figures(models, start, type);
	}

	@Override protected void onPostExecute(List<Object> results) {
		if (callback != null)
			callback.finish(results);
	}

	static List<Object> figures(List<StateModel> models, long start, int type) {
		// 24 hourly buckets for type 0, 7 days for type 1, 6 month ranges for type 2.
		int[] buckets = new int[type == 0 ? 24 : type == 1 ? 7 : 6];
		int[] steps = StepTask.increments(models);
		float distance = 0;
		int duration = 0;
		Calendar calendar = Calendar.getInstance();
		int lastDay = -1;
		for (int i = 0; i < models.size(); i++) {
			calendar.setTimeInMillis(models.get(i).getRecvTime());
			boolean sameDay = calendar.get(Calendar.DAY_OF_YEAR) == lastDay;
			lastDay = calendar.get(Calendar.DAY_OF_YEAR);
			// lastDay is updated before this skip, so the next row's duration counts from this
			// row.
			if (steps[i] == 0) continue;
			int bucket;
			if (type == 0) {
				bucket = calendar.get(Calendar.HOUR_OF_DAY);
			} else if (type == 1) {
				// Whole 24-hour periods since start. A row 30 hours in goes to bucket 1.
				bucket = (int) ((models.get(i).getRecvTime() - start) / (24 * 3600 * 1000L));
			} else {
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				// Day 5 gives 0, 6 gives 1, 12 gives 2, 29 gives 4, and 30 or 31 give 5.
				bucket = day <= 5 ? 0 : Math.min(5, (day - 6) / 6 + 1);
			}
			// Each row is truncated on its own: 7 steps give 4.2 m, so 4 goes into the bucket. The
			// buckets can therefore sum to less than distance.
			buckets[Math.min(bucket, buckets.length - 1)] += (int) (steps[i] * STRIDE);
			distance += steps[i] * STRIDE;
			// the time since the row before of the same day counts as moving
			if (sameDay)
				duration += (int) ((models.get(i).getRecvTime() - models.get(i - 1).getRecvTime()) / 1000);
		}
		List<Object> results = new ArrayList<>();
		results.add(distance);
		results.add(duration);
		results.add(buckets);
		return results;
	}
}
