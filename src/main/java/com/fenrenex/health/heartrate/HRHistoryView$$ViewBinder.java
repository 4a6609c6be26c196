/*
 * Binds HRHistoryView's fields to views in its layout. The InnerUnbinder constructor looks up, by
 * id, the value text, the WaveView chart, the two axis-label containers, and the unit, date and
 * average texts. It fails if any of them is missing or has another type. unbind clears those
 * fields and the target, and a second call throws. No click listeners are attached here.
 */
package com.fenrenex.health.heartrate;

import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenrenex.R;
import com.fenrenex.home.WaveView;

public class HRHistoryView$$ViewBinder<T extends HRHistoryView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends HRHistoryView> implements Unbinder {
    protected T target;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      target.value = finder.findRequiredViewAsType(source, R.id.tv_value, "field 'value'", TextView.class);
      target.wave = finder.findRequiredViewAsType(source, R.id.v_wave, "field 'wave'", WaveView.class);
      // ly and ll_time are the containers that HRHistoryView fills with the y-axis and x-axis
      // labels.
      target.ly = finder.findRequiredViewAsType(source, R.id.ll_y, "field 'ly'", LinearLayout.class);
      target.ll_time = finder.findRequiredViewAsType(source, R.id.ll_time, "field 'll_time'", LinearLayout.class);
      target.tvUnit = finder.findRequiredViewAsType(source, R.id.tv_unit, "field 'tvUnit'", TextView.class);
      target.tvDate = finder.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
      target.avgHR = finder.findRequiredViewAsType(source, R.id.tv_avg_hr, "field 'avgHR'", TextView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.value = null;
      target.wave = null;
      target.ly = null;
      target.ll_time = null;
      target.tvUnit = null;
      target.tvDate = null;
      target.avgHR = null;

      this.target = null;
    }
  }
}
