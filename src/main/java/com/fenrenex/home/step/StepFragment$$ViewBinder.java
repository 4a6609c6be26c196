/*
 * Attaches StepFragment's three view fields and its history-icon click handler from a layout
 * source through Butter Knife's Finder, and detaches them again. bind returns an InnerUnbinder
 * whose constructor performs every lookup. Its unbind nulls those fields and removes the listener,
 * and may run only once.
 */
package com.fenrenex.home.step;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenrenex.R;

public class StepFragment$$ViewBinder<T extends StepFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends StepFragment> implements Unbinder {
    protected T target;

    /**
     * Kept so unbind can remove the click listener from the same view.
     */
    private View view2131230948;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      // Required lookups throw if the id is missing from the layout or has a different type. The
      // quoted text names the field in that error.
      target.canvasView = finder.findRequiredViewAsType(source, R.id.cavas_kcal, "field 'canvasView'", StepsCanvasView.class);
      target.tvStep = finder.findRequiredViewAsType(source, R.id.tv_step, "field 'tvStep'", TextView.class);
      target.tvStepGoal = finder.findRequiredViewAsType(source, R.id.tv_step_goal, "field 'tvStepGoal'", TextView.class);
      view2131230948 = finder.findRequiredView(source, R.id.iv_history_icon, "method 'OnClick'");
      // The debouncing listener ignores taps that arrive before the previous click's reset has
      // run, so a quick double tap calls OnClick once.
      view2131230948.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A second unbind fails here because target was cleared by the first.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.canvasView = null;
      target.tvStep = null;
      target.tvStepGoal = null;

      view2131230948.setOnClickListener(null);
      view2131230948 = null;

      this.target = null;
    }
  }
}
