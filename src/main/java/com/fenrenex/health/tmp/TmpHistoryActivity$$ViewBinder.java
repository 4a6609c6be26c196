/*
 * Binds the history screen's list, right icon and title to TmpHistoryActivity's fields, and sends
 * taps on the right icon and the back icon to its OnClick through debouncing listeners. The
 * InnerUnbinder constructor looks up every view once, so a required view missing from the layout
 * fails at bind time. unbind clears the three fields and both listeners, and it may run only once.
 */
package com.fenrenex.health.tmp;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenrenex.R;

public class TmpHistoryActivity$$ViewBinder<T extends TmpHistoryActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends TmpHistoryActivity> implements Unbinder {
    protected T target;

    /**
     * Kept so unbind can detach the listener on the right icon.
     */
    private View view2131230965;

    /**
     * Kept so unbind can detach the listener on the back icon.
     */
    private View view2131230924;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      target.listView = finder.findRequiredViewAsType(source, R.id.lv_list, "field 'listView'", ListView.class);
      // The right icon fills a field and also takes a listener, so it is found untyped once and
      // then cast.
      view = finder.findRequiredView(source, R.id.iv_right, "field 'ivRight' and method 'OnClick'");
      target.ivRight = (ImageView) finder.castView(view, R.id.iv_right, "field 'ivRight'");
      view2131230965 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
      view = finder.findRequiredView(source, R.id.iv_back, "method 'OnClick'");
      view2131230924 = view;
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

      target.listView = null;
      target.ivRight = null;
      target.tvTitle = null;

      view2131230965.setOnClickListener(null);
      view2131230965 = null;
      view2131230924.setOnClickListener(null);
      view2131230924 = null;

      this.target = null;
    }
  }
}
