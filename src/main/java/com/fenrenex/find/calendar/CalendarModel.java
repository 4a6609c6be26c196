package com.fenrenex.find.calendar;

/**
 * One event of the phone's calendar as the calendar page shows it. id is the event's id in the
 * calendar provider; times are in milliseconds; date is the local midnight of the day the event
 * starts.
 */
public class CalendarModel {
    private long id;
    private String title;
    private long start;
    private long end;
    private long date;
    private boolean allDay;

    /**
     * Every field is a primitive or a String, so the copy can be changed without affecting this
     * model.
     */
    public CalendarModel copy() {
        CalendarModel model = new CalendarModel();
        model.id = id;
        model.title = title;
        model.start = start;
        model.end = end;
        model.date = date;
        model.allDay = allDay;
        return model;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public boolean getAllDay() {
        return allDay;
    }

    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }
}
