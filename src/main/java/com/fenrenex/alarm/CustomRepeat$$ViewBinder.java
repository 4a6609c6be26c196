/*
 * Wires the seven day rows of a CustomRepeat layout to its OnClick method, and removes that wiring
 * on request. bind only creates an InnerUnbinder. Its constructor finds each required row view in
 * the source, stores it in a field and attaches a debouncing click listener that passes the
 * clicked view to target.OnClick. unbind may run only once: it detaches every listener, drops the
 * view references and clears the target.
 */
package com.fenrenex.alarm;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenrenex.R;

public class CustomRepeat$$ViewBinder<T extends CustomRepeat> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // All lookup and listener setup happens in the InnerUnbinder constructor, and the returned
    // object is the only way to undo it.
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends CustomRepeat> implements Unbinder {
    protected T target;

    /**
     * Each view field keeps one row found in the constructor so that unbind can later remove that
     * row's listener.
     */
    private View view2131231012;

    private View view2131231029;

    private View view2131231031;

    private View view2131231025;

    private View view2131231010;

    private View view2131231017;

    private View view2131231020;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // findRequiredView fails at bind time if the row is absent from source, so no field is ever
      // left null.
      view = finder.findRequiredView(source, R.id.ll_mon, "method 'OnClick'");
      view2131231012 = view;
      // DebouncingOnClickListener ignores a click that arrives right after another one it handled,
      // so a quick double tap toggles a day only once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          // Every row goes to the same target.OnClick, which tells the days apart by v's id.
          target.OnClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.ll_tue, "method 'OnClick'");
      view2131231029 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.OnClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.ll_wed, "method 'OnClick'");
      view2131231031 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.OnClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.ll_thu, "method 'OnClick'");
      view2131231025 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.OnClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.ll_fri, "method 'OnClick'");
      view2131231010 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.OnClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.ll_sat, "method 'OnClick'");
      view2131231017 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.OnClick(v);
        }
      });
      view = finder.findRequiredView(source, R.id.ll_sun, "method 'OnClick'");
      view2131231020 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.OnClick(v);
        }
      });
    }

    @Override
    public void unbind() {
      // A second unbind throws because the first one sets target to null as its last step.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");


      // With the listener removed, a click after unbinding cannot reach a target that may be gone,
      // and nulling the field stops the unbinder from holding the view.
      view2131231012.setOnClickListener(null);
      view2131231012 = null;

      view2131231029.setOnClickListener(null);
      view2131231029 = null;

      view2131231031.setOnClickListener(null);
      view2131231031 = null;

      view2131231025.setOnClickListener(null);
      view2131231025 = null;

      view2131231010.setOnClickListener(null);
      view2131231010 = null;

      view2131231017.setOnClickListener(null);
      view2131231017 = null;

      view2131231020.setOnClickListener(null);
      view2131231020 = null;

      this.target = null;
    }
  }
}
