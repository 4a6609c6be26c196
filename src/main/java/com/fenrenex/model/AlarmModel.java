package com.fenrenex.model;

import org.litepal.crud.DataSupport;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A stored alarm. hour and minutes are decimal text, and status "open" means on. repeat_time lists
 * days separated by ";", and is empty or null for a one-time alarm.
 */
public class AlarmModel extends DataSupport implements Serializable {

    private long id;
    private long alarm_id;  // when the alarm was set (setId); save() then replaces id by the row id
    private String hour;
    private String minutes;
    private String status;
    private String repeat_time;
    private int alarm_tag;

    public long getId() {
        return id;
    }

    /**
     * Also keeps the value in alarm_id, which getAlarm_id treats as the moment the alarm was set.
     */
    public void setId(long id) {
        this.id = id;
        this.alarm_id = id;
    }

    /** The time a one-time alarm rings: its hour and minutes next after the moment it was set. */
    public long getAlarm_id() {
        // An alarm set at 22:00 for 07:30 rings at 07:30 the next day; set at 06:00, it rings the
        // same day. A time equal to the set moment also moves a day. hour or minutes that are not
        // numbers throw NumberFormatException.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(alarm_id);
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
        c.set(Calendar.MINUTE, Integer.parseInt(minutes));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (c.getTimeInMillis() <= alarm_id) {
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return c.getTimeInMillis();
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getMinutes() {
        return minutes;
    }

    public void setMinutes(String minutes) {
        this.minutes = minutes;
        this.alarm_id = System.currentTimeMillis();  // a changed time counts from now
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRepeat_time() {
        return repeat_time;
    }

    public void setRepeat_time(String repeat_time) {
        this.repeat_time = repeat_time;
    }

    public int getAlarm_tag() {
        return alarm_tag;
    }

    public void setAlarm_tag(int alarm_tag) {
        this.alarm_tag = alarm_tag;
    }
}
