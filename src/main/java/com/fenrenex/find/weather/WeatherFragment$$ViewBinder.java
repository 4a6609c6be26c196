/*
 * Wires the weather screen's views into WeatherFragment fields by resource id, and sends clicks on
 * the Fahrenheit and Celsius labels to the fragment's OnClick. bind creates an InnerUnbinder whose
 * constructor does every lookup at once. A missing or wrongly typed view fails there, with the
 * quoted field name in the error message. The same InnerUnbinder later clears every field and
 * listener, so it has to be kept and called once when the view goes away.
 */
package com.fenrenex.find.weather;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenrenex.R;

public class WeatherFragment$$ViewBinder<T extends WeatherFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends WeatherFragment> implements Unbinder {
    protected T target;

    /**
     * Holds the Fahrenheit label so that unbind can remove its click listener.
     */
    private View view2131231457;

    private View view2131231456;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      target.iv_weather = finder.findRequiredViewAsType(source, R.id.iv_weather, "field 'iv_weather'", ImageView.class);
      target.tv_temp = finder.findRequiredViewAsType(source, R.id.tv_temp, "field 'tv_temp'", TextView.class);
      target.tv_city = finder.findRequiredViewAsType(source, R.id.tv_city, "field 'tv_city'", TextView.class);
      target.rv_weather = finder.findRequiredViewAsType(source, R.id.rv_weather, "field 'rv_weather'", RecyclerView.class);
      target.tv_high = finder.findRequiredViewAsType(source, R.id.tv_temp_high, "field 'tv_high'", TextView.class);
      target.tv_low = finder.findRequiredViewAsType(source, R.id.tv_temp_low, "field 'tv_low'", TextView.class);
      target.tv_ray = finder.findRequiredViewAsType(source, R.id.tv_ray, "field 'tv_ray'", TextView.class);
      target.tv_humidity = finder.findRequiredViewAsType(source, R.id.tv_humidity, "field 'tv_humidity'", TextView.class);
      view = finder.findRequiredView(source, R.id.tv_temp_unit_f, "field 'tvUnitF' and method 'OnClick'");
      target.tvUnitF = finder.castView(view, R.id.tv_temp_unit_f, "field 'tvUnitF'");
      view2131231457 = view;
      // DebouncingOnClickListener ignores further taps until the current click has been handled,
      // so a quick double tap runs OnClick once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.tv_temp_unit_c, "field 'tvUnitC' and method 'OnClick'");
      target.tvUnitC = finder.castView(view, R.id.tv_temp_unit_c, "field 'tvUnitC'");
      view2131231456 = view;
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
      // A second unbind throws, because target is set to null at the end of the first.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.iv_weather = null;
      target.tv_temp = null;
      target.tv_city = null;
      target.rv_weather = null;
      target.tv_high = null;
      target.tv_low = null;
      target.tv_ray = null;
      target.tv_humidity = null;
      target.tvUnitF = null;
      target.tvUnitC = null;

      // Listeners are removed so the labels stop referring to the fragment after unbinding.
      view2131231457.setOnClickListener(null);
      view2131231457 = null;
      view2131231456.setOnClickListener(null);
      view2131231456 = null;

      this.target = null;
    }
  }
}
