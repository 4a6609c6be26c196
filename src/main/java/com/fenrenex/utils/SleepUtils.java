/*
 * Cleans a list of sleep state records before use and returns a new list, leaving the caller's
 * list unchanged. First it drops records whose isSync and isCurrent are both 99, then any record
 * whose isSync is not 1. While USE_FILTER_FAKE is true, it trims non-sleep records from the front
 * and limits what follows the last sleep or restless record. Last, it collapses runs of
 * consecutive awake records into their first record. The returned list holds the same StateModel
 * objects as the input, not copies.
 */
package com.fenrenex.utils;

import com.fenrenex.constant.Constant;
import com.fenrenex.model.StateModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 睡眠数据处理算法
 *
 */
public class SleepUtils {

    public static final String TAG = SleepUtils.class.getSimpleName();

    /* filter type */
    public static final boolean USE_FILTER_DUPLICATE = false;
    public static final boolean USE_FILTER_AWAKE = true;
    public static final boolean USE_FILTER_IDLE = false;
    public static final boolean USE_FILTER_FIRST_RESTLESS = false;
    public static final boolean USE_FILTER_SETS = false;
    public static final boolean USE_FILTER_START = false;
    public static final boolean USE_FILTER_END = false;
    public static final boolean USE_FILTER_TOTAL = false;
    /**
     * Turns on the leading and trailing trim in filter.
     */
    public static final boolean USE_FILTER_FAKE = true;
    public static final boolean USE_FILTER_REALTIME = true;//是否过滤掉不同步的数据

    /* overall parameter */
    public static final int IDLE_TIME = 3;
    public static final int NEGATIVE_TIME = 3;
    public static final int POSITIVE_TIME = 9;

    /* use new logic to process data */
    public static final boolean USE_NEW_LOGIC = true;//是否用新算法

    public static final boolean DEBUG = false;//算法是否处于测试中


    public static List<StateModel> filter(List<StateModel> states) {
        // Works on a copy of the list, so removals never change the list passed in.
        List<StateModel> tempStates = new ArrayList<>(states);
        List<Integer> removeStates = new ArrayList<>();
        List<StateModel> removeAwakeStates = new ArrayList<>();
        int startIndex = 0;
        int endIndex = 0;


        for (int i = 0; i < tempStates.size(); i++) {
            tempStates.get(i).getRecvTime();
            tempStates.get(i).getState();
        }

        // 过滤掉同步不一致的数据
        for (int j = 0; j < tempStates.size(); j++) {
            int sync = tempStates.get(j).getIsSync();   //是否同步过的数据
            int current = tempStates.get(j).getIsCurrent();
            if (sync == 99 && current == 99) {
                removeStates.add(j);
            }
        }

        // Indices are removed from highest to lowest so that earlier positions stay valid.
        // intValue() selects List.remove(int), which removes by position, and not the
        // remove(Object) overload.
        Collections.sort(removeStates);
        for (int i = removeStates.size() - 1; i >= 0; i--) {
            tempStates.remove(removeStates.get(i).intValue());
        }

        removeStates.clear();

        // Keeps only records with isSync exactly 1.
        for (int i = 0; i < tempStates.size(); i++) {
            int sync = tempStates.get(i).getIsSync();
            if (sync != 1) {
                removeStates.add(i);
            }
        }

        Collections.sort(removeStates);
        for (int i = removeStates.size() - 1; i >= 0; i--) {
            tempStates.remove(removeStates.get(i).intValue());
        }

        removeStates.clear();

        // 1. 去除首尾的非睡眠状态
        if (USE_FILTER_FAKE) {
            boolean isFind = false;

            // Finds the first sleep or restless record. If it is at index 0, or there is none,
            // startIndex stays 0 and nothing is trimmed at the front.
            for (int i = 0; i < tempStates.size(); i++) {
                int state = tempStates.get(i).getState();
                if (state == Constant.SLEEP_STATE || state == Constant.SLEEP_RESTLESS) {
                    if (i != 0) {
                        startIndex = i;
                        isFind = true;
                    }
                    break;
                }
            }

            if (!isFind) {
                startIndex = 0;
            }

            if (startIndex > 0) {
                // Example: for [awake, awake, sleep, …], startIndex is 2, so indices 1 and 0 are
                // removed in that order.
                for (int i = startIndex - 1; i >= 0; i--) {
                    tempStates.remove(i);
                }
            } else {
                startIndex = 0;
            }

            isFind = false;

            // Runs on the list after the front trim. When the last sleep or restless record is at
            // index i, with at least two records after it, the list is cut to indices 0..i+1.
            // Example: with size 10 and the last sleep at index 5, indices 9, 8 and 7 are removed
            // and one trailing record is kept. When the match is at size-1 or size-2, or there is
            // no match, nothing is removed.
            for (int i = tempStates.size() - 1; i >= 0; i--) {
                int state = tempStates.get(i).getState();
                if (state == Constant.SLEEP_STATE || state == Constant.SLEEP_RESTLESS) {
                    if (i != tempStates.size() - 1 && i != tempStates.size() - 2) {
                        endIndex = i + 2;
                        isFind = true;
                    }
                    break;
                }
            }

            if (!isFind) {
                endIndex = -1;
            }

            if (endIndex != -1) {
                for (int i = tempStates.size() - 1; i >= endIndex; i--) {
                    tempStates.remove(i);
                }
            }
        }

        // Marks i+1 whenever records i and i+1 are both awake. A run like [awake, awake, awake,
        // sleep] marks 1 and 2 and becomes [awake, sleep].
        for (int i = 0; i < tempStates.size() - 1; i++) {
            if (i != tempStates.size() - 1) {
                if (tempStates.get(i).getState() == Constant.SLEEP_AWAKE &&
                        tempStates.get(i + 1).getState() == Constant.SLEEP_AWAKE) {
                    removeStates.add(i + 1);
                }
            }
        }

        Collections.sort(removeStates);
        for (int i = removeStates.size() - 1; i >= 0; i--) {
            tempStates.remove(removeStates.get(i).intValue());
        }

        removeStates.clear();



        for (int i = 0; i < tempStates.size(); i++) {
            tempStates.get(i).getRecvTime();
            tempStates.get(i).getState();
        }


        return tempStates;
    }
}
