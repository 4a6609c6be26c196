/*
 * Handles a fired alarm: it reads a stored alarm by the id extra, then either marks a one-off
 * alarm as closed and posts an event, or re-arms a repeating one. Both outcomes end with the
 * ALARM_ON broadcast; a missing id or a missing alarm sends nothing.
 */
package com.fenrenex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenrenex.model.AlarmModel;
import com.fenrenex.utils.AlarmUtils;

import org.greenrobot.eventbus.EventBus;
import org.litepal.crud.DataSupport;

public class AlarmClockReceiver extends BroadcastReceiver {

    public static final String ALARM_ON = "com.yoho.ring.ALARM_ON";
    public static final String ALARM_SINGLE = "com.yoho.ring.ALARM_ON_SINGLE";

    @Override
    public void onReceive(Context context, Intent intent) {

        // -1 marks an intent without an id; the receiver logs and returns at once.
        long id = intent.getLongExtra("id", -1);

        if (id == -1) {
            Log.e(getClass().getName(), "alarm is not available.");
            return;
        }

        AlarmModel alarm = DataSupport.find(AlarmModel.class, id);

        if (alarm != null) {
            String time = alarm.getRepeat_time();

            // An empty or null repeat time means a one-off alarm: its status is saved and
            // subscribers get the ALARM_SINGLE string as an event.
            if (time == null || time.length() == 0) {//非循环设置
                alarm.setStatus("gattClose");
                alarm.update(alarm.getId());

                EventBus.getDefault().post(ALARM_SINGLE);
            } else {
                // A repeating alarm is scheduled again for its next time instead of being closed.
                AlarmUtils.startAlarmClock(context, alarm);
            }

            context.sendBroadcast(new Intent(ALARM_ON));
        }
    }

}
