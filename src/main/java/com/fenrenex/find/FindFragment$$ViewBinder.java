/*
 * Binds FindFragment's views. On bind it looks up the pager and three tab labels in the given
 * source and stores the pager on the fragment. It routes clicks on each label to the fragment's
 * OnClick through a debouncing listener. The returned unbinder keeps the label views so that
 * unbind can detach their listeners and clear the pager. Unbind may run only once: a second call
 * finds target null and throws.
 */
package com.fenrenex.find;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenrenex.R;

public class FindFragment$$ViewBinder<T extends FindFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // All lookups and listener wiring happen in the unbinder's constructor, so binding and
    // obtaining the unbinder are one step.
    return new InnerUnbinder<T>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends FindFragment> implements Unbinder {
    protected T target;

    private View tvCalendarView;

    private View tvWeatherView;

    private View tvFeatureView;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      // Required lookup: the quoted text names this binding in the error raised when the view is
      // absent from the layout.
      target.pager = finder.findRequiredViewAsType(source, R.id.vp_home_pager, "field 'pager'", ViewPager.class);
      View view;
      view = finder.findRequiredView(source, R.id.tv_calendar, "method 'OnClick'");
      tvCalendarView = view;
      // The debouncing listener drops clicks that arrive too soon after a previous one, so rapid
      // taps do not switch pages repeatedly.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_weather, "method 'OnClick'");
      tvWeatherView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_feature, "method 'OnClick'");
      tvFeatureView = view;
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
      // The target is cleared at the end of unbind, so this check rejects a repeated unbind.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.pager = null;

      tvCalendarView.setOnClickListener(null);
      tvCalendarView = null;
      tvWeatherView.setOnClickListener(null);
      tvWeatherView = null;
      tvFeatureView.setOnClickListener(null);
      tvFeatureView = null;

      this.target = null;
    }
  }
}
