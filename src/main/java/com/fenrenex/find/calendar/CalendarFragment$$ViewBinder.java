/*
 * Binds the calendar fragment's views and click handlers to a layout, and later undoes that
 * binding. bind creates an InnerUnbinder whose constructor looks up each view by id, fills five
 * fragment fields and gives seven clickable views a debouncing listener. Every listener forwards
 * to the fragment's single OnClick, which tells the views apart by id. unbind detaches the
 * listeners, then nulls the fragment fields and its own references. It works once; a second call
 * throws.
 */
package com.fenrenex.find.calendar;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenrenex.R;

public class CalendarFragment$$ViewBinder<T extends CalendarFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The caller must keep the returned Unbinder, because only it can detach the listeners set up
    // here.
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends CalendarFragment> implements Unbinder {
    /**
     * unbind sets this to null, and a null value marks the bindings as cleared.
     */
    protected T target;

    /**
     * This field and the six after it hold their views only so that unbind can remove the click
     * listeners.
     */
    private View viewBackToday;

    private View viewAddCalendar;

    private View viewClearCalendar;

    private View viewNotifyTime;

    private View viewSyncCalendar;

    private View viewPrevMonth;

    private View viewNextMonth;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // A required lookup fails at bind time if the id is not in the layout, so a bad id surfaces
      // here rather than as a null field later.
      target.tvNotifyText = finder.findRequiredViewAsType(source, R.id.tv_noify_text, "field 'tvNotifyText'", TextView.class);
      target.lvView = finder.findRequiredViewAsType(source, R.id.lv_calendar_event, "field 'lvView'", ListView.class);
      target.tvDate = finder.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
      target.gridView = finder.findRequiredViewAsType(source, R.id.gv_list, "field 'gridView'", GridView.class);
      view = finder.findRequiredView(source, R.id.tv_back_today, "field 'tvToday' and method 'OnClick'");
      // This view is both a fragment field and a click target, so it is looked up once and cast,
      // and both uses share one instance.
      target.tvToday = (TextView) finder.castView(view, R.id.tv_back_today, "field 'tvToday'");
      viewBackToday = view;
      // A debouncing listener drops clicks that come right after an accepted click, so a double
      // tap runs OnClick once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.iv_add_calendar, "method 'OnClick'");
      viewAddCalendar = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_clear_calendar, "method 'OnClick'");
      viewClearCalendar = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_noity_time, "method 'OnClick'");
      viewNotifyTime = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_sync_calendar, "method 'OnClick'");
      viewSyncCalendar = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.iv_prev_month, "method 'OnClick'");
      viewPrevMonth = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.iv_next_month, "method 'OnClick'");
      viewNextMonth = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
    }

    @Override
    public void unbind() {
      T target = this.target;
      // Stops a second unbind, whose stored views would already be null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.tvNotifyText = null;
      target.lvView = null;
      target.tvDate = null;
      target.gridView = null;
      target.tvToday = null;

      // Each listener is removed before its reference is dropped, so the view no longer calls into
      // the fragment.
      viewBackToday.setOnClickListener(null);
      viewBackToday = null;
      viewAddCalendar.setOnClickListener(null);
      viewAddCalendar = null;
      viewClearCalendar.setOnClickListener(null);
      viewClearCalendar = null;
      viewNotifyTime.setOnClickListener(null);
      viewNotifyTime = null;
      viewSyncCalendar.setOnClickListener(null);
      viewSyncCalendar = null;
      viewPrevMonth.setOnClickListener(null);
      viewPrevMonth = null;
      viewNextMonth.setOnClickListener(null);
      viewNextMonth = null;

      this.target = null;
    }
  }
}
