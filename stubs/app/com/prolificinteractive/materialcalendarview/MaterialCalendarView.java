// Stands in for material-calendarview 2.x's MaterialCalendarView (only 1.4.3, without org.threeten,
// is served): a plain month view usable from layouts. A title with previous/next arrows, the week
// day names, and the days of the shown month; decorators mark or disable days, a tap selects an
// enabled day, and the month listener hears every change of the shown month (also the one a
// committed state causes, as the library's rebuilt pager does). No mcv_* layout attributes.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.TextStyle;
import org.threeten.bp.temporal.WeekFields;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MaterialCalendarView extends LinearLayout {

    /**
     * Colors are fixed here, while the library's view lets setSelectionColor and its own settings
     * change them.
     */
    private static final int SELECTION_COLOR = 0xFF1E88E5;
    private static final int TEXT_COLOR = 0xFF212121;
    private static final int DISABLED_COLOR = 0xFFBDBDBD;

    private final TextView title;
    private final TextView previous;
    private final TextView next;
    private final TextView[] cells = new TextView[42];
    private final DayOfWeek firstDayOfWeek = WeekFields.of(Locale.getDefault()).getFirstDayOfWeek();
    private final List<DayViewDecorator> decorators = new ArrayList<>();

    private LocalDate currentMonth = LocalDate.now().withDayOfMonth(1);
    private CalendarDay selectedDate;
    private LocalDate minimumDate;
    private LocalDate maximumDate;
    private OnMonthChangedListener monthListener;
    private State state = new State(new StateBuilder());

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(context);
        previous = cell(context, "<");
        previous.setContentDescription("previous");
        previous.setOnClickListener(v -> goToPrevious());
        title = cell(context, "");
        next = cell(context, ">");
        next.setContentDescription("next");
        next.setOnClickListener(v -> goToNext());
        header.addView(previous, new LayoutParams(0, dp(44), 1));
        header.addView(title, new LayoutParams(0, dp(44), 5));
        header.addView(next, new LayoutParams(0, dp(44), 1));
        addView(header);

        LinearLayout weekDays = new LinearLayout(context);
        for (int i = 0; i < 7; i++) {
            TextView name = cell(context, firstDayOfWeek.plus(i).getDisplayName(TextStyle.SHORT, Locale.getDefault()));
            name.setTextColor(DISABLED_COLOR);
            weekDays.addView(name, new LayoutParams(0, dp(32), 1));
        }
        addView(weekDays);

        for (int row = 0; row < 6; row++) {
            LinearLayout week = new LinearLayout(context);
            for (int col = 0; col < 7; col++) {
                TextView day = cell(context, "");
                day.setOnClickListener(this::onDayClicked);
                cells[row * 7 + col] = day;
                week.addView(day, new LayoutParams(0, dp(40), 1));
            }
            addView(week);
        }
        render();
    }

    private TextView cell(Context context, String text) {
        TextView v = new TextView(context);
        v.setGravity(Gravity.CENTER);
        v.setText(text);
        v.setTextColor(TEXT_COLOR);
        return v;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        monthListener = listener;
    }

    public void addDecorator(DayViewDecorator decorator) {
        decorators.add(decorator);
        render();
    }

    public void setSelectedDate(LocalDate date) {
        selectedDate = CalendarDay.from(date);
        render();
    }

    public CalendarDay getSelectedDate() {
        return selectedDate;
    }

    public void goToPrevious() {
        if (canGoBack()) {
            showMonth(currentMonth.minusMonths(1));
        }
    }

    public void goToNext() {
        if (canGoForward()) {
            showMonth(currentMonth.plusMonths(1));
        }
    }

    public State state() {
        return state;
    }

    private boolean canGoBack() {
        return minimumDate == null || !currentMonth.minusDays(1).isBefore(minimumDate);
    }

    private boolean canGoForward() {
        return maximumDate == null || !currentMonth.plusMonths(1).isAfter(maximumDate);
    }

    private void showMonth(LocalDate firstDay) {
        currentMonth = firstDay;
        render();
        if (monthListener != null) {
            monthListener.onMonthChanged(this, CalendarDay.from(currentMonth));
        }
    }

    private void commit(State newState) {
        state = newState;
        minimumDate = newState.minimumDate;
        maximumDate = newState.maximumDate;
        LocalDate month = currentMonth;
        if (maximumDate != null && month.isAfter(maximumDate)) {
            month = maximumDate.withDayOfMonth(1);
        }
        if (minimumDate != null && month.plusMonths(1).minusDays(1).isBefore(minimumDate)) {
            month = minimumDate.withDayOfMonth(1);
        }
        showMonth(month);
    }

    private boolean inRange(LocalDate d) {
        return (minimumDate == null || !d.isBefore(minimumDate)) && (maximumDate == null || !d.isAfter(maximumDate));
    }

    /**
     * A tap only stores the day and redraws; the library would also tell an
     * OnDateSelectedListener, which this stub cannot set.
     */
    private void onDayClicked(View v) {
        if (v.getTag() instanceof CalendarDay && v.isEnabled()) {
            selectedDate = (CalendarDay) v.getTag();
            render();
        }
    }

    private void render() {
        title.setText(currentMonth.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.getDefault())));
        previous.setEnabled(canGoBack());
        previous.setTextColor(canGoBack() ? TEXT_COLOR : DISABLED_COLOR);
        next.setEnabled(canGoForward());
        next.setTextColor(canGoForward() ? TEXT_COLOR : DISABLED_COLOR);
        int offset = (currentMonth.getDayOfWeek().getValue() - firstDayOfWeek.getValue() + 7) % 7;
        for (int i = 0; i < cells.length; i++) {
            TextView cell = cells[i];
            LocalDate d = currentMonth.plusDays(i - offset);
            cell.setBackground(null);
            if (d.getMonthValue() != currentMonth.getMonthValue()) {
                cell.setText("");
                cell.setTag(null);
                cell.setContentDescription(null);
                cell.setEnabled(false);
                continue;
            }
            CalendarDay day = CalendarDay.from(d);
            DayViewFacade facade = new DayViewFacade();
            for (DayViewDecorator decorator : decorators) {
                if (decorator.shouldDecorate(day)) {
                    decorator.decorate(facade);
                }
            }
            SpannableString text = new SpannableString(String.valueOf(d.getDayOfMonth()));
            for (Object span : facade.spans) {
                text.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            boolean enabled = !facade.daysDisabled && inRange(d);
            boolean selected = day.equals(selectedDate);
            cell.setText(text);
            cell.setTag(day);
            cell.setContentDescription(d.toString());
            cell.setEnabled(enabled);
            cell.setTextColor(selected ? Color.WHITE : (enabled ? TEXT_COLOR : DISABLED_COLOR));
            if (selected) {
                cell.setBackground(new SelectionCircle());
            }
        }
    }

    /** The filled circle behind the selected day, as large as the cell's shorter side. */
    private static class SelectionCircle extends Drawable {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        SelectionCircle() {
            paint.setColor(SELECTION_COLOR);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect r = getBounds();
            canvas.drawCircle(r.exactCenterX(), r.exactCenterY(), Math.min(r.width(), r.height()) / 2f, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }

    /** The calendar's settings; edit() starts a builder from them. */
    public class State {

        final LocalDate minimumDate;
        final LocalDate maximumDate;

        State(StateBuilder builder) {
            minimumDate = builder.minimumDate;
            maximumDate = builder.maximumDate;
        }

        public StateBuilder edit() {
            StateBuilder builder = new StateBuilder();
            builder.minimumDate = minimumDate;
            builder.maximumDate = maximumDate;
            return builder;
        }
    }

    /**
     * The library's builder can also set a minimum date, the first day of the week and the display
     * mode; here only the maximum can be set, so minimumDate always stays null.
     */
    public class StateBuilder {

        LocalDate minimumDate;
        LocalDate maximumDate;

        public StateBuilder setMaximumDate(LocalDate date) {
            maximumDate = date;
            return this;
        }

        public void commit() {
            MaterialCalendarView.this.commit(new State(this));
        }
    }
}
