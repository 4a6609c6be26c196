package com.fenrenex.health.tmp;

import android.os.AsyncTask;

import com.fenrenex.model.TemperatureModel;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * Loads one device's temperature rows for a time window, newest first, and hands them to the
 * activity on the UI thread.
 */
public class TemperatureTask extends AsyncTask<Object, Void, List<TemperatureModel>> {

    TmpHistoryActivity activity;

    @Override
    protected List<TemperatureModel> doInBackground(Object... params) {
        // params must be (Long start, Long end, String address, TmpHistoryActivity); the casts
        // throw on any other order or type. Bounds are inclusive.
        String sql = "recvTime BETWEEN " + (long) params[0] + " AND " + (long) params[1] + " AND address = ? ";
        List<TemperatureModel> tmpList = DataSupport.where(sql, String.valueOf((String) params[2])).order("recvTime DESC").find(TemperatureModel.class);
        // The target is captured in the background so onPostExecute sees it.
        activity = (TmpHistoryActivity) params[3];
        return tmpList;
    }

    @Override
    protected void onPostExecute(List<TemperatureModel> tmpList) {
        // Null only if doInBackground never assigned it.
        if (activity != null) {
            activity.update(tmpList);
        }
    }
}
