/*
 * Connects the nine annotated view fields of a RunningHistoryView to views looked up by id in the
 * given source, and later detaches them. bind does no lookups itself; it hands everything to an
 * InnerUnbinder, whose constructor fills all the fields at once and keeps the target so that
 * unbind can null the same fields afterwards.
 */
package com.fenrenex.home.running;

import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenrenex.R;
import com.fenrenex.home.WaveView;

public class RunningHistoryView$$ViewBinder<T extends RunningHistoryView> implements ViewBinder<T> {
	@Override
	public Unbinder bind(Finder finder, T target, Object source) {
		return new InnerUnbinder<>(target, finder, source);
	}

	protected static class InnerUnbinder<T extends RunningHistoryView> implements Unbinder {
		protected T target;

		protected InnerUnbinder(T target, Finder finder, Object source) {
			this.target = target;

			// Each lookup is required, so an id missing from the source makes binding fail instead
			// of leaving the field null; the quoted text names the field in that failure.
			target.wave = finder.findRequiredViewAsType(source, R.id.v_wave, "field 'wave'", WaveView.class);
			target.ly = finder.findRequiredViewAsType(source, R.id.ll_y, "field 'ly'", LinearLayout.class);
			target.ll_time = finder.findRequiredViewAsType(source, R.id.ll_time, "field 'll_time'", LinearLayout.class);
			target.tvUnit = finder.findRequiredViewAsType(source, R.id.tv_unit, "field 'tvUnit'", TextView.class);
			target.tvDate = finder.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
			target.tvSpeed = finder.findRequiredViewAsType(source, R.id.tv_run_speed, "field 'tvSpeed'", TextView.class);
			target.tvTime = finder.findRequiredViewAsType(source, R.id.tv_run_time, "field 'tvTime'", TextView.class);
			target.tvDistance = finder.findRequiredViewAsType(source, R.id.tv_run_distance, "field 'tvDistance'", TextView.class);
			target.rgDate = finder.findRequiredViewAsType(source, R.id.rg_date, "field 'rgDate'", RadioGroup.class);
		}

		@Override
		public void unbind() {
			T target = this.target;
			// A null target means unbind has already run, so a second call throws instead of
			// quietly doing nothing.
			if (target == null) throw new IllegalStateException("Bindings already cleared.");

			target.wave = null;
			target.ly = null;
			target.ll_time = null;
			target.tvUnit = null;
			target.tvDate = null;
			target.tvSpeed = null;
			target.tvTime = null;
			target.tvDistance = null;
			target.rgDate = null;

			// Dropping the reference releases the view and arms the check above for any later
			// call.
			this.target = null;
		}
	}
}
