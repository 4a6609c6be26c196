/*
 * Binds the profile screen's views and click handlers onto a ProfileActivity. bind returns an
 * InnerUnbinder, whose constructor does all the work: it looks up each view in source through the
 * Finder and stores the TextViews on target. It gives each clickable view a debouncing listener
 * that forwards to target.OnClick, which tells the views apart by id. The clickable views are also
 * kept in the unbinder's own fields, so unbind can detach their listeners later. unbind clears
 * target's fields and these listeners, then drops target, so a second unbind throws.
 */
package com.fenrenex.profile;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenrenex.R;

// Generated code from Butter Knife. Do not modify!
@SuppressWarnings("unchecked")
public class ProfileActivity$$ViewBinder<T extends com.fenrenex.profile.ProfileActivity> implements ViewBinder<T> {

  /**
   * Binding happens entirely inside the InnerUnbinder constructor; the caller must keep the
   * returned Unbinder to release the views later.
   */
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

 /**
  * Owns the references needed to undo one binding; each instance serves exactly one target.
  */
 protected static class InnerUnbinder<T extends com.fenrenex.profile.ProfileActivity> implements Unbinder {
    /**
     * Doubles as the "still bound" flag: unbind sets it to null, and unbind refuses to run again
     * once it is null.
     */
    protected T target;

    /**
     * Each view field holds a view that received a click listener, only so unbind can remove that
     * listener; none of them is exposed to the activity.
     */
    private android.view.View view2131231430;

    private android.view.View view2131230952;

    private android.view.View view2131231115;

    private android.view.View view2131231146;

    private android.view.View view2131231180;

    private android.view.View view2131231137;

    private android.view.View view2131231181;

    private android.view.View view2131231165;

    private android.view.View view2131231170;

    private android.view.View view2131231134;

    private android.view.View view2131231162;

    protected InnerUnbinder(T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // The description string names the field or method the lookup serves, so a failed required
      // lookup can report what was being bound.
      target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
      // tv_right is both a field and a click target, so it is looked up once as a plain View, cast
      // for the field, and the same instance gets the listener.
      view = finder.findRequiredView(source, R.id.tv_right, "field 'tvRight' and method 'OnClick'");
      target.tvRight = finder.castView(view, R.id.tv_right, "field 'tvRight'");
      view2131231430 = view;
      // The debouncing base class filters rapid repeat clicks before doClick runs; every listener
      // here forwards to the same OnClick.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      target.tvName = finder.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
      target.tvGender = finder.findRequiredViewAsType(source, R.id.tv_gender, "field 'tvGender'", TextView.class);
      target.tvWeight = finder.findRequiredViewAsType(source, R.id.tv_weight, "field 'tvWeight'", TextView.class);
      target.tvWeightGoal = finder.findRequiredViewAsType(source, R.id.tv_weight_goal, "field 'tvWeightGoal'", TextView.class);
      target.tvAge = finder.findRequiredViewAsType(source, R.id.tv_age, "field 'tvAge'", TextView.class);
      target.tvStepGoal = finder.findRequiredViewAsType(source, R.id.tv_step_goal, "field 'tvStepGoal'", TextView.class);
      target.tvHeight = finder.findRequiredViewAsType(source, R.id.tv_height, "field 'tvHeight'", TextView.class);
      target.tvSleepGoal = finder.findRequiredViewAsType(source, R.id.tv_sleep_goal, "field 'tvSleepGoal'", TextView.class);
      // iv_left is bound only for its click, so no activity field is set and the view lives only
      // in the unbinder.
      view = finder.findRequiredView(source, R.id.iv_left, "method 'OnClick'");
      view2131230952 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_age, "method 'OnClick'");
      view2131231115 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_name, "method 'OnClick'");
      view2131231146 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_weight, "method 'OnClick'");
      view2131231180 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_height, "method 'OnClick'");
      view2131231137 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_weight_goal, "method 'OnClick'");
      view2131231181 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_step_goal, "method 'OnClick'");
      view2131231165 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_unit, "method 'OnClick'");
      view2131231170 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_gender, "method 'OnClick'");
      view2131231134 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_sleep_goal, "method 'OnClick'");
      view2131231162 = view;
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
      // Guards against a double unbind; the check works because the last step of unbind clears
      // this.target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      // Nulling the activity's fields stops it from holding views after unbind.
      target.tvTitle = null;
      target.tvRight = null;
      target.tvName = null;
      target.tvGender = null;
      target.tvWeight = null;
      target.tvWeightGoal = null;
      target.tvAge = null;
      target.tvStepGoal = null;
      target.tvHeight = null;
      target.tvSleepGoal = null;

      // Each anonymous listener captures target, so clearing the listeners stops the views from
      // keeping the activity reachable.
      view2131231430.setOnClickListener(null);
      view2131231430 = null;
      view2131230952.setOnClickListener(null);
      view2131230952 = null;
      view2131231115.setOnClickListener(null);
      view2131231115 = null;
      view2131231146.setOnClickListener(null);
      view2131231146 = null;
      view2131231180.setOnClickListener(null);
      view2131231180 = null;
      view2131231137.setOnClickListener(null);
      view2131231137 = null;
      view2131231181.setOnClickListener(null);
      view2131231181 = null;
      view2131231165.setOnClickListener(null);
      view2131231165 = null;
      view2131231170.setOnClickListener(null);
      view2131231170 = null;
      view2131231134.setOnClickListener(null);
      view2131231134 = null;
      view2131231162.setOnClickListener(null);
      view2131231162 = null;
      // Cleared last, after every other reference is released, so a later unbind hits the guard
      // above.
      this.target = null;
    }
  }
}
