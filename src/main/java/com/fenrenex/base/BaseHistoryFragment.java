/*
 * A base view for history screens that turns horizontal swipes over a registered canvas view into
 * day changes, and builds date labels and date-picker dialogs. dispatchTouchEvent starts tracking
 * when a press lands inside the canvas's screen rectangle. While the finger moves, it passes the
 * horizontal distance to the canvas as a draw offset. On release it calls prevDay or nextDay once
 * the distance passes the swipe threshold. The two show methods list recent weeks or months in a
 * dialog and return the picked one through SelectDateCallback.
 */
package com.fenrenex.base;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.fenrenex.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class BaseHistoryFragment extends BaseView {

    /**
     * For weeks the date passed is that week's Monday at the current time of day; for months it is
     * day 28 of the chosen month.
     */
    public interface SelectDateCallback {
        void selectDate(Calendar calendar);
    }

    protected float touchX;
    /**
     * True only from a press inside the canvas until the release; while true, events are consumed
     * here.
     */
    protected boolean isTouch = false;

    private static final String  TAG = "OnGestureListener";
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    /**
     * Read on the first press and reused for every later press without being read again.
     */
    private RectF touchRect;
    private BaseCanvasView touchView;

    public BaseHistoryFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchView(BaseCanvasView touchView) {
        this.touchView = touchView;
    }

    public void nextDay() {
        Log.d(TAG, "nextDay");
    }

    public void prevDay() {
        Log.d(TAG, "prevDay");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchView == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (touchRect == null) {
                    touchRect = touchView.screenLocation();
                }
                float x = ev.getRawX();
                float y = ev.getRawY();
                // A press outside the canvas leaves isTouch false, so the gesture reaches the
                // children as usual.
                if (touchRect.contains(x, y)){
                    touchX = ev.getX();
                    isTouch = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchView != null && isTouch) {
                    float xOff = ev.getX() - touchX;
                    touchView.setDrawOffset(xOff);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isTouch) {
                    float xOff = ev.getX() - touchX;
                    // Example: a press at x 100 and a release at 260 give 160 > 120, so prevDay
                    // runs; a release at 40 gives -60, so nothing changes.
                    if (xOff > SWIPE_MIN_DISTANCE) {
                        prevDay();
                    }
                    else if (xOff < -SWIPE_MIN_DISTANCE) {
                        nextDay();
                    }
                }
                // Resets on every release, so the canvas snaps back to offset 0 whether or not the
                // day changed.
                isTouch = false;
                if (touchView != null) {
                    touchView.setDrawOffset(0);
                }

                break;
        }
        // While tracking, the short-circuit skips super, so children do not see those events; the
        // release itself is dispatched normally.
        return isTouch || super.dispatchTouchEvent(ev);
    }

    /**
     * Mode 0 gives year/month/day, mode 1 a seven-day range starting on currentDate's own day, and
     * mode 2 year/month; any other mode gives an empty string.
     */
    public String updateDateText(Calendar currentDate, int dateMode) {
        String res = "";
        if (dateMode == 0) {
            // day
            res = String.format(Locale.ENGLISH, "%04d/%02d/%02d",
                    currentDate.get(Calendar.YEAR),
                    currentDate.get(Calendar.MONTH) + 1,
                    currentDate.get(Calendar.DAY_OF_MONTH)
            );
        } else if (dateMode == 1) {
            // week

            Calendar cal = (Calendar) currentDate.clone();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            // forces the calendar fields to be recomputed after the changes above
            cal.get(Calendar.DAY_OF_WEEK);
            Calendar startTime = (Calendar) cal.clone();
            Calendar endTime = (Calendar) cal.clone();
            // The end date prints only month and day, so a range crossing a year shows the start's
            // year alone.
            endTime.add(Calendar.DAY_OF_MONTH, 6);
            res = String.format(Locale.ENGLISH, "%04d/%02d/%02d - %02d/%02d",
                    startTime.get(Calendar.YEAR),
                    startTime.get(Calendar.MONTH) + 1,
                    startTime.get(Calendar.DAY_OF_MONTH),
                    endTime.get(Calendar.MONTH) + 1,
                    endTime.get(Calendar.DAY_OF_MONTH)
            );
        } else if (dateMode == 2) {
            // month
            res = String.format(Locale.ENGLISH, "%04d/%02d",
                    currentDate.get(Calendar.YEAR),
                    currentDate.get(Calendar.MONTH) + 1
            );
        }
        return res;
    }

    public void showWeekCalendar(SelectDateCallback callback) {
        final String[] items = new String[20];
        Calendar calendar = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so Sunday steps back 6 days and Wednesday (4)
        // steps back 4 - 2 = 2, landing on Monday.
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        if (week == Calendar.SUNDAY) {
            calendar.add(Calendar.DATE, -6);
        } else {
            calendar.add(Calendar.DATE, -week + 2);
        }
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
        long cur = calendar.getTimeInMillis();
        for (int i = 0; i < items.length; i++) {
            // Each entry runs Monday to Sunday, using fixed 86,400,000 ms days, from the current
            // week back 19 weeks; the products stay within int range.
            items[i] = df.format(cur) + " - " + df.format(cur + 86400000 * 6);
            cur -= 86400000 * 7;
        }
        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .setNegativeButton(R.string.cancel, null)
                .setItems(items, (dialog, which) -> {
                    // calendar still holds the current Monday, so item which steps back that many
                    // weeks, matching the list order.
                    calendar.add(Calendar.DATE, -which * 7);
                    callback.selectDate(calendar);
                })
                .create();
        alertDialog.show();
        WindowManager.LayoutParams lp= alertDialog.getWindow().getAttributes();
        lp.height = (int)(getHeight() * 0.5);
        alertDialog.getWindow().setAttributes(lp);
    }

    public void showMonthCalendar(SelectDateCallback callback) {
        final String[] items = new String[12];
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM", Locale.CHINA);
        // Every month has a day 28, so stepping back month by month never rolls into another
        // month.
        calendar.set(Calendar.DAY_OF_MONTH, 28);
        for (int i = 0; i < items.length; i++) {
            items[i] = df.format(calendar.getTime());
            calendar.add(Calendar.MONTH, -1);
        }
        // Moves calendar back to the current month, so item 3, for example, becomes three months
        // before now.
        calendar.add(Calendar.MONTH, 12);
        AlertDialog alertDialog =  new AlertDialog.Builder(getContext())
                .setNegativeButton(R.string.cancel, null)
                .setItems(items, (dialog, which) -> {
                    calendar.add(Calendar.MONTH, -which);
                    callback.selectDate(calendar);
                })
                .create();
        alertDialog.show();
        WindowManager.LayoutParams lp= alertDialog.getWindow().getAttributes();
        lp.height = (int)(getHeight() * 0.5);
        alertDialog.getWindow().setAttributes(lp);
    }

    @Override
    public void initView() {
    }
}
