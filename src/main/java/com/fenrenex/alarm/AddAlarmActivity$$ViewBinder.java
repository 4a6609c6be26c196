/*
 * Binds an AddAlarmActivity's views through ButterKnife's Finder. bind creates an InnerUnbinder,
 * and its constructor looks up the time picker and two text views into the activity's fields. It
 * also routes clicks on four views to the activity's OnClick method. The unbinder keeps those four
 * clicked views so that unbind can later detach their listeners and clear every reference it set.
 * unbind may run only once per binding.
 */
package com.fenrenex.alarm;

import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenrenex.R;

public class AddAlarmActivity$$ViewBinder<T extends AddAlarmActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  /**
   * Holds the target and the clicked views between binding and unbind. A null target marks a
   * binding that was already cleared.
   */
  protected static class InnerUnbinder<T extends AddAlarmActivity> implements Unbinder {
    protected T target;

    private View rlRepeatView;

    private View rlTagView;

    private View ivBackView;

    private View ivRightView;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // findRequiredViewAsType fails when the id is absent from source or the view has another
      // type. The quoted text names the field in that error.
      target.timePicker = finder.findRequiredViewAsType(source, R.id.timePicker, "field 'timePicker'", TimePicker.class);
      target.tvRepeat = finder.findRequiredViewAsType(source, R.id.tv_repeat, "field 'tvRepeat'", TextView.class);
      target.tvTag = finder.findRequiredViewAsType(source, R.id.tv_tag, "field 'tvTag'", TextView.class);
      view = finder.findRequiredView(source, R.id.rl_repeat, "method 'OnClick'");
      rlRepeatView = view;
      // DebouncingOnClickListener suppresses repeat clicks that arrive in quick succession, so a
      // double tap does not open two dialogs or finish twice.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_tag, "method 'OnClick'");
      rlTagView = view;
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
      view = finder.findRequiredView(source, R.id.iv_right, "method 'OnClick'");
      ivRightView = view;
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
      // A second unbind throws here rather than touching the views nulled below.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.timePicker = null;
      target.tvRepeat = null;
      target.tvTag = null;

      // Each listener is removed before its view reference is dropped, so the view no longer
      // points back at the activity through the anonymous listener.
      rlRepeatView.setOnClickListener(null);
      rlRepeatView = null;
      rlTagView.setOnClickListener(null);
      rlTagView = null;
      ivBackView.setOnClickListener(null);
      ivBackView = null;
      ivRightView.setOnClickListener(null);
      ivRightView = null;

      this.target = null;
    }
  }
}
