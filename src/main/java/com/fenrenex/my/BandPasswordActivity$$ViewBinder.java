/*
 * Binds BandPasswordActivity's rlPwdContainer field and routes clicks on three views,
 * rl_close_pwd, rl_change_pwd and ll_back, to one OnClick method that tells them apart by view id.
 * The constructor does every lookup at bind time. unbind reverses this by clearing the field,
 * detaching each listener and dropping the target, and it throws if called a second time.
 */
package com.fenrenex.my;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenrenex.R;

// Generated code from Butter Knife. Do not modify!
public class BandPasswordActivity$$ViewBinder<T extends BandPasswordActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends BandPasswordActivity> implements Unbinder {
    protected T target;

    /**
     * These three view fields exist only so that unbind can remove the click listeners; each one
     * matches a findRequiredView call below.
     */
    private View view2131231124;

    private View view2131231120;

    private View view2131231003;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // findRequiredViewAsType also checks that the view is a RelativeLayout, so a layout whose
      // rl_pwd has another type fails here.
      target.rlPwdContainer = finder.findRequiredViewAsType(source, R.id.rl_pwd, "field 'rlPwdContainer'", RelativeLayout.class);
      view = finder.findRequiredView(source, R.id.rl_close_pwd, "method 'OnClick'");
      view2131231124 = view;
      // Each listener is debounced and hands the clicked view to OnClick, so the activity sees
      // which of the three was pressed.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_change_pwd, "method 'OnClick'");
      view2131231120 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.ll_back, "method 'OnClick'");
      view2131231003 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A null target means bindings were already cleared, so a repeat call fails instead of
      // dereferencing nulls.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.rlPwdContainer = null;

      view2131231124.setOnClickListener(null);
      view2131231124 = null;
      view2131231120.setOnClickListener(null);
      view2131231120 = null;
      view2131231003.setOnClickListener(null);
      view2131231003 = null;

      this.target = null;
    }
  }
}
