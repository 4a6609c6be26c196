package com.fenrenex.home.step;

import android.os.AsyncTask;
import android.util.Log;

import com.fenrenex.model.StateModel;

import java.util.Calendar;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * Background query for the state rows of one device from a start time: a day (type 0), seven days
 * (type 1) or the rest of the start's month (type 2), oldest first. Arguments are start millis,
 * type and address; the callback gets null when they are bad or the query fails.
 */
public class StepTask extends AsyncTask<Object, Integer, List<StateModel>> {
    private static final String TAG = "StepTask";
    TaskCallback callback;

    public StepTask(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected List<StateModel> doInBackground(Object... args) {
        // Fewer than three arguments give the callback null.
        if (args.length < 3)
            return null;
        try {
            // A wrong argument type throws here and is caught below, which also gives null.
            long start = ((Number) args[0]).longValue();
            long end = endOf(start, ((Number) args[1]).intValue());
            String address = (String) args[2];
            Log.d(TAG, "step task: start " + start + " end " + end + " address " + address);
            // BETWEEN includes both ends, which is why endOf returns the last millisecond and not
            // the next range's start.
            return DataSupport.where("recvTime BETWEEN ? AND ? AND address=?",
                    String.valueOf(start), String.valueOf(end), address)
                    .order("recvTime ASC").find(StateModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(List<StateModel> stateModels) {
        if (callback != null)
            callback.finish((List) stateModels);
    }

    /**
     * Last millisecond of the range that starts at start: one day, seven days, or up to the end
     * of start's month.
     */
    public static long endOf(long start, int type) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(start);
        if (type == 1) {
            calendar.add(Calendar.DAY_OF_MONTH, 7);
        } else if (type == 2) {
            // Going to the 1st before adding a month keeps the end in the right month. From Jan 31
            // this gives Feb 1, whereas adding a month to Jan 31 would give Feb 28 or 29.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.add(Calendar.MONTH, 1);
        } else {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        // For example, a day starting at 00:00:00.000 ends at 23:59:59.999.
        return calendar.getTimeInMillis() - 1;
    }

    /**
     * A row's steps are the day's count so far (the band restarts it at midnight), so the steps
     * walked since the row before are what it adds to the day's highest count.
     */
    public static int[] increments(List<StateModel> models) {
        int[] result = new int[models.size()];
        Calendar day = Calendar.getInstance();
        int lastDay = -1, max = 0;
        for (int i = 0; i < models.size(); i++) {
            day.setTimeInMillis(models.get(i).getRecvTime());
            // The day's highest count restarts when a row falls on another day of the year.
            if (day.get(Calendar.DAY_OF_YEAR) != lastDay) {
                lastDay = day.get(Calendar.DAY_OF_YEAR);
                max = 0;
            }
            // Readings 100, 250, 240, 300 of one day give 100, 150, 0, 50. A count below the day's
            // highest adds nothing.
            result[i] = Math.max(0, models.get(i).getSteps() - max);
            max = Math.max(max, models.get(i).getSteps());
        }
        return result;
    }
}
