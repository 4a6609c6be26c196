/*
 * Wires a HealthFragment to its inflated layout. bind creates an InnerUnbinder whose constructor
 * looks up each view by id, stores pager, tvTmp and tvBP on the fragment, and gives all four tabs
 * a debouncing click listener that forwards to the fragment's OnClick. The unbinder keeps its own
 * references to the four clicked views, so unbind can detach their listeners after it clears the
 * fragment fields.
 */
package com.fenrenex.health;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenrenex.R;

/**
 * Binds HealthFragment's views and routes clicks on the four tabs to OnClick.
 */
public class HealthFragment$$ViewBinder<T extends HealthFragment> implements ViewBinder<T> {
	@Override
	public Unbinder bind(Finder finder, T target, Object source) {
		return new HealthFragment$$ViewBinder.InnerUnbinder(target, finder, source);
	}

	/**
	 * Holds the target and the clickable views between bind and unbind; a null target marks the
	 * bindings as already cleared.
	 */
	protected static class InnerUnbinder<T extends HealthFragment> implements Unbinder {
		protected T target;

		private View tvHrView;
		private View tvTmpView;
		private View tvBPView;
		private View tvEcgView;

		protected InnerUnbinder(T target, Finder finder, Object source) {
			this.target = target;

			View view;
			// The required lookups throw if the layout lacks the id, so every id bound here must
			// exist in the fragment's layout.
			target.pager = (ViewPager) finder.findRequiredViewAsType(source, R.id.vp_home_pager, "field 'pager'", ViewPager.class);
			view = finder.findRequiredView(source, R.id.tv_tmp, "field 'tvTmp' and method 'OnClick'");
			target.tvTmp = (TextView) finder.castView(view, R.id.tv_tmp, "field 'tvTmp'");
			this.tvTmpView = view;
			view.setOnClickListener(new DebouncingOnClickListener() {
				public void doClick(View p0) {
					target.OnClick(p0);
				}
			});
			view = finder.findRequiredView(source, R.id.tv_bp, "field 'tvBP' and method 'OnClick'");
			target.tvBP = (TextView) finder.castView(view, R.id.tv_bp, "field 'tvBP'");
			this.tvBPView = view;
			view.setOnClickListener(new DebouncingOnClickListener() {
				public void doClick(View p0) {
					target.OnClick(p0);
				}
			});
			// tv_ecg and tv_hr only get listeners. The fragment's selected field is annotated for
			// tv_hr but is not set here; initView looks it up itself.
			view = finder.findRequiredView(source, R.id.tv_ecg, "method 'OnClick'");
			this.tvEcgView = view;
			view.setOnClickListener(new DebouncingOnClickListener() {
				public void doClick(View p0) {
					target.OnClick(p0);
				}
			});
			view = finder.findRequiredView(source, R.id.tv_hr, "method 'OnClick'");
			this.tvHrView = view;
			view.setOnClickListener(new DebouncingOnClickListener() {
				public void doClick(View p0) {
					target.OnClick(p0);
				}
			});
		}

		/**
		 * The first call nulls target, so a second call throws. Listeners are removed before the
		 * view references are dropped.
		 */
		public void unbind() {
			if (this.target == null) {
				throw new IllegalStateException("Bindings already cleared.");
			} else {
				this.target.pager = null;
				this.target.tvTmp = null;
				this.target.tvBP = null;
				this.tvHrView.setOnClickListener((View.OnClickListener)null);
				this.tvHrView = null;
				this.tvTmpView.setOnClickListener((View.OnClickListener)null);
				this.tvTmpView = null;
				this.tvBPView.setOnClickListener((View.OnClickListener)null);
				this.tvBPView = null;
				this.tvEcgView.setOnClickListener((View.OnClickListener)null);
				this.tvEcgView = null;
				this.target = null;
			}
		}
	}
}
