/*
 * Connects the back button of the ECG history screen to the activity's OnClick handler through
 * ButterKnife. bind creates an InnerUnbinder, which finds the required view, attaches a debouncing
 * click listener that forwards to the target, and keeps the view and target so that unbind can
 * detach the listener. A second unbind call throws.
 */
package com.fenrenex.health.ecg;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenrenex.R;

public class ECGHistoryActivity$$ViewBinder<T extends ECGHistoryActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends ECGHistoryActivity> implements Unbinder {
    private View view;

    protected T target;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;
      View view;
      // The description string names the handler in the error ButterKnife raises when this id is
      // missing from the layout.
      view = finder.findRequiredView(source, R.id.iv_back, "method 'OnClick'");
      this.view = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.OnClick(v);
        }
      });
    }

    @Override
    public void unbind() {
      // A null target means unbind already ran.
      if(this.target == null)
        throw new IllegalStateException("Bindings already cleared.");
      view.setOnClickListener(null);
      view = null;
      this.target = null;
    }
  }
}
