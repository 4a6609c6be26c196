/*
 * Binds the add-event screen's views by resource id through the ButterKnife Finder and routes
 * clicks on five views to the activity's single OnClick handler. bind creates an InnerUnbinder,
 * and its constructor does every lookup and listener hookup. unbind later reverses that work: it
 * nulls the activity's view fields, detaches each listener and drops the target. Every lookup is
 * required, so a missing view makes binding fail rather than leaving a null field. The unbinder
 * works once; a second unbind throws.
 */
package com.fenrenex.find.calendar;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenrenex.R;

public class AddCalendarEventActivity$$ViewBinder<T extends AddCalendarEventActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The returned unbinder holds the target and the clickable views, and only calling unbind
    // releases them.
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends AddCalendarEventActivity> implements Unbinder {
    protected T target;

    /**
     * Clickable views are kept here, apart from the target's fields, because iv_right,
     * rl_add_event_notify and iv_back have no target field but their listeners must still be
     * cleared on unbind.
     */
    private View ivRightView;

    private View ivBackView;

    private View rlAddEventNotifyView;

    private View tvStartView;

    private View tvEndView;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      View view;
      target.etTitle = finder.findRequiredViewAsType(source, R.id.et_event_title, "field 'etTitle'", EditText.class);
      target.scAll = finder.findRequiredViewAsType(source, R.id.sc_allDay, "field 'scAll'", SwitchCompat.class);
      // tv_start is both a field and a click source, so it is found once as a plain View, cast for
      // the field and kept for listener removal.
      view = finder.findRequiredView(source, R.id.tv_start, "field 'tvStart' and method 'OnClick'");
      target.tvStart = (TextView) finder.castView(view, R.id.tv_start, "field 'tvStart'");
      tvStartView = view;
      // DebouncingOnClickListener filters rapid repeated clicks before calling doClick, so every
      // bound view funnels into the same OnClick with the clicked view.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_end, "field 'tvEnd' and method 'OnClick'");
      target.tvEnd = (TextView) finder.castView(view, R.id.tv_end, "field 'tvEnd'");
      tvEndView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      target.llEventTime = finder.findRequiredViewAsType(source, R.id.ll_event_time, "field 'llEventTime'", LinearLayout.class);
      target.tvNotifyTime = finder.findRequiredViewAsType(source, R.id.tv_notify_time, "field 'tvNotifyTime'", TextView.class);
      // These three views are only click sources; the activity looks up iv_right and iv_back
      // itself in init to change their images.
      view = finder.findRequiredView(source, R.id.iv_right, "method 'OnClick'");
      ivRightView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_add_event_notify, "method 'OnClick'");
      rlAddEventNotifyView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.iv_back, "method 'OnClick'");
      ivBackView = view;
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
      // A second unbind throws, because the first one clears target at its end.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.etTitle = null;
      target.scAll = null;
      target.tvStart = null;
      target.tvEnd = null;
      target.llEventTime = null;
      target.tvNotifyTime = null;

      // Each listener is removed before its reference is dropped, so the views no longer hold
      // closures that capture the target.
      tvStartView.setOnClickListener(null);
      tvStartView = null;
      tvEndView.setOnClickListener(null);
      tvEndView = null;
      ivRightView.setOnClickListener(null);
      ivRightView = null;
      rlAddEventNotifyView.setOnClickListener(null);
      rlAddEventNotifyView = null;
      ivBackView.setOnClickListener(null);
      ivBackView = null;

      // Cleared last; this is the value the check above reads.
      this.target = null;
    }
  }
}
