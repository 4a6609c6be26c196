/*
 * Wires click handling for the photo screen. Binding looks up five required views in source and
 * gives each a debouncing click listener that calls the activity's OnClick with the clicked view.
 * The returned unbinder holds the target and those views. Its unbind removes the listeners and
 * drops every reference, and it may run only once.
 */
package com.fenrenex.find.feature;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenrenex.R;

public class PhotoActivity$$ViewBinder<T extends PhotoActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // All lookups and listener setup happen in the InnerUnbinder constructor, so the views are
    // bound by the time bind returns.
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends PhotoActivity> implements Unbinder {
    /**
     * Cleared by unbind and used as the marker that bindings are gone.
     */
    protected T target;

    /**
     * Each of the five view fields keeps one bound view so unbind can detach its listener; the
     * constructor sets them in the same order unbind clears them.
     */
    private View view2131230966;

    private View view2131230959;

    private View view2131231396;

    private View view2131231346;

    private View view2131230974;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      view = finder.findRequiredView(source, R.id.iv_scene, "method 'OnClick'");
      view2131230966 = view;
      // Every listener forwards to the same target.OnClick, which tells the views apart by their
      // id.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.iv_photo, "method 'OnClick'");
      view2131230959 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_light, "method 'OnClick'");
      view2131231396 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_cancel, "method 'OnClick'");
      view2131231346 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.iv_take, "method 'OnClick'");
      view2131230974 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
    }

    @Override
    public void unbind() {
      // target is cleared last, so a second call finds it null and throws here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      view2131230966.setOnClickListener(null);
      view2131230966 = null;
      view2131230959.setOnClickListener(null);
      view2131230959 = null;
      view2131231396.setOnClickListener(null);
      view2131231396 = null;
      view2131231346.setOnClickListener(null);
      view2131231346 = null;
      view2131230974.setOnClickListener(null);
      view2131230974 = null;

      this.target = null;
    }
  }
}
