/*
 * Binds TmpFragment's progress bar, reading text and test text to its fields, and sends taps on
 * the test text and the history icon to the fragment's OnClick through debouncing listeners. bind
 * returns an InnerUnbinder that looks up every view in its constructor, so a required view missing
 * from the layout fails at bind time. unbind then clears the fields and listeners, and it may run
 * only once.
 */
package com.fenrenex.health.tmp;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenrenex.R;

public class TmpFragment$$ViewBinder<T extends TmpFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends TmpFragment> implements Unbinder {
    protected T target;

    /**
     * Kept so unbind can detach the listener on the test text view.
     */
    private View view2131231461;

    /**
     * Kept so unbind can detach the listener on the history icon.
     */
    private View view2131230948;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      target.bar = finder.findRequiredViewAsType(source, R.id.pb_test_bar, "field 'bar'", ProgressBar.class);
      target.tvTmp = finder.findRequiredViewAsType(source, R.id.tv_tmp, "field 'tvTmp'", TextView.class);
      // This view fills a field and also takes a listener, so it is found untyped once and then
      // cast.
      view = finder.findRequiredView(source, R.id.tv_test_tmp, "field 'tvTesttmp' and method 'OnClick'");
      target.tvTesttmp = (TextView) finder.castView(view, R.id.tv_test_tmp, "field 'tvTesttmp'");
      view2131231461 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.iv_history_icon, "method 'OnClick'");
      view2131230948 = view;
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
      // A second call throws here instead of touching views that are already cleared.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.bar = null;
      target.tvTmp = null;
      target.tvTesttmp = null;

      view2131231461.setOnClickListener(null);
      view2131231461 = null;
      view2131230948.setOnClickListener(null);
      view2131230948 = null;

      this.target = null;
    }
  }
}
