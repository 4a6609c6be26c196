/*
 * Binds the heart-rate screen's views into the target fragment's fields and sends taps on two of
 * them to the target's OnClick method through ButterKnife's debouncing listener. bind only builds
 * an InnerUnbinder, and that constructor does every lookup and listener setup. unbind reverses the
 * work: it nulls the fields, removes both listeners and drops the target, so it works only once.
 */
package com.fenrenex.health.heartrate;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenrenex.R;

public class HeartRateFragment$$ViewBinder<T extends HeartRateFragment> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new InnerUnbinder<>(target, finder, source);
    }

    /**
     * Holds the target and the two clickable views so that unbind can detach their listeners
     * later.
     */
    protected static class InnerUnbinder<T extends HeartRateFragment> implements Unbinder {
        protected T target;

        private View view2131231460;
        private View view2131230948;

        protected InnerUnbinder(final T target, Finder finder, Object source) {
            this.target = target;

            // A required lookup fails when the layout lacks the id, so a missing view shows up at
            // bind time and not later as a null field.
            target.bar = finder.findRequiredViewAsType(source, R.id.pb_test_bar, "field 'bar'", ProgressBar.class);
            View view;
            // This view is both a field and a click source, so it is found once, cast for the
            // field and kept for unbinding.
            view = finder.findRequiredView(source, R.id.tv_test_heart, "field 'tvTestHeeart' and method 'OnClick'");
            target.tvTestHeeart = finder.castView(view, R.id.tv_test_heart, "field 'tvTestHeeart'");
            view2131231460 = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override public void doClick(View p0) {
                    target.OnClick(p0);
                }
            });
            target.tvRate = finder.findRequiredViewAsType(source, R.id.tv_rate, "field 'tvRate'", TextView.class);
            target.ivHeart = finder.findRequiredViewAsType(source, R.id.iv_heart, "field 'ivHeart'", ImageView.class);
            // The history icon is bound only for its click and gets no field in the target.
            view = finder.findRequiredView(source, R.id.iv_history_icon, "method 'OnClick'");
            view2131230948 = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override public void doClick(View p0) {
                    target.OnClick(p0);
                }
            });
        }

        @Override
        public void unbind() {
            T target = this.target;
            // A cleared target marks an unbinder that has already run, so a second call throws.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.bar = null;
            target.tvTestHeeart = null;
            target.tvRate = null;
            target.ivHeart = null;

            // Listeners are removed before the views are dropped, so the views no longer reach the
            // fragment through their click handlers.
            view2131231460.setOnClickListener(null);
            view2131231460 = null;
            view2131230948.setOnClickListener(null);
            view2131230948 = null;

            this.target = null;
        }
    }
}
