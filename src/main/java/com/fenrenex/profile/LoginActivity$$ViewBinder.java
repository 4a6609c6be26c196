/*
 * Connects a LoginActivity to its layout. The inner unbinder's constructor finds the two panels
 * and two tab labels in the source, stores them in the activity's fields, and sends tab clicks to
 * the activity's OnClick. unbind undoes this by nulling the fields and detaching the listeners,
 * and it may run only once per binding.
 */
package com.fenrenex.profile;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenrenex.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // Each bind call creates a new unbinder, which the caller keeps and later calls unbind on.
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends LoginActivity> implements Unbinder {
    protected T target;

    private View tvLoginClickView;

    private View tvRegistClickView;

    /**
     * Each lookup throws if its id is missing from the source, and the quoted description names
     * the field in the error, so a layout without one of these ids fails here at bind time.
     */
    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      target.rlLogin = finder.findRequiredViewAsType(source, R.id.rl_login, "field 'rlLogin'", RelativeLayout.class);
      target.rlRegist = finder.findRequiredViewAsType(source, R.id.rl_regist, "field 'rlRegist'", RelativeLayout.class);
      // One lookup serves both the field and the click wiring. The view is also kept locally so
      // unbind can still reach it after the target's field is cleared.
      View view = finder.findRequiredView(source, R.id.tv_login, "field 'tvLogin' and method 'OnClick'");
      target.tvLogin = finder.castView(view, R.id.tv_login, "field 'tvLogin'");
      tvLoginClickView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_regist, "field 'tvRegist' and method 'OnClick'");
      target.tvRegist = finder.castView(view, R.id.tv_regist, "field 'tvRegist'");
      tvRegistClickView = view;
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
      // A null target means unbind has already run, so a second call throws instead of doing
      // nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.rlLogin = null;
      target.rlRegist = null;
      target.tvLogin = null;
      target.tvRegist = null;

      // The listeners capture the target, so clearing them removes the views' reference to the
      // activity.
      tvLoginClickView.setOnClickListener(null);
      tvLoginClickView = null;

      tvRegistClickView.setOnClickListener(null);
      tvRegistClickView = null;

      this.target = null;
    }
  }
}
