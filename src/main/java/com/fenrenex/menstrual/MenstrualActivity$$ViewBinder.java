/*
 * Binds MenstrualActivity's views and click handling. bind creates an InnerUnbinder, whose
 * constructor looks up each required view in the source by id, stores it in the activity's field,
 * and attaches debouncing listeners to five views that all call target.OnClick. unbind reverses
 * this by clearing the fields and listeners, and can run only once.
 */
package com.fenrenex.menstrual;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenrenex.R;

public class MenstrualActivity$$ViewBinder<T extends com.fenrenex.menstrual.MenstrualActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The returned Unbinder is what later releases every reference taken here.
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends com.fenrenex.menstrual.MenstrualActivity> implements Unbinder {
    /**
     * Nulled by unbind; a null value marks the bindings as cleared.
     */
    protected T target;

    /**
     * Click views are held so unbind can remove their listeners.
     */
    private View view2131230937;

    private View view2131230938;

    private View view2131231161;

    private View view2131230924;

    private View view2131231470;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      // findRequiredViewAsType fails with the quoted field description when the id is absent from
      // the source or has another type, so the layout must contain every id listed here.
      target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
      target.menstrualView = finder.findRequiredViewAsType(source, R.id.calendar_view, "field 'menstrualView'", MenstrualCalendarView.class);
      target.tvDate = finder.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
      target.scStart = finder.findRequiredViewAsType(source, R.id.sc_start, "field 'scStart'", SwitchCompat.class);
      target.scEnd = finder.findRequiredViewAsType(source, R.id.sc_end, "field 'scEnd'", SwitchCompat.class);
      target.rlStart = finder.findRequiredViewAsType(source, R.id.rl_start, "field 'rlStart'", RelativeLayout.class);
      target.rlEnd = finder.findRequiredViewAsType(source, R.id.rl_end, "field 'rlEnd'", RelativeLayout.class);
      target.ll_set = finder.findRequiredViewAsType(source, R.id.ll_setting, "field 'll_set'", LinearLayout.class);
      target.ll_tip = finder.findRequiredViewAsType(source, R.id.ll_tip, "field 'll_tip'", LinearLayout.class);
      target.tvCalculate = finder.findRequiredViewAsType(source, R.id.tv_calculate, "field 'tvCalculate'", TextView.class);
      // DebouncingOnClickListener ignores further clicks until the main thread has handled the
      // current one, so a fast double tap reaches OnClick once.
      view2131230937 = finder.findRequiredView(source, R.id.iv_date_left, "method 'OnClick'");
      view2131230937.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          // All five clicks route to the one OnClick method, which branches on the view id.
          target.OnClick(view);
        }
      });
      view2131230938 = finder.findRequiredView(source, R.id.iv_date_right, "method 'OnClick'");
      view2131230938.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.OnClick(view);
        }
      });
      view2131231161 = finder.findRequiredView(source, R.id.rl_set, "method 'OnClick'");
      view2131231161.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.OnClick(view);
        }
      });
      view2131230924 = finder.findRequiredView(source, R.id.iv_back, "method 'OnClick'");
      view2131230924.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.OnClick(view);
        }
      });
      view2131231470 = finder.findRequiredView(source, R.id.tv_today, "method 'OnClick'");
      view2131231470.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.OnClick(view);
        }
      });
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind throws instead of silently passing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      // Clearing the fields drops the activity's references to its views.
      target.tvTitle = null;
      target.menstrualView = null;
      target.tvDate = null;
      target.scStart = null;
      target.scEnd = null;
      target.rlStart = null;
      target.rlEnd = null;
      target.ll_set = null;
      target.ll_tip = null;
      target.tvCalculate = null;

      // Listeners are detached before the references go, so the views no longer call into the
      // activity.
      view2131230937.setOnClickListener(null);
      view2131230937 = null;
      view2131230938.setOnClickListener(null);
      view2131230938 = null;
      view2131231161.setOnClickListener(null);
      view2131231161 = null;
      view2131230924.setOnClickListener(null);
      view2131230924 = null;
      view2131231470.setOnClickListener(null);
      view2131231470 = null;

      // Set last; it is the marker checked at the start of unbind.
      this.target = null;
    }
  }
}
