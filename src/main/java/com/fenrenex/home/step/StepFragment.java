/*
 * Shows today's step count and goal, and refreshes them from records loaded in the background. The
 * goal comes from the "target_steps" preference, defaulting to 8000. updateSport starts a StepTask
 * for local midnight today and the stored device address. The task's callback writes the last
 * record's steps to the text view and the canvas. Refreshes happen in initView, onResume, and
 * whenever the receiver (registered in initView, unregistered in onDestroy) gets a sync-end or
 * action-changed broadcast. todayTask is shared so only one load runs at a time.
 */
package com.fenrenex.home.step;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.fenrenex.R;
import com.fenrenex.base.BaseFragment;
import com.fenrenex.home.HomeFragment;
import com.fenrenex.model.StateModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class StepFragment extends BaseFragment {

    private static final String TAG = StepFragment.class.getSimpleName();
    private static final boolean DEBUG = true;

    public static final int HOUR_SECONDS = 3600;
    public static final long DAY_SECONDSMILLS = 86399000L;

    HomeFragment homeFragment;

    @BindView(R.id.cavas_kcal)
    StepsCanvasView canvasView;


    @BindView(R.id.tv_step)
    TextView tvStep;

    @BindView(R.id.tv_step_goal)
    TextView tvStepGoal;

    /**
     * Last displayed step count. The receiver and setTodayStep both write it.
     */
    private int todayStep = 0;

    /**
     * Device address read from preferences on every refresh and passed to the task.
     */
    private String address = "";

    @OnClick(R.id.iv_history_icon)
    public void OnClick(View v) {
        HomeFragment.getInstance().showFragment(R.layout.step_history_fragment);
    }

    /**
     * 静态创建方法，便于其他地方统一
     */
    public static StepFragment newStepFragment(HomeFragment homeFragment) {
        StepFragment stepFragment = new StepFragment();
        stepFragment.homeFragment = homeFragment;
        return stepFragment;
    }


    StepHistoryFragment historyFragment;

    @Override
    public int getViewID() {
        return R.layout.step_fragment;
    }

    @Override
    public void initView() {
        // Loads the current steps before the goal and canvas are set up. Results arrive later
        // through the task callback.
        updateSport();

        IntentFilter filter = new IntentFilter("com.fenrenex.ACTION_SYNC_END");
        filter.addAction("com.fenrenex.ACTION_ACTION_CHANGED");
        getContext().registerReceiver(receiver, filter);

        // steps_goal is a format string that receives the goal number, formatted with the Chinese
        // locale.
        tvStepGoal.setText(String.format(Locale.CHINA,
                getResources().getString(R.string.steps_goal),
                getSPInt("target_steps", 8000)));
        canvasView.init();

        canvasView.setTargetSteps(getSPInt("target_steps", 8000));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereads the goal on each resume so a goal changed on another screen shows up here.
        canvasView.setTargetSteps(getSPInt("target_steps",
                8000));
        updateSport();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");

        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered.
        // Catching it keeps onDestroy from failing.
        try {
            getContext().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * 读取今日步数的任务
     */
    StepTask todayTask = null;

    /**
     * 更新运动数据
     * 获取手环中最新的数据
     */

    private void updateSport() {
        address = getSPString("data_address");
        Log.d(TAG, "updateSport - address: " + address);
        try {
            // Formatting today's date without a time and parsing it back gives local midnight. At
            // 14:35 this yields the millis for 00:00 of the same day.
            SimpleDateFormat ft = new SimpleDateFormat("yyyy/MM/dd");
            Date date = new Date();
            long recvTime = ft.parse(ft.format(date)).getTime();
            // The first call creates the task. Later calls reuse or replace it below.
            if (todayTask == null) {
                todayTask = new StepTask(new TaskCallback() {
                    @Override
                    public void finish(List result) {
                        setTodayStep(result);
                    }
                });
                todayTask.execute(recvTime, 0, address);
            } else {
                // While a load is running, no second one starts; the running task's callback will
                // update the views.
                if (todayTask.getStatus() == AsyncTask.Status.RUNNING) {

                } else {
                    // An AsyncTask can execute only once, so a finished task is replaced with a
                    // new one.
                    todayTask = null;
                    todayTask = new StepTask(new TaskCallback() {
                        @Override
                        public void finish(List result) {
                            setTodayStep(result);
                        }
                    });
                    todayTask.execute(recvTime, 0, address);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the largest step count in the list, scanning from the last record backwards, or 0
     * for a null or empty list. For steps 120, 450, 300 it returns 450.
     */
    private int maxSteps(List<StateModel> models) {
        int result = 0;
        try {
            if (models != null && !models.isEmpty()) {
                result = models.get(models.size() - 1).getSteps();
                for (int i = (models.size() - 1); i >= 0; i--) {
                    if (models.get(i).getSteps() > result) {
                        result = models.get(i).getSteps();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void setTodayStep(List<StateModel> models) {
        if (models != null && !models.isEmpty()) {
            int oldTodayStep = todayStep;
            todayStep = 0;

            todayStep = maxSteps(models);
            // The shown value is the last record's step count. For records 120, 450, 300 that is
            // 300.
            todayStep = models.get(models.size() - 1).getSteps();
            Log.d(TAG, "today step: " + todayStep);
            tvStep.setText(todayStep+"");
            canvasView.setSteps(todayStep);
        } else {
            // With no records the canvas shows 0, but the text keeps its previous value.
            canvasView.setSteps(0);
        }
    }

    /**
     * Stores the broadcast's "steps" extra (default 0) and then reloads. A non-empty result
     * overwrites todayStep in setTodayStep.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.fenrenex.ACTION_SYNC_END":
                case "com.fenrenex.ACTION_ACTION_CHANGED":
                case "com.fenrenex.ACTION_READ_FIRMWARE_VERSION":
                    todayStep = intent.getIntExtra("steps", 0);
                    updateSport();
                    break;
            }
        }
    };

}
