/*
 * Connects MyFragment's view fields and click handling to its inflated layout through ButterKnife.
 * bind hands all the work to InnerUnbinder. Its constructor looks up each required view in source,
 * stores nine of them on the target fragment, and attaches a debounced click listener to eleven,
 * each forwarding to target.OnClick. The same object later reverses this in unbind, which may be
 * called only once.
 */
package com.fenrenex.my;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenrenex.R;

public class MyFragment$$ViewBinder<T extends MyFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // All lookups and listener setup happen inside the InnerUnbinder constructor, so a missing or
    // wrongly typed view fails during bind rather than on first use.
    return new InnerUnbinder<>(target, finder, source);
  }

  /**
   * Holds the target and every view that received a listener, so unbind can reach views that have
   * no field on the fragment.
   */
  protected static class InnerUnbinder<T extends MyFragment> implements Unbinder {
    protected T target;

    private View rlMenstrualView;

    private View llPasswordView;

    private View rlResetView;

    private View rlInfoView;

    /**
     * rlInfoView through rlSendaryView are the only references to those rows, since the fragment
     * has no fields for them; without them their listeners could not be removed in unbind.
     */
    private View rlDeviceView;

    private View rlAlarmView;

    private View rlAppNotifyView;

    private View rlOtaView;

    private View rlAudioView;

    private View rlPrivacyPolicyView;

    private View rlSendaryView;

    protected InnerUnbinder(final T target, Finder finder, Object source) {
      this.target = target;

      View view;
      // findRequiredViewAsType throws if the id is missing from source or the view is not of the
      // given class; the quoted text names the member in that error message.
      target.scSendary = finder.findRequiredViewAsType(source, R.id.sc_sendary, "field 'scSendary'", SwitchCompat.class);
      target.scLift = finder.findRequiredViewAsType(source, R.id.sc_lift, "field 'scLift'", SwitchCompat.class);
      // One lookup serves both the field and the listener: the view is cast into rlMenstrual and
      // also kept in rlMenstrualView for unbind.
      view = finder.findRequiredView(source, R.id.rl_menstrual, "field 'rlMenstrual' and method 'OnClick'");
      target.rlMenstrual = finder.castView(view, R.id.rl_menstrual, "field 'rlMenstrual'");
      rlMenstrualView = view;
      // The anonymous listener captures target, so the view keeps the fragment reachable until
      // unbind clears it; DebouncingOnClickListener drops a second tap that arrives before it has
      // re-enabled clicks.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      target.tvUpgradeState = finder.findRequiredViewAsType(source, R.id.tv_ota_state, "field 'tvUpgradeState'", TextView.class);
      target.tvAPPVersionState = finder.findRequiredViewAsType(source, R.id.tv_app_state, "field 'tvAPPVersionState'", TextView.class);
      target.tvVersion = finder.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
      view = finder.findRequiredView(source, R.id.rl_password, "field 'llPassword' and method 'OnClick'");
      target.llPassword = finder.castView(view, R.id.rl_password, "field 'llPassword'");
      llPasswordView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      target.tvSendary = finder.findRequiredViewAsType(source, R.id.tv_sendary_value, "field 'tvSendary'", TextView.class);
      view = finder.findRequiredView(source, R.id.rl_reset, "field 'rlReset' and method 'OnClick'");
      target.rlReset = finder.castView(view, R.id.rl_reset, "field 'rlReset'");
      rlResetView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      // From here on the rows are bound only for clicks, with no matching field on the fragment,
      // and OnClick tells them apart by view id.
      view = finder.findRequiredView(source, R.id.rl_info, "method 'OnClick'");
      rlInfoView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_device, "method 'OnClick'");
      rlDeviceView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_alarm, "method 'OnClick'");
      rlAlarmView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_app_notify, "method 'OnClick'");
      rlAppNotifyView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_ota, "method 'OnClick'");
      rlOtaView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_audio, "method 'OnClick'");
      rlAudioView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_privacy_policy, "method 'OnClick'");
      rlPrivacyPolicyView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
      view = finder.findRequiredView(source, R.id.rl_sendary, "method 'OnClick'");
      rlSendaryView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnClick(p0);
        }
      });
    }

    @Override
    public void unbind() {
      // Reading target first lets a repeated unbind be detected: the final step sets it to null,
      // so a second call throws IllegalStateException.
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");

      // Nulling the fragment's fields stops it from holding the old view tree after unbind.
      target.scSendary = null;
      target.scLift = null;
      target.rlMenstrual = null;
      target.tvUpgradeState = null;
      target.tvAPPVersionState = null;
      target.tvVersion = null;
      target.llPassword = null;
      target.tvSendary = null;
      target.rlReset = null;

      // Listeners are cleared too, because each anonymous listener holds target and would keep the
      // fragment reachable through its views.
      rlMenstrualView.setOnClickListener(null);
      rlMenstrualView = null;
      llPasswordView.setOnClickListener(null);
      llPasswordView = null;
      rlResetView.setOnClickListener(null);
      rlResetView = null;
      rlInfoView.setOnClickListener(null);
      rlInfoView = null;
      rlDeviceView.setOnClickListener(null);
      rlDeviceView = null;
      rlAlarmView.setOnClickListener(null);
      rlAlarmView = null;
      rlAppNotifyView.setOnClickListener(null);
      rlAppNotifyView = null;
      rlOtaView.setOnClickListener(null);
      rlOtaView = null;
      rlAudioView.setOnClickListener(null);
      rlAudioView = null;
      rlPrivacyPolicyView.setOnClickListener(null);
      rlPrivacyPolicyView = null;
      rlSendaryView.setOnClickListener(null);
      rlSendaryView = null;

      // Set last; this is the marker that the null check at the start of unbind relies on.
      this.target = null;
    }
  }
}
