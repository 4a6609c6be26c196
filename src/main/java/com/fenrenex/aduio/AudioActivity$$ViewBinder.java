/*
 * Binds AudioActivity's status TextView and its two language radio buttons by resource id into the
 * activity's fields, and nulls them again on unbind.
 */
package com.fenrenex.aduio;

import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenrenex.R;

public class AudioActivity$$ViewBinder<T extends AudioActivity> implements ViewBinder<T> {

    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        return new InnerUnbinder<>(target, finder, source);
    }

    protected static class InnerUnbinder<T extends AudioActivity> implements Unbinder {
        protected T target;

      protected InnerUnbinder(T target, Finder finder, Object source) {
        this.target = target;

        // Each lookup is required: a missing id or a view of another type makes binding fail, and
        // the quoted text names the field in that error.
        target.textView = finder.findRequiredViewAsType(source,
                R.id.tv_arc, "field 'textView'", TextView.class);
        target.rb_cn = finder.findRequiredViewAsType(source,
                R.id.rb_cn, "field 'rb_cn'", RadioButton.class);
        target.rb_en = finder.findRequiredViewAsType(source,
                R.id.rb_en, "field 'rb_en'", RadioButton.class);
      }

      @Override public void unbind() {
        T target = this.target;
        // A second unbind finds target already null and throws, so each binder can be unbound
        // once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

          target.textView = null;
          target.rb_cn = null;
          target.rb_en = null;

        this.target = null;
      }
    }
}
