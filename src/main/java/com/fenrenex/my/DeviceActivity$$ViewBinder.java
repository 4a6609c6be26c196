/*
 * Wires DeviceActivity's views and its back-button click when bound, and undoes that wiring on
 * unbind. bind builds an InnerUnbinder whose constructor looks up three views in source, stores
 * them in the target's fields, then gives the back view a debouncing listener that forwards to
 * target.OnClick; unbind nulls those fields, detaches the listener and clears target, so a second
 * unbind throws.
 */
package com.fenrenex.my;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenrenex.R;

@SuppressWarnings({"unchecked", "NullableProblems"})
public class DeviceActivity$$ViewBinder<T extends DeviceActivity> implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        return new InnerUnbinder<>(target, finder, source);
    }

    protected static class InnerUnbinder<T extends DeviceActivity> implements Unbinder {
        protected T target;

        private View view2131230924;

        protected InnerUnbinder(final T target, Finder finder, Object source) {
            this.target = target;

            target.firmware = finder.findRequiredViewAsType(source, R.id.tv_firmware_version, "field 'firmware'", TextView.class);
            target.battery = finder.findRequiredViewAsType(source, R.id.tv_battery, "field 'battery'", TextView.class);
            target.ivBattery = finder.findRequiredViewAsType(source, R.id.iv_battery, "field 'ivBattery'", ImageView.class);
            // The clicked view is kept in this field only so unbind can remove its listener later.
            view2131230924 = finder.findRequiredView(source, R.id.iv_back, "method 'OnClick'");
            view2131230924.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.OnClick(view);
                }
            });
        }

        @Override
        public void unbind() {
            T target = this.target;
            // A null target means unbind already ran, so calling it twice fails loudly instead of
            // doing nothing.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.firmware = null;
            target.battery = null;
            target.ivBattery = null;

            view2131230924.setOnClickListener(null);
            view2131230924 = null;

            this.target = null;
        }
    }
}
