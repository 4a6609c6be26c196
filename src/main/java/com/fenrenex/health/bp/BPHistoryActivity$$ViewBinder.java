/*
 * Wires BPHistoryActivity's views and clicks. bind hands the finder, activity and source to
 * InnerUnbinder, whose constructor finds each view by id, stores it in the activity's fields and
 * sends four views' clicks to the activity's single OnClick. The unbinder keeps its own references
 * to those four views so that unbind can detach their listeners, null the activity fields and
 * refuse a second call.
 */
package com.fenrenex.health.bp;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenrenex.R;

public class BPHistoryActivity$$ViewBinder<T extends BPHistoryActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    return new BPHistoryActivity$$ViewBinder.InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends BPHistoryActivity> implements Unbinder {
    protected T target;

    private View ivRightView;

    private View ivBackView;

    private View tvPositiveView;

    private View tvNegativeView;

    /**
     * Every lookup uses the required variants, so a layout missing one of these ids fails during
     * binding instead of leaving a null field; the quoted strings only describe the field or
     * method in that error.
     */
    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      target.listView = finder.findRequiredViewAsType(source, R.id.lv_list, "field 'listView'", ListView.class);
      target.title = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'title'", TextView.class);
      View view;
      // iv_right both fills iv_calendar and gets a click listener, so it is found once as a plain
      // View, cast for the field and kept in ivRightView for unbind.
      view = finder.findRequiredView(source, R.id.iv_right, "field 'iv_calendar' and method 'OnClick'");
      target.iv_calendar = finder.castView(view, R.id.iv_right, "field 'iv_calendar'");
      ivRightView = view;
      // DebouncingOnClickListener forwards a click to doClick and drops rapid repeats; all four
      // views share OnClick, which tells them apart by view id.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      target.commit = finder.findRequiredViewAsType(source, R.id.ll_del_commit, "field 'commit'", LinearLayout.class);
      target.ivEmpty = finder.findRequiredViewAsType(source, R.id.iv_empty, "field 'ivEmpty'", ImageView.class);
      // iv_back, tv_positive and tv_negative have no field in the activity, so only the unbinder's
      // reference is kept, for removing the listener later.
      view = finder.findRequiredView(source, R.id.iv_back, "method 'OnClick'");
      ivBackView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_positive, "method 'OnClick'");
      tvPositiveView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_negative, "method 'OnClick'");
      tvNegativeView = view;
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
      // A null target marks a finished unbind, so a second call throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.listView = null;
      target.title = null;
      target.iv_calendar = null;
      target.commit = null;
      target.ivEmpty = null;

      // Each listener captures target, so clearing the listeners drops the views' hold on the
      // activity.
      ivRightView.setOnClickListener(null);
      ivRightView = null;

      ivBackView.setOnClickListener(null);
      ivBackView = null;

      tvPositiveView.setOnClickListener(null);
      tvPositiveView = null;

      tvNegativeView.setOnClickListener(null);
      tvNegativeView = null;

      this.target = null;
    }
  }
}
