/*
 * Connects HRHistoryActivity to its layout. bind looks up the list, the title text, the
 * empty-state image and the right-hand icon by resource id and stores them in the activity's
 * fields. It also sends clicks on the right icon and on the back button to the activity's OnClick.
 * The returned InnerUnbinder keeps the target and both clicked views so that unbind can null the
 * fields and detach the listeners.
 */
package com.fenrenex.health.heartrate;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenrenex.R;

public class HRHistoryActivity$$ViewBinder<T extends HRHistoryActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends HRHistoryActivity> implements Unbinder {
    protected T target;

    /**
     * Kept only so that unbind can remove the click listener from the iv_right view.
     */
    private View view2131230965;

    private View view2131230924;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      target.listView = finder.findRequiredViewAsType(source, R.id.lv_list, "field 'listView'", ListView.class);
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
      target.ivEmpty = finder.findRequiredViewAsType(source, R.id.iv_empty, "field 'ivEmpty'", ImageView.class);
      // iv_back has no field in the activity and is looked up only to attach the click handler;
      // findRequiredView fails if the id is absent from the layout.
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
      // A second unbind finds target already null and throws, so each binding can be released only
      // once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.listView = null;
      target.ivRight = null;
      target.tvTitle = null;
      target.ivEmpty = null;

      view2131230965.setOnClickListener(null);
      view2131230965 = null;
      view2131230924.setOnClickListener(null);
      view2131230924 = null;

      this.target = null;
    }
  }
}
