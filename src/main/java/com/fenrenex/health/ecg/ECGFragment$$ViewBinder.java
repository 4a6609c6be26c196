/*
 * Binds the fragment's chart, test button and two scroll views from the layout, and sends clicks
 * on the test button and the two image views to the fragment's OnClick. bind creates an
 * InnerUnbinder whose constructor does all lookups at once, so a missing required view fails
 * there. unbind reverses the work and may run only once per binding.
 */
package com.fenrenex.health.ecg;

import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenrenex.R;

public class ECGFragment$$ViewBinder<T extends ECGFragment> implements ViewBinder<T> {

  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends ECGFragment> implements Unbinder {

    /**
     * Click views are kept here so that unbind can detach their listeners after the target's
     * fields are cleared.
     */
    private View ivRighView;

    private View ivLeftView;

    private View btnTestView;

 protected T     target;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;
 target.chart = finder.findRequiredViewAsType(source, R.id.cv_chart_view, "field 'chart'", ECGChartView.class); 
      View     view;
 // The button is looked up once and then cast, because the same view serves both as the btn_test
 // field and as a click source.
 view = finder.findRequiredView(source, R.id.btn_test, "field 'btn_test' and method 'OnClick'"); 
      target.btn_test = (Button) finder.castView(view, R.id.btn_test, "field 'btn_test'"); 
      btnTestView = view;
      // Butterknife's debouncing listener drops a second click that arrives before the first one's
      // event has finished, so OnClick is not run twice for one tap.
      btnTestView.setOnClickListener(new DebouncingOnClickListener() {
 @Override public void 
doClick(View p0) { 
        target.OnClick(p0);
      }

       });
 target.scroll = finder.findRequiredViewAsType(source, R.id.sv_scroll, "field 'scroll'", ScrollView.class); 
 target.ecgScroll = finder.findRequiredViewAsType(source, R.id.sv_ecg, "field 'ecgScroll'", HorizontalScrollView.class); 
 // iv_righ and iv_left are click sources only and have no field on the fragment.
 view = finder.findRequiredView(source, R.id.iv_righ, "method 'OnClick'"); 
      ivRighView = view;
      ivRighView.setOnClickListener(new DebouncingOnClickListener() {
 @Override public void 
doClick(View p0) { 
        target.OnClick(p0);
      }

       });
 view = finder.findRequiredView(source, R.id.iv_left, "method 'OnClick'"); 
      ivLeftView = view;
      ivLeftView.setOnClickListener(new DebouncingOnClickListener() {
 @Override public void 
doClick(View p0) { 
        target.OnClick(p0);
      }

       });
 }

    @Override public void unbind() {
      T target = this.target;
      // A null target means unbind already ran, so a second call throws instead of failing on the
      // nulled views.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.chart = null;
      target.btn_test = null;
      target.scroll = null;
      target.ecgScroll = null;

      btnTestView.setOnClickListener(null);
      btnTestView = null;
      ivRighView.setOnClickListener(null);
      ivRighView = null;
      ivLeftView.setOnClickListener(null);
      ivLeftView = null;

      // Clearing target last lets the guard above detect a repeated unbind.
      this.target = null;
    }
  }
}
