/*
 * Binds a BPActivity's two gauge images, its BPView and its reading text to the activity's fields.
 * Clicks on iv_back go through a debouncing listener to OnClick. The unbinder keeps the back view
 * so unbind can drop its listener; unbind then clears the four fields and the target, so a second
 * call throws IllegalStateException.
 */
package com.fenrenex.health.bp;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenrenex.R;

public class BPActivity$$ViewBinder<T extends BPActivity> implements ViewBinder<T> {
	@Override
	public Unbinder bind(Finder finder, T target, Object source) {
		return new BPActivity$$ViewBinder.InnerUnbinder(target, finder, source);
	}

	protected static class InnerUnbinder<T extends BPActivity> implements Unbinder {
		protected T target;

		private View backView;

		protected InnerUnbinder(T target, Finder finder, Object source) {
			this.target = target;

			View view;
			target.systolic = finder.findRequiredViewAsType(source, R.id.iv_systolic, "field 'systolic'", ImageView.class);
			target.diastolic = finder.findRequiredViewAsType(source, R.id.iv_diastolic, "field 'diastolic'", ImageView.class);
			target.bp = finder.findRequiredViewAsType(source, R.id.v_bpview, "field 'bp'", BPView.class);
			target.tvBP = finder.findRequiredViewAsType(source, R.id.tv_bp, "field 'tvBP'", TextView.class);
			// The back button has no field on the activity, so this unbinder holds the only
			// reference used to detach its listener.
			view = finder.findRequiredView(source, R.id.iv_back, "method 'OnClick'");
			this.backView = view;
			view.setOnClickListener(new DebouncingOnClickListener() {
				public void doClick(View p0) {
					target.OnClick(p0);
				}
			});
		}

		public void unbind() {
			if (this.target == null) {
				throw new IllegalStateException("Bindings already cleared.");
			} else {
				this.target.systolic = null;
				this.target.diastolic = null;
				this.target.bp = null;
				this.target.tvBP = null;
				this.backView.setOnClickListener((View.OnClickListener)null);
				this.backView = null;
				this.target = null;
			}
		}
	}
}
