/*
 * Runs the same state-sample query as SleepRecord on a background thread and hands the result to a
 * TaskCallback on completion. execute takes three strings: start and end time in milliseconds,
 * then the device address. With fewer than three arguments, an unparsable time or a failed query,
 * the callback receives null. Unlike SleepRecord, no window is derived from a day; the caller
 * supplies the exact range.
 */
package com.fenrenex.home.sleep;

import android.os.AsyncTask;
import android.util.Log;

import com.fenrenex.home.step.TaskCallback;
import com.fenrenex.model.StateModel;

import java.util.List;

import org.litepal.crud.DataSupport;

public class SleepTask extends AsyncTask<String, Integer, List<StateModel>> {
    private static final String TAG = "SleepTask";
    TaskCallback callback;

    public SleepTask(TaskCallback callback){
        this.callback = callback;
    }

    @Override
    protected List<StateModel> doInBackground(String... strings) {
        if (strings.length < 3)
            return null;
        try {
            long startTime = Long.parseLong(strings[0]);
            long endTime = Long.parseLong(strings[1]);
            String address = strings[2];
            Log.d(TAG, "sleep task: start " + startTime + " end " +endTime + " address " + address);
            String selection = "recvTime BETWEEN " + startTime + " AND " +endTime + " AND address=?"
                    + " AND (State >= " + SleepRecord.SLEEP_DEEP + ")";
            return DataSupport.where(selection, address).order("recvTime ASC").find(StateModel.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(List<StateModel> stateModels) {
        // onPostExecute runs on the main thread, so the callback can update views directly.
        if (callback != null)
            callback.finish((List) stateModels);
    }
}
