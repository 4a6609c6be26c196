/*
 * Binds EmailFragment's five switch fields, back-arrow image and title text to views found by id
 * in the given source, and routes taps on the back arrow to target.OnClick. bind creates an
 * InnerUnbinder, whose constructor does every lookup and keeps the target and the clickable view.
 * unbind may run only once: it clears each bound field, detaches the click listener and drops the
 * target.
 */
package com.fenrenex.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenrenex.R;
import com.kyleduo.switchbutton.SwitchButton;

public class EmailFragment$$ViewBinder<T extends com.fenrenex.fragment.EmailFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends com.fenrenex.fragment.EmailFragment> implements Unbinder {
    protected T target;

    /**
     * Holds the back-arrow view only so unbind can remove its click listener.
     */
    private View view2131230952;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // Required lookups fail with an error naming the field when the id is absent or the view has
      // the wrong type.
      target.sbQQ = finder.findRequiredViewAsType(source, R.id.sb_qq, "field 'sbQQ'", SwitchButton.class);
      target.sbFoxmail = finder.findRequiredViewAsType(source, R.id.sb_foxmail, "field 'sbFoxmail'", SwitchButton.class);
      target.sbNetEasy = finder.findRequiredViewAsType(source, R.id.sb_neteasy, "field 'sbNetEasy'", SwitchButton.class);
      target.sbGmail = finder.findRequiredViewAsType(source, R.id.sb_gmail, "field 'sbGmail'", SwitchButton.class);
      target.sbOutlook = finder.findRequiredViewAsType(source, R.id.sb_outlook, "field 'sbOutlook'", SwitchButton.class);
      // One lookup serves both the ivLeft field and the click binding, which is why the
      // description names both the field and the method.
      view = finder.findRequiredView(source, R.id.iv_left, "field 'ivLeft' and method 'OnClick'");
      target.ivLeft = finder.castView(view, R.id.iv_left, "field 'ivLeft'");
      view2131230952 = view;
      // Debouncing drops extra taps that arrive before the previous click has been handled.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick();
        }
      });
      target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    }

    @Override
    public void unbind() {
      T target = this.target;
      // target is nulled at the end, so a second unbind throws here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.sbQQ = null;
      target.sbFoxmail = null;
      target.sbNetEasy = null;
      target.sbGmail = null;
      target.sbOutlook = null;
      target.ivLeft = null;
      target.tvTitle = null;

      view2131230952.setOnClickListener(null);
      view2131230952 = null;

      this.target = null;
    }
  }
}
