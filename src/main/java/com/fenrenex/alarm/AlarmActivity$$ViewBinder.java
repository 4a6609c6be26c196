/*
 * Binds an AlarmActivity through ButterKnife's Finder. The InnerUnbinder constructor sets the
 * activity's alarm RecyclerView and sends clicks on the add and back views to OnClick. unbind,
 * allowed once per binding, removes those listeners and clears every reference it set.
 */
package com.fenrenex.alarm;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenrenex.R;

public class AlarmActivity$$ViewBinder<T extends AlarmActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends AlarmActivity> implements Unbinder {
    protected T target;

    private View ivRightView;

    private View ivBackView;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      View view;
      target.rvAlarm = finder.findRequiredViewAsType(source, R.id.rv_alarm, "field 'rvAlarm'", RecyclerView.class);
      view = finder.findRequiredView(source, R.id.iv_right, "method 'OnClick'");
      ivRightView = view;
      // DebouncingOnClickListener suppresses repeated rapid taps, so one burst of taps on add
      // starts only one editor.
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
      // A second unbind throws here instead of touching the views already cleared below.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.rvAlarm = null;

      ivRightView.setOnClickListener(null);
      ivRightView = null;
      ivBackView.setOnClickListener(null);
      ivBackView = null;

      this.target = null;
    }
  }
}
