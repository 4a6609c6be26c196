/*
 * Loads heart-rate records for one address whose receive_time falls within a range, on a
 * background thread, newest id first, and hands the list to the callback on the main thread. It
 * expects three string arguments: start millis, end millis and address. Fewer arguments, or
 * numbers that fail to parse, give the callback null.
 */
package com.fenrenex.health.heartrate;

import android.os.AsyncTask;
import android.util.Log;

import com.fenrenex.home.step.TaskCallback;
import com.fenrenex.model.HeartRateModel;

import java.util.List;

import org.litepal.crud.DataSupport;

public class HeartRateTask extends AsyncTask<String, Integer, List<HeartRateModel>> {

	private static final String TAG = "HeartRateTask";
	TaskCallback callback;

	public HeartRateTask(TaskCallback callback) {
		 this.callback = callback;
	}

	protected List<HeartRateModel> doInBackground(String... args) {
		if (args.length < 3){
			return null;
		}
		try {
			long start = Long.parseLong(args[0]);
			long end = Long.parseLong(args[1]);
			String address = args[2];
			Log.d(TAG, "today task: start " + start + " end " + end + " address " + address);
			// BETWEEN includes both ends; start and end are parsed as longs before they go into
			// the SQL text.
			return DataSupport.where("receive_time BETWEEN "+start+" AND "+end+" AND address=?", String.valueOf(address))
					.order("id DESC")
					.find(HeartRateModel.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	protected void onPostExecute(List<HeartRateModel> records) {
		if (callback != null){
			callback.finish((List) records);
		}
	}
}
