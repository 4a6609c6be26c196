/*
 * Works out one night's sleep for a device address by querying stored state samples from 21:00 of
 * the previous day to 09:00 of the given day. The samples are filtered, duplicates by time are
 * removed, and runs of the same state are merged into a list of changes. Each interval is credited
 * to the state that opens it, and the three totals are kept in fields. A stored per-night summary
 * for the previous date, if one exists, replaces the computed totals; the getters read them after
 * loadRecord.
 */
package com.fenrenex.home.sleep;

import android.util.Log;

import com.fenrenex.model.SleepTimeModel;
import com.fenrenex.model.StateModel;
import com.fenrenex.utils.SleepUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.litepal.crud.DataSupport;

public class SleepRecord {
    private static final String TAG = "SleepRecord";
    public static final int SLEEP_ONE = 0x01;
    public static final int SLEEP_DEEP = 0x03;
    public static final int SLEEP_AWAKE = 0x04;
    public static final int SLEEP_RESTLESS = 0x05;
    public static final int POSITIVE_SLEEP_TIME = 0x09;  //查询范围: 当天零点之后的小时数
    public static final int NEGATIVE_SLEEP_TIME = 0x03;   //查询范围: 当天零点之前的小时数

    private int deep_minute = 0;   //深睡的分钟数
    private int light_minute = 0; //浅睡的分钟数
    /**
     * Counts awake periods inside the sleep span.
     */
    private int awake_times = 0; //苏醒的次数
    /**
     * month is 1-based. For the given day the window runs from midnight minus 3 hours to midnight
     * plus 9 hours, and the query keeps only states of SLEEP_DEEP or above in time order.
     */
    public List<StateModel> loadRecord(int year, int month, int day, String address) {
        // Totals are reset on each call, because one instance is reused across many days.
        awake_times = 0;
        light_minute = 0;
        deep_minute = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        long startTime = 0, endTime = 0;
        try {
            startTime = sdf.parse(String.format(Locale.CHINA,
                    "%04d-%02d-%02d 00:00:00", year, month, day)).getTime();
            endTime = startTime + POSITIVE_SLEEP_TIME * 3600L * 1000L;
            startTime -= NEGATIVE_SLEEP_TIME * 3600L * 1000L;
        } catch (Exception e) {
            e.printStackTrace();
        }
        String selection = "recvTime BETWEEN " + startTime + " AND " + endTime + " AND address=?"
                + " AND STATE >= " + SLEEP_DEEP;
        List<StateModel> stateModels = DataSupport.where(selection, address).order("recvTime ASC").find(StateModel.class);
        List<StateModel> analysisModels = analyzeRecord(stateModels);
        if (analysisModels.isEmpty()) {
            return analysisModels;
        }
        // When the first change comes more than 2 minutes after the window start, an awake marker
        // is put at the start, so the span before it counts as awake time.
        if (analysisModels.get(0).getRecvTime() - 2L * 60L * 1000L > startTime) {  //第一个状态比起始时间晚2分钟以上
            StateModel fistState = new StateModel();    //在起始时间补一个苏醒状态
            fistState.setRecvTime(startTime);
            fistState.setState(SLEEP_AWAKE);
            analysisModels.add(0, fistState);
        }
        // An awake marker at endTime closes the last real interval, so its minutes are counted up
        // to the window end.
        if (analysisModels.get(analysisModels.size() - 1).getRecvTime() < endTime) {
            StateModel lastState = new StateModel();
            lastState.setRecvTime(endTime);
            lastState.setState(SLEEP_AWAKE);
            analysisModels.add(lastState);
        }
        // Counting begins at the first deep or restless entry; earlier awake entries add nothing.
        // Each later entry closes the interval opened by the entry before it, and the interval is
        // credited to that earlier state. Minutes are cut down by integer division.
        boolean start = false;
        int state, preState;
        for (int i = 0; i < analysisModels.size(); i++) {
            StateModel stateModel = analysisModels.get(i);
            state = stateModel.getState();
            if (!start && (state == SLEEP_DEEP || state == SLEEP_RESTLESS)) {
                start = true;
                continue;
            } else if (!start)
                continue;
            StateModel preStateModel = analysisModels.get(i - 1);
            preState = preStateModel.getState();
            if (preState == SLEEP_DEEP) {  //深睡
                deep_minute += (stateModel.getRecvTime() - preStateModel.getRecvTime()) / 60L / 1000L;
            } else if (preState == SLEEP_RESTLESS) {  //浅睡
                light_minute += (stateModel.getRecvTime() - preStateModel.getRecvTime()) / 60L / 1000L;
            } else {   //苏醒状态
                // An awake state closing at the final entry is not counted. With deep, awake,
                // deep, awake(end), only the middle awake adds one.
                if (i != analysisModels.size() - 1)
                    ++awake_times;  //非最后一个状态的苏醒状态
            }
        }
        //分析睡眠数据结束再从数据库查找睡眠数据
        Calendar calendar = Calendar.getInstance();
        // Calendar arithmetic rolls the day back across month and year bounds, so the 1st of a
        // month looks up the last day of the month before.
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.add(Calendar.DAY_OF_MONTH, -1);  //将日期前移一天
        selection = "recv_date = '"
                + String.format(Locale.CHINA, "%04d-%02d-%02d",
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH)) + "' AND address=?";
        List<SleepTimeModel> sleepTimeModels = DataSupport.where(selection, address).find(SleepTimeModel.class);
        // If a stored summary exists, its first row replaces all three computed totals, while the
        // returned list still holds the computed state changes.
        if (!sleepTimeModels.isEmpty()) {
            deep_minute = sleepTimeModels.get(0).getDeep();
            light_minute = sleepTimeModels.get(0).getLight();
            awake_times = sleepTimeModels.get(0).getAwake();
        }
        Log.d(TAG, "deep: " + deep_minute + " light: " + light_minute + " awake: " + awake_times);
        // With no deep or light minutes the list is emptied, so callers draw no chart for that
        // day.
        if (deep_minute + light_minute == 0) {
            analysisModels.clear();
        }
        return analysisModels;
    }

    /**
     * Runs the samples through SleepUtils.filter and the duplicate removal, then keeps only
     * entries whose state differs from the last kept one. From the second entry on, SLEEP_ONE is
     * rewritten to SLEEP_AWAKE on the model itself, so it merges with nearby awake entries. The
     * first entry keeps its state.
     */
    private List<StateModel> analyzeRecord(List<StateModel> stateModels){
        List<StateModel> analysisModels = new ArrayList<>();
        List<StateModel> filterModels = SleepUtils.filter(stateModels);
        filterModels = fliterRepetition(filterModels);
        if (filterModels.isEmpty()) {
            return analysisModels;
        }
        StateModel currStateModel = filterModels.get(0);
        analysisModels.add(currStateModel);
        for (int i = 1; i < filterModels.size(); i++) {
            if (filterModels.get(i).getState() == SLEEP_ONE)
                filterModels.get(i).setState(SLEEP_AWAKE);
            if (filterModels.get(i).getState() != currStateModel.getState()) {  //只在状态变化时添加记录
                analysisModels.add(filterModels.get(i));
                currStateModel = filterModels.get(i);
            }
        }
        return analysisModels;
    }

    /**
     * Keeps the first sample for each recvTime and drops later ones with the same time, in input
     * order. Each sample is checked against all kept ones.
     */
    private List<StateModel> fliterRepetition(List<StateModel> stateModels){
        List<StateModel> filterModels = new ArrayList<>();
        //remove the duplicate data
        for (int i = 0; i < stateModels.size(); i++) {
            boolean exist = false;
            for (StateModel model : filterModels) {
                if (model.getRecvTime() == stateModels.get(i).getRecvTime()) {
                    exist = true;
                    break;
                }
            }
            if (!exist)
                filterModels.add(stateModels.get(i));
        }
        return filterModels;
    }

    public int getDeepMinute(){
        return deep_minute;
    }

    public int getLightMinute(){
        return light_minute;
    }

    public int getAwakeTimes(){
        return awake_times;
    }
}
