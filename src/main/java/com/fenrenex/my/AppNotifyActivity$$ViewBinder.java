/*
 * Wires AppNotifyActivity's eleven switch fields and its iv_back click to views found in the given
 * source, and undoes that wiring when asked. bind only creates an InnerUnbinder, whose constructor
 * does every lookup at once. The Unbinder it returns keeps the target and the click view until
 * unbind clears them, so unbind is meant to run once, after bind.
 */
package com.fenrenex.my;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenrenex.R;

// Generated code from Butter Knife. Do not modify!
public class AppNotifyActivity$$ViewBinder<T extends AppNotifyActivity> implements ViewBinder<T> {
  /**
   * Every lookup is required, so a missing id fails during bind rather than on first use.
   */
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends AppNotifyActivity> implements Unbinder {
    protected T target;

    /**
     * Kept only so that unbind can remove the listener attached to the iv_back view.
     */
    private View view2131230924;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      target.call = finder.findRequiredViewAsType(source, R.id.sc_call, "field 'call'", SwitchCompat.class);
      target.email = finder.findRequiredViewAsType(source, R.id.sc_email, "field 'email'", SwitchCompat.class);
      target.sms = finder.findRequiredViewAsType(source, R.id.sc_sms, "field 'sms'", SwitchCompat.class);
      target.qq = finder.findRequiredViewAsType(source, R.id.sc_qq, "field 'qq'", SwitchCompat.class);
      target.wechat = finder.findRequiredViewAsType(source, R.id.sc_wechat, "field 'wechat'", SwitchCompat.class);
      target.facebook = finder.findRequiredViewAsType(source, R.id.sc_fb, "field 'facebook'", SwitchCompat.class);
      target.twitter = finder.findRequiredViewAsType(source, R.id.sc_tw, "field 'twitter'", SwitchCompat.class);
      target.whatsApp = finder.findRequiredViewAsType(source, R.id.sc_wa, "field 'whatsApp'", SwitchCompat.class);
      target.instagram = finder.findRequiredViewAsType(source, R.id.sc_ig, "field 'instagram'", SwitchCompat.class);
      target.line = finder.findRequiredViewAsType(source, R.id.sc_line, "field 'line'", SwitchCompat.class);
      target.vibrate = finder.findRequiredViewAsType(source, R.id.sc_vibrate, "field 'vibrate'", SwitchCompat.class);
      view = finder.findRequiredView(source, R.id.iv_back, "method 'OnClick'");
      view2131230924 = view;
      // Butter Knife's debouncing listener drops repeat clicks until it re-arms on the main
      // thread, then passes the click to the activity's OnClick.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A null target means unbind already ran, so a second call throws instead of touching
      // cleared views.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.call = null;
      target.email = null;
      target.sms = null;
      target.qq = null;
      target.wechat = null;
      target.facebook = null;
      target.twitter = null;
      target.whatsApp = null;
      target.instagram = null;
      target.line = null;
      target.vibrate = null;

      // Detaching the listener drops the anonymous class's captured reference to target, so the
      // view no longer keeps the activity reachable.
      view2131230924.setOnClickListener(null);
      view2131230924 = null;

      this.target = null;
    }
  }
}
