/*
 * Backs a seven-column month grid: seven weekday header cells, Sunday first, followed by DateModel
 * day cells built from one Calendar, padded with days from the neighbouring months so the grid
 * holds whole weeks. onResume rebuilds the day list through getList, which also attaches events
 * read through CalendarReminderUtils when READ_CALENDAR is granted or the API level is below 23,
 * then finds today's model and refreshes the view. prevMonth, nextMonth and onToday move the
 * calendar and rebuild. getItem, getView and selected take grid positions, while list and
 * selectedIndex count days only, so grid position = list index + 7.
 */
package com.fenrenex.find.calendar;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrenex.R;
import com.fenrenex.app.MyApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarAdapter extends BaseAdapter {

    /**
     * Used for colour lookups in getView; inflation goes through MyApplication's context instead.
     */
    private Context context;
    /**
     * The month shown; prevMonth and nextMonth mutate it in place, while onToday replaces it with
     * a new instance.
     */
    private Calendar calendar;
    /**
     * Day cells only, without the seven header cells, always a whole number of weeks.
     */
    private List<DateModel> list;
    /**
     * Index into list, not a grid position; -1 means no day is selected.
     */
    private int selectedIndex = -1;
    /**
     * Compared by reference everywhere, so only the instance from the current list counts as
     * today.
     */
    private DateModel todayModel;

    public CalendarAdapter(Context context) {
        this.context = context;
        calendar = Calendar.getInstance();
        // Builds the list at once so getCount and getView never see a null list.
        onResume();
    }

    /**
     * Because getList pads to whole weeks, the count is a multiple of 7, e.g. a 35-day list gives
     * 42 cells.
     */
    @Override
    public int getCount() {
        //头部+7
        return list.size() + 7;
    }

    /**
     * Takes a grid position, as getView does: the day at list index position - 7, or null for a
     * header cell.
     */
    @Override
    public Object getItem(int position) {

        return position < 7 ? null : list.get(position - 7);
    }

    @Override
    public long getItemId(int position) {

        // Every cell reports the same id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Recycled views keep whatever background, colour and dot visibility they last had, so
        // each branch below sets these again.
        if (convertView == null)
            convertView = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.item_calendar, null, false);
        TextView tv_date = convertView.findViewById(R.id.tv_calendar_date);
        View point = convertView.findViewById(R.id.v_dot);

        if (position < 7) {
            tv_date.setTextColor(context.getResources().getColor(R.color.text_blue));
            tv_date.setBackgroundResource(R.drawable.ic_menstrual_peroid_bg_t);
            point.setVisibility(View.GONE);
            switch (position) {
                case 0:
                    tv_date.setText(R.string.sun1);
                    break;
                case 1:
                    tv_date.setText(R.string.mon1);
                    break;
                case 2:
                    tv_date.setText(R.string.tus1);
                    break;
                case 3:
                    tv_date.setText(R.string.wed1);
                    break;
                case 4:
                    tv_date.setText(R.string.thu1);
                    break;
                case 5:
                    tv_date.setText(R.string.fri1);
                    break;
                case 6:
                    tv_date.setText(R.string.sat1);
                    break;
                default:
                    break;
            }
            return convertView;
        }
        // Padding days from neighbouring months carry state -1 and are greyed.
        DateModel item = list.get(position - 7);
        tv_date.setText(item.getDay() + "");
        if (item.getState() == -1)
            tv_date.setTextColor(context.getResources().getColor(R.color.gray));
        else
            tv_date.setTextColor(context.getResources().getColor(R.color.black));

        // selectedIndex + 7 converts the stored list index back to a grid position.
        if (selectedIndex != -1 && position == selectedIndex + 7) {
            if (item == todayModel) {
                tv_date.setBackgroundResource(R.drawable.orange_circle);
                tv_date.setTextColor(context.getResources().getColor(R.color.white));
                point.setBackgroundResource(R.drawable.ic_white_dot);
            } else {
                tv_date.setTextColor(context.getResources().getColor(R.color.black));
                tv_date.setBackgroundResource(R.drawable.ic_blue_space_24dp);
                point.setVisibility(View.GONE);
            }
        } else {
            //普通情况  判断是否有任务
            tv_date.setBackgroundResource(R.drawable.ic_menstrual_peroid_bg_t);
            // Events were attached by queryCalendarEvent when the list was built, so the dot
            // reflects the last rebuild.
            if (item.getModel() == null || item.getModel().isEmpty()) {
                //空
                point.setVisibility(View.GONE);
            } else {
                //显示小圆点
                point.setVisibility(View.VISIBLE);
                point.setBackgroundResource(R.drawable.ic_menstrual_peroid_bg);

            }
            if (item == todayModel) {
                tv_date.setTextColor(context.getResources().getColor(R.color.text_blue));
            } else
                tv_date.setTextColor(context.getResources().getColor(R.color.black));
        }
        return convertView;
    }

    public boolean isToday(DateModel dateModel) {
        // Reference comparison: a DateModel from an earlier rebuild with the same date returns
        // false.
        return dateModel == todayModel;
    }

    /**
     * Keeps selectedIndex, so after a plain refresh the same cell position stays highlighted.
     */
    public void onResume() {

        list = getList(calendar);
        //查找当天
        Calendar current = Calendar.getInstance();
        // The loop scans padding days too, and the last match wins; today appears in the list only
        // when its month or a padding week is shown.
        for (int i = 0; i < list.size(); i++) {
            DateModel dateModel = list.get(i);
            if (dateModel.getYear() == current.get(Calendar.YEAR)
                    && dateModel.getMonth() == current.get(Calendar.MONTH)
                    && dateModel.getDay() == current.get(Calendar.DAY_OF_MONTH)) {
                todayModel = dateModel;
            }
        }
        notifyDataSetChanged();
    }


    /**
     * Changes the shared calendar in place and returns that same instance, so later navigation
     * changes what callers are holding. The selected day belongs to the month left, so it is
     * cleared.
     */
    public Calendar prevMonth() {
        calendar.add(Calendar.MONTH, -1);
        selectedIndex = -1;
        onResume();
        return calendar;
    }

    public Calendar nextMonth() {
        calendar.add(Calendar.MONTH, 1);
        selectedIndex = -1;
        onResume();
        return calendar;
    }

    /**
     * position must be a day cell (7 or more); a header position gives a negative index and
     * list.get fails.
     */
    public DateModel selected(int position) {
        selectedIndex = position - 7;
        notifyDataSetChanged();
        return list.get(selectedIndex);
    }

    public DateModel onToday() {
        // A fresh instance, so a Calendar earlier returned by prevMonth or nextMonth no longer
        // tracks the adapter.
        calendar = Calendar.getInstance();
        onResume();
        // The second refresh is needed because onResume already notified before the selection was
        // set.
        selectedIndex = list.indexOf(todayModel);
        notifyDataSetChanged();
        return todayModel;
    }

    public void clearEvent() {
        // Rebuilding creates new DateModels and queries events again, so stale event lists are
        // dropped.
        onResume();
    }

    private List<DateModel> getList(Calendar calendar) {
        List<DateModel> res = new ArrayList<>();

        // Works on a clone so the adapter's calendar is not moved by the day walking below.
        Calendar mCalendar = (Calendar) calendar.clone();
        mCalendar.set(Calendar.DAY_OF_MONTH, 1);
        mCalendar.set(Calendar.HOUR_OF_DAY, 0);
        mCalendar.set(Calendar.MINUTE, 0);
        mCalendar.set(Calendar.SECOND, 0);

        int mMaxDate = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7. If the 1st is a Wednesday (4), the
        // walk goes back 3 days to the preceding Sunday and the loop adds 3 leading days.
        int weekdayOfFirst = mCalendar.get(Calendar.DAY_OF_WEEK);

        //设置头部
        mCalendar.add(Calendar.DAY_OF_WEEK, -weekdayOfFirst + Calendar.SUNDAY);
        // When the 1st is a Sunday the loop does not run and the grid starts on the 1st.
        for (int i = Calendar.SUNDAY; i < weekdayOfFirst; i++) {
            DateModel model = new DateModel();
            model.setYear(mCalendar.get(Calendar.YEAR));
            model.setMonth(mCalendar.get(Calendar.MONTH));
            model.setWeek(mCalendar.get(Calendar.DAY_OF_WEEK));
            model.setDay(mCalendar.get(Calendar.DAY_OF_MONTH));
            model.setState(-1);
            res.add(model);
            mCalendar.add(Calendar.DAY_OF_WEEK, 1);
        }

        //设置日期
        for (int i = 0; i < mMaxDate; i++) {
            // After this loop mCalendar points at the 1st of the following month, ready for the
            // tail.
            DateModel dateModel = new DateModel();
            dateModel.setYear(mCalendar.get(Calendar.YEAR));
            dateModel.setMonth(mCalendar.get(Calendar.MONTH));
            dateModel.setWeek(mCalendar.get(Calendar.DAY_OF_WEEK));
            dateModel.setDay(mCalendar.get(Calendar.DAY_OF_MONTH));
            dateModel.setState(0);
            mCalendar.add(Calendar.DATE, 1);
            res.add(dateModel);
        }

        //设置尾部
        int lastWeek = res.get(res.size() - 1).getWeek();
        // Fills up to Saturday: a last day on Thursday (5) adds Friday and Saturday, one on
        // Saturday adds none.
        for (int i = lastWeek; i < Calendar.SATURDAY; i++) {
            DateModel model = new DateModel();
            model.setYear(mCalendar.get(Calendar.YEAR));
            model.setMonth(mCalendar.get(Calendar.MONTH));
            model.setWeek(mCalendar.get(Calendar.DAY_OF_WEEK));
            model.setDay(mCalendar.get(Calendar.DAY_OF_MONTH));
            model.setState(-1);
            res.add(model);
            mCalendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        //查询任务  需要权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without the permission the days keep empty event lists and no dots are drawn.
            if (MyApplication.getContext().checkSelfPermission(Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                //可读
                queryCalendarEvent(res);

            }
        } else {
            //直接获得
            queryCalendarEvent(res);

        }
        return res;
    }

    private List<CalendarModel> queryCalendarEvent(List<DateModel> res) {
        List<CalendarModel> list = new ArrayList<>();
        if (res.isEmpty()) return list;
        // Parses in the default time zone, so every boundary below is local midnight or 23:59:59.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            DateModel headDate = res.get(0);
            DateModel tailDate = res.get(res.size() - 1);
            Date head = formatter.parse(String.format(Locale.CHINA, "%04d-%02d-%02d 00:00:00",
                    headDate.getYear(), headDate.getMonth() + 1, headDate.getDay()));
            // The event query covers the first grid day's midnight through 30 days past the last
            // grid day's 23:59:59.
            Date tail = formatter.parse(String.format(Locale.CHINA, "%04d-%02d-%02d 23:59:59",
                    tailDate.getYear(), tailDate.getMonth() + 1, tailDate.getDay()));
            //查询时间段内所有的任务
            list = CalendarReminderUtils.getCalendarEvent(MyApplication.getContext(), head.getTime(), tail.getTime() + 30 * 24 * 60 * 60 * 1000L);
        } catch (Exception e) {
            // On failure list stays empty and the loop below attaches nothing.
            e.printStackTrace();
        }
        // Each day spans 00:00:00 to 23:59:59 local time. Every event that hits the day is added
        // to its list by addModel.
        for (int i = 0; i < res.size(); i++) {
            try {
                Date startDate = formatter.parse(String.format(Locale.CHINA, "%04d-%02d-%02d 00:00:00",
                        res.get(i).getYear(), res.get(i).getMonth() + 1, res.get(i).getDay()));
                Date endDate = formatter.parse(String.format(Locale.CHINA, "%04d-%02d-%02d 23:59:59",
                        res.get(i).getYear(), res.get(i).getMonth() + 1, res.get(i).getDay()));
                long starttime = startDate.getTime();
                long endtime = endDate.getTime();

                // Each event is checked against each day, so a multi-day event is added once per
                // day it covers.
                for (int j = 0; j < list.size(); j++) {
                    // getDate is the midnight of the event's start day, so every event starting on
                    // this day, at 09:00 as at 00:00, takes this branch.
                    if (list.get(j).getDate() == starttime) {
                        //任务是在当天开始的
                        if (list.get(j).getEnd() > endtime) {
                            //且在当天并没有结束 或结束日期为下一天0点0分
                            CalendarModel model = list.get(j).copy();
                            // Clipped copy, e.g. 22:00 to 02:00 next day shows 22:00 to 23:59:59
                            // here; the original is left untouched for the next day's check.
                            model.setEnd(endtime);
                            res.get(i).addModel(model);
                        } else {
                            // Events ending within the day are added as the same instance, not a
                            // copy.
                            res.get(i).addModel(list.get(j));
                        }
                    } else if (list.get(j).getStart() < starttime &&
                            list.get(j).getEnd() > starttime) {
                        //任务跨天 (one that ends at this midnight, as all-day events do, is not)
                        CalendarModel model = list.get(j).copy();
                        // Continuing the 22:00 to 02:00 example, the next day gets 00:00 to 02:00;
                        // a middle day of a longer event gets 00:00 to 23:59:59.
                        model.setStart(starttime);
                        model.setEnd(endtime > list.get(j).getEnd() ? list.get(j).getEnd() : endtime);
                        res.get(i).addModel(model);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // getList ignores this return value; results reach callers only through each DateModel's
        // addModel.
        return list;
    }

}
