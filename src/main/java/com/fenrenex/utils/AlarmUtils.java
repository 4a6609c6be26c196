package com.fenrenex.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.fenrenex.model.AlarmModel;
import com.fenrenex.receiver.AlarmClockReceiver;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class AlarmUtils {

    /**
     * Arms the phone's alarm for the model's next ring: its hour and minutes on the next of its
     * repeat days ("0;1;...", 0 is Sunday), or on the next day at all when it repeats on none.
     * AlarmClockReceiver gets the alarm's id as the long extra "id".
     */
    public static void startAlarmClock(Context context, AlarmModel alarm) {
        String repeat = alarm.getRepeat_time();
        List<String> days = Arrays.asList(repeat == null ? new String[0] : repeat.split(";"));
        Calendar ring = Calendar.getInstance();
        // Throws NumberFormatException if the hour or minutes are not plain digits.
        ring.set(Calendar.HOUR_OF_DAY, Integer.parseInt(alarm.getHour()));
        ring.set(Calendar.MINUTE, Integer.parseInt(alarm.getMinutes()));
        ring.set(Calendar.SECOND, 0);
        ring.set(Calendar.MILLISECOND, 0);
        long now = System.currentTimeMillis();
        // Today plus seven days covers a whole week. If the only repeat day is today and the time
        // has passed, the alarm lands on the same day next week. If no day ever matches, the alarm
        // ends up eight days ahead.
        for (int i = 0; i < 8; i++) {
            boolean onDay = repeat == null || repeat.isEmpty()
                    || days.contains(String.valueOf(ring.get(Calendar.DAY_OF_WEEK) - 1));
            if (ring.getTimeInMillis() > now && onDay) {
                break;
            }
            ring.add(Calendar.DAY_OF_MONTH, 1);
        }
        Intent intent = new Intent(context, AlarmClockReceiver.class);
        intent.putExtra("id", alarm.getId());
        // The request code is the id cut to an int. With FLAG_UPDATE_CURRENT, re-arming the same
        // alarm replaces its earlier pending ring instead of adding one.
        PendingIntent pi = PendingIntent.getBroadcast(context, (int) alarm.getId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, ring.getTimeInMillis(), pi);
    }
}
