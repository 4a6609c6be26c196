/*
 * Connects a PasswordActivity to its layout. Three text fields and the eye icon are found and
 * stored in the activity, and clicks on the eye icon and on the code label go to the activity's
 * OnClick. unbind nulls those fields and detaches both listeners, and a second call to unbind
 * throws.
 */
package com.fenrenex.profile;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenrenex.R;

public class PasswordActivity$$ViewBinder<T extends PasswordActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    return new InnerUnbinder<>(target, finder, source);
  }

  protected static class InnerUnbinder<T extends PasswordActivity> implements Unbinder {
    protected T target;

    private View ivEyeClickView;

    private View tvCodeClickView;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      // Each lookup checks the view's type and throws if the id is missing or the view is not a
      // TextView, so a mismatched layout fails at bind time.
      target.phonenumber = finder.findRequiredViewAsType(source, R.id.et_phone, "field 'phonenumber'", TextView.class);
      target.code = finder.findRequiredViewAsType(source, R.id.et_code, "field 'code'", TextView.class);
      target.pwd = finder.findRequiredViewAsType(source, R.id.et_pwd, "field 'pwd'", TextView.class);
      View view = finder.findRequiredView(source, R.id.iv_eye, "field 'ivEye' and method 'OnClick'");
      target.ivEye = finder.castView(view, R.id.iv_eye, "field 'ivEye'");
      ivEyeClickView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      // This label gets a listener but no field on the activity, so only this local reference lets
      // unbind detach it later.
      view = finder.findRequiredView(source, R.id.tv_code, "method 'OnClick'");
      tvCodeClickView = view;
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
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.phonenumber = null;
      target.code = null;
      target.pwd = null;
      target.ivEye = null;

      // Detaching the listeners removes their captured reference to the activity, which is cleared
      // just below.
      ivEyeClickView.setOnClickListener(null);
      ivEyeClickView = null;

      tvCodeClickView.setOnClickListener(null);
      tvCodeClickView = null;

      this.target = null;
    }
  }
}
