/*
 * Shows a calendar dialog for picking a date, marks days that have stored heart-rate or
 * blood-pressure records with a dot, and reports the picked date through Callback. All state is
 * kept in static fields, so each call to showCalendar replaces the state of the previous one. Each
 * month change starts a background query chosen by the model class. Its result becomes a set of
 * unique days, which is added as a decorator to the calendar held in materialCalendarView. That
 * field is set after the dialog is shown and cleared on OK or dismiss, so results that arrive
 * after the dialog closes are dropped. Days after today are disabled, and the last selectable
 * month is the current one.
 */
package com.fenrenex.health.heartrate;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.text.style.LineBackgroundSpan;
import android.view.LayoutInflater;
import android.view.View;

import com.fenrenex.R;
import com.fenrenex.model.BloodPressureModel;
import com.fenrenex.model.HeartRateModel;
import com.fenrenex.utils.SPUtils;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.litepal.crud.DataSupport;
import org.threeten.bp.LocalDate;

public class RecordCalendar {

    /**
     * Shared by the static dialog code and both query tasks; every showCalendar call overwrites
     * it.
     */
    private static Context mContext;
    private static MaterialCalendarView materialCalendarView;
    private static CalendarDay today;
    private static List<HeartRateModel> heartList;
    private static Class mModel;
    private static String address;

