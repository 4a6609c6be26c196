/*
 * Binds the unit-settings screen to its layout: the constructor looks up seven required views in
 * the source, stores six of them in the activity's row fields, and gives every one a debounced
 * click listener that forwards to the activity's single OnClick. The inner unbinder keeps its own
 * reference to each bound view so that unbind can later detach the listeners. unbind must follow
 * bind exactly once, because it clears the target at the end and a second call throws
 * IllegalStateException.
 */
package com.fenrenex.profile;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenrenex.R;

public class UnitActivity$$ViewBinder<T extends UnitActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // A fresh unbinder is made on each call, so each bind has its own unbinder; calling unbind on
    // one does not affect another.
    return new InnerUnbinder<>(target, finder, source);
  }

  /**
   * Holds the target plus the seven bound views; its constructor does all the binding work.
   */
  protected static class InnerUnbinder<T extends UnitActivity> implements Unbinder {
    protected T target;

    /**
     * Kept here, apart from the target's field, so the listener can still be removed in unbind
     * after the target field is nulled.
     */
    private View unitCView;
    private View unitFView;
    private View unitKGView;
    private View unitPBView;
    private View unitKMView;
    private View unitMLView;
    private View ivLeftView;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // The description string is used by the finder in its error text if the id is missing from
      // the layout.
      view = finder.findRequiredView(source, R.id.rl_unit_c, "field 'unitC' and method 'OnClick'");
      target.unitC = finder.castView(view, R.id.rl_unit_c, "field 'unitC'");
      unitCView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_unit_f, "field 'unitF' and method 'OnClick'");
      target.unitF = finder.castView(view, R.id.rl_unit_f, "field 'unitF'");
      unitFView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_unit_kg, "field 'unitKG' and method 'OnClick'");
      target.unitKG = finder.castView(view, R.id.rl_unit_kg, "field 'unitKG'");
      unitKGView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_unit_pb, "field 'unitPB' and method 'OnClick'");
      target.unitPB = finder.castView(view, R.id.rl_unit_pb, "field 'unitPB'");
      unitPBView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_unit_km, "field 'unitKM' and method 'OnClick'");
      target.unitKM = finder.castView(view, R.id.rl_unit_km, "field 'unitKM'");
      unitKMView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_unit_ml, "field 'unitML' and method 'OnClick'");
      target.unitML = finder.castView(view, R.id.rl_unit_ml, "field 'unitML'");
      unitMLView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      // The back icon gets only a click handler: the activity has no field for it, so nothing is
      // cast or assigned.
      view = finder.findRequiredView(source, R.id.iv_left, "method 'OnClick'");
      ivLeftView = view;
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
      // A null target means unbind already ran, since the last step below clears it.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.unitC = null;
      target.unitF = null;
      target.unitKG = null;
      target.unitPB = null;
      target.unitKM = null;
      target.unitML = null;

      unitCView.setOnClickListener(null);
      unitCView = null;
      unitFView.setOnClickListener(null);
      unitFView = null;
      unitKGView.setOnClickListener(null);
      unitKGView = null;
      unitPBView.setOnClickListener(null);
      unitPBView = null;
      unitKMView.setOnClickListener(null);
      unitKMView = null;
      unitMLView.setOnClickListener(null);
      unitMLView = null;
      ivLeftView.setOnClickListener(null);
      ivLeftView = null;

      // Cleared last so the guard above rejects any later call.
      this.target = null;
    }
  }
}
