/*
 * Connects the four annotated view fields of a RunningMapActivity to views looked up by id in the
 * given source. The InnerUnbinder that bind creates fills them in its constructor and keeps the
 * target so that unbind can null them again; a second unbind throws.
 */
package com.fenrenex.home.running;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenrenex.R;

public class RunningMapActivity$$ViewBinder<T extends RunningMapActivity> implements ViewBinder<T> {
	@Override
	public Unbinder bind(Finder finder, T target, Object source) {
		return new InnerUnbinder<>(target, finder, source);
	}

	protected static class InnerUnbinder<T extends RunningMapActivity> implements Unbinder {
		protected T target;

		protected InnerUnbinder(T target, Finder finder, Object source) {
			this.target = target;

			// Required lookups fail when an id is missing, and the quoted text names the field in
			// that failure.
			target.iv_player = finder.findRequiredViewAsType(source, R.id.iv_play, "field 'iv_player'", ImageView.class);
			target.tvTime = finder.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
			target.tvDistance = finder.findRequiredViewAsType(source, R.id.tv_distance, "field 'tvDistance'", TextView.class);
			target.tvKcal = finder.findRequiredViewAsType(source, R.id.tv_kcal, "field 'tvKcal'", TextView.class);
		}

		@Override
		public void unbind() {
			T target = this.target;
			if (target == null) throw new IllegalStateException("Bindings already cleared.");

			target.iv_player = null;
			target.tvTime = null;
			target.tvDistance = null;
			target.tvKcal = null;

			this.target = null;
		}
	}
}
