package com.fenrenex.find.calendar;

import java.util.ArrayList;
import java.util.List;

/**
 * One cell of the month grid: its date (month zero-based, week as Calendar.DAY_OF_WEEK), state -1
 * for days of the neighbouring months, and the events that fall on that day.
 */
public class DateModel {
    private int year;
    private int month;
    private int day;
    private int week;
    private int state;
    /**
     * Stays null until the first addModel, so getModel() returns null for a day without events.
     */
    private List<CalendarModel> model;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public List<CalendarModel> getModel() {
        return model;
    }

    /**
     * Adds one event to the day's list.
     */
    public void addModel(CalendarModel event) {
        if (model == null) {
            model = new ArrayList<>();
        }
        model.add(event);
    }
}