    /**
     * month is 1-based, because it goes straight into LocalDate.of; tabelModel picks which table
     * supplies the dots.
     */
    public static void showCalendar(Context context, int year, int month, int day, Class tabelModel, Callback selected){
        RecordCalendar.mContext = context;
        RecordCalendar.mModel = tabelModel;
        Calendar c = Calendar.getInstance();
        // Today with a 1-based month, which the disabling decorator compares against.
        today = CalendarDay.from(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE));
        LayoutInflater inflater = LayoutInflater.from(context);
        View alert = inflater.inflate(R.layout.alert_calendar, null, false);
        MaterialCalendarView calendarView = alert.findViewById(R.id.calendarView);
        calendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                updateDotSpan(date);
            }
        });
        calendarView.addDecorator(new CurrentMonthDisableDecorator());
        calendarView.setSelectedDate(LocalDate.of(year, month, day));
        // The maximum is the last day of the current month, found with getActualMaximum; for
        // example, a 30-day month ends on the 30th.
        LocalDate localDate = LocalDate.of(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.getActualMaximum(Calendar.DATE));
        calendarView.state().edit()
                .setMaximumDate(localDate)
                .commit();
        new AlertDialog.Builder(context)
                .setView(alert)
                .setNegativeButton(R.string.ok, (dialog, which) -> {
                    CalendarDay selectedDate = calendarView.getSelectedDate();
                    selected.onSelectDay(selectedDate.getYear(), selectedDate.getMonth(), selectedDate.getDay());
                    materialCalendarView = null;
                })
                .setOnDismissListener(dialog->materialCalendarView=null)
                .create()
                .show();
        // Set only after show, so the query tasks add dots to this calendar while the dialog is
        // open.
        materialCalendarView = calendarView;
    }

    /**
     * Any model class other than the two handled here starts no query.
     */
    private static void updateDotSpan(CalendarDay date){
        if (mModel.equals(HeartRateModel.class)){
            new GetMonthHrTask().execute(date);
        }else if (mModel.equals(BloodPressureModel.class)){
            new GetMonthBPTask().execute(date);
        }
    }

    /**
     * Disables days strictly after today, so today stays selectable.
     */
    private static class CurrentMonthDisableDecorator implements DayViewDecorator{
        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return today.isBefore(day);
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.setDaysDisabled(true);
        }
    }

    /**
     * Queries heart-rate rows whose numeric receive_time falls in the month that starts on the
     * given day, for the stored address, newest id first.
     */
    public static class GetMonthHrTask extends AsyncTask<CalendarDay, Void, List<HeartRateModel>>{
        private CalendarDay current;
        @Override
        protected List<HeartRateModel> doInBackground(CalendarDay... args) {
            current = args[0];
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, current.getYear());
            c.set(Calendar.MONTH, current.getMonth() - 1);
            c.set(Calendar.DATE, current.getDay());
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            long start = c.getTimeInMillis();
            c.getActualMaximum(Calendar.DATE);
            // The range ends at the month's last millisecond, so the last day's readings count.
            c.add(Calendar.MONTH, 1);
            long end = c.getTimeInMillis() - 1;
            // receive_time is compared as a number here, as milliseconds.
            return DataSupport.where("receive_time BETWEEN "+start+" AND "+end+" AND address=?",
                    (String) SPUtils.get(mContext, "data_address", ""))
                    .order("id DESC")
                    .find(HeartRateModel.class);
        }

        @Override
        protected void onPostExecute(List<HeartRateModel> list) {
            try {
                ArrayList<CalendarDay> dayList = new ArrayList<>();
                Calendar c = Calendar.getInstance();
                // Each receive_time is parsed as milliseconds and reduced to a 1-based day; a day
                // seen before is skipped, so each day gets one dot.
                for (int i = 0; i < list.size(); i++) {
                    c.setTimeInMillis(Long.parseLong(list.get(i).getReceive_time()));
                    CalendarDay recordDay = CalendarDay.from(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
                    if (!dayList.contains(recordDay)) {
                        dayList.add(recordDay);
                    }
                }
                // A decorator is built even when the list is empty; it then marks no day.
                EventDecorator decorator = new EventDecorator(mContext.getResources().getColor(R.color.text_blue), dayList);
                if (materialCalendarView != null){
                    materialCalendarView.addDecorator(decorator);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Queries blood-pressure rows whose receive_time text starts with "yyyy-MM", for the stored
     * address, newest id first.
     */
    public static class GetMonthBPTask extends AsyncTask<CalendarDay, Void, List<BloodPressureModel>> {
        private CalendarDay current;
        @Override
        protected List<BloodPressureModel> doInBackground(CalendarDay... args) {
            current = args[0];
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, current.getYear());
            c.set(Calendar.MONTH, current.getMonth() - 1);
            c.set(Calendar.DATE, current.getDay());
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.getTimeInMillis();
            c.getActualMaximum(Calendar.DATE);
            c.getActualMaximum(Calendar.DATE);
            String address = (String) SPUtils.get(mContext, "data_address", "");
            // Month 3 gives a prefix of the four-digit year, a dash and "03", followed by the %
            // wildcard.
            String dateString = String.format(Locale.CHINA,"%04d-%02d", current.getYear(), current.getMonth());
            return DataSupport.where(" receive_time LIKE '"+dateString+"%' AND address=?", address)
                    .order("id DESC")
                    .find(BloodPressureModel.class);
        }

        @Override
        protected void onPostExecute(List<BloodPressureModel> list) {
            try {
                ArrayList<CalendarDay> dayList = new ArrayList<>();
                Calendar c = Calendar.getInstance();
                // Blood-pressure times are stored as text in this pattern, unlike the millisecond
                // values used for heart rate.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                for (int i = 0; i < list.size(); i++) {
                    Date date = sdf.parse(list.get(i).getReceive_time(), new ParsePosition(0));
                    c.setTimeInMillis(date.getTime());
                    CalendarDay recordDay = CalendarDay.from(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
                    if (!dayList.contains(recordDay)) {
                        dayList.add(recordDay);
                    }
                }
                EventDecorator decorator = new EventDecorator(mContext.getResources().getColor(R.color.text_blue), dayList);
                if (materialCalendarView != null){
                    materialCalendarView.addDecorator(decorator);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives the picked date with a 1-based month.
     */
    public interface Callback{
        void onSelectDay(int year, int month, int day);
    }

    /**
     * Copies the days into a HashSet for lookup, and gives each matching day a dot of radius 5 in
     * the given colour.
     */
    private static class EventDecorator implements DayViewDecorator {

        private HashSet<CalendarDay> dates;
        private int color;

        public EventDecorator(int color, Collection<CalendarDay> dates) {
            this.color = color;
            this.dates = new HashSet<>(dates);
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return dates.contains(day);
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.addSpan(new EventDotSpan(5, color));
        }
    }

    /**
     * Draws a dot centred horizontally at the top of the day's text line; a colour of 0 keeps the
     * paint's own colour.
     */
    private static class EventDotSpan implements LineBackgroundSpan {

        public static final float DEFAULT_RADIUS = 3;
        private final float radius;
        private final int color;

        public EventDotSpan() {
            radius = DEFAULT_RADIUS;
            color = 0;
        }

        public EventDotSpan(int color) {
            radius = DEFAULT_RADIUS;
            this.color = color;
        }

        public EventDotSpan(float radius) {
            this.radius = radius;
            this.color = 0;
        }

        public EventDotSpan(float radius, int color) {
            this.radius = radius;
            this.color = color;
        }

        @Override
        public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline, int bottom, CharSequence charSequence, int start, int end, int lineNum) {
            final int oldColor = paint.getColor();
            if (color != 0) {
                paint.setColor(color);
            }
            // (left + right) / 2 is integer division, so the centre rounds down to a whole pixel.
            canvas.drawCircle((left + right) / 2, top, radius, paint);
            // The paint's colour is restored so that the day's text keeps its colour.
            paint.setColor(oldColor);
        }
    }
}
