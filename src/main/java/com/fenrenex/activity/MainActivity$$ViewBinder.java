/*
 * Binds four views of the main screen into MainActivity's fields and later clears them. bind()
 * returns an InnerUnbinder whose constructor looks up each view by its id through the Finder and
 * assigns it to the target. Calling unbind() on that object sets the same four fields to null and
 * drops the target. A second unbind() call then throws, because the cleared target is how it
 * detects that the bindings are gone.
 */
package com.fenrenex.activity;

import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.google.android.material.tabs.TabLayout;
import com.fenrenex.R;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends MainActivity> implements Unbinder {
    protected T target;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      target.tabbar = finder.findRequiredViewAsType(source, R.id.main_tabLayout, "field 'tabbar'", TabLayout.class);
      target.pager = finder.findRequiredViewAsType(source, R.id.vp_viewpager, "field 'pager'", ViewPager.class);
      target.rootView = finder.findRequiredView(source, R.id.root_view, "field 'rootView'");
      target.rl_ad = finder.findRequiredViewAsType(source, R.id.rl_ad, "field 'rl_ad'", RelativeLayout.class);
    }

    @Override public void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.tabbar = null;
      target.pager = null;
      target.rootView = null;
      target.rl_ad = null;

      this.target = null;
    }
  }
}
