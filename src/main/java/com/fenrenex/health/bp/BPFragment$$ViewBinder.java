/*
 * Wires a BPFragment to its layout. The constructor fills systolic, diastolic, bp, bar, testBP and
 * tvBP on the fragment, and gives the test button and the history icon debouncing listeners that
 * call the fragment's OnClick, which tells them apart by id. The unbinder holds those two
 * clickable views so unbind can detach their listeners. unbind nulls every field it set and then
 * the target, so a second call throws IllegalStateException.
 */
package com.fenrenex.health.bp;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenrenex.R;

public class BPFragment$$ViewBinder<T extends BPFragment> implements ViewBinder<T> {
	@Override
	public Unbinder bind(Finder finder, T target, Object source) {
		return new BPFragment$$ViewBinder.InnerUnbinder(target, finder, source);
	}

	protected static class InnerUnbinder<T extends BPFragment> implements Unbinder {
		protected T target;

		private View testBPView;

		private View historyIconView;

		protected InnerUnbinder(T target, Finder finder, Object source) {
			this.target = target;

			View view;
			target.systolic = finder.findRequiredViewAsType(source, R.id.iv_systolic, "field 'systolic'", ImageView.class);
			target.diastolic = (ImageView)finder.findRequiredViewAsType(source, R.id.iv_diastolic, "field 'diastolic'", ImageView.class);
			target.bp = (BPView)finder.findRequiredViewAsType(source, R.id.v_bpview, "field 'bp'", BPView.class);
			target.bar = (ProgressBar)finder.findRequiredViewAsType(source, R.id.pb_test_bar, "field 'bar'", ProgressBar.class);
			// tv_test_bp is both a TextView field and a click source. It is found once, cast for
			// the field and kept for unbind.
			view = finder.findRequiredView(source, R.id.tv_test_bp, "field 'testBP' and method 'OnClick'");
			target.testBP = (TextView)finder.castView(view, R.id.tv_test_bp, "field 'testBP'");
			this.testBPView = view;
			view.setOnClickListener(new DebouncingOnClickListener() {
				public void doClick(View p0) {
					target.OnClick(p0);
				}
			});
			target.tvBP = (TextView)finder.findRequiredViewAsType(source, R.id.tv_bp, "field 'tvBP'", TextView.class);
			// The history icon has no field; this reference is the only one kept for removing its
			// listener.
			view = finder.findRequiredView(source, R.id.iv_history_icon, "method 'OnClick'");
			this.historyIconView = view;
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
				this.target.bar = null;
				this.target.testBP = null;
				this.target.tvBP = null;
				this.testBPView.setOnClickListener((View.OnClickListener)null);
				this.testBPView = null;
				this.historyIconView.setOnClickListener((View.OnClickListener)null);
				this.historyIconView = null;
				this.target = null;
			}
		}
	}
}
