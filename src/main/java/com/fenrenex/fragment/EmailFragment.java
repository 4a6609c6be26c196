/*
 * Shows switches that turn notifications on or off for five mail apps and keeps each switch's
 * state in SPUtils under its own key. initView restores the saved values, and onCheckedChanged
 * saves every change. When a switch is turned on without notification-listener access for the
 * package com.fenrenex, onCheckedChanged also offers a dialog leading to the system listener
 * settings. On every resume chkNotificationPermission repeats the access check and, if access is
 * missing, turns all switches off and stores false for all five keys.
 */
package com.fenrenex.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenrenex.R;
import com.fenrenex.base.BaseFragment;
import com.fenrenex.utils.SPUtils;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.Set;

/**
 * Email Notify Fragment
 */

public class EmailFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener{

    @BindView(R.id.sb_qq)
    SwitchButton sbQQ;

    @BindView(R.id.sb_foxmail)
    SwitchButton sbFoxmail;

    @BindView(R.id.sb_neteasy)
    SwitchButton sbNetEasy;

    @BindView(R.id.sb_gmail)
    SwitchButton sbGmail;

    @BindView(R.id.sb_outlook)
    SwitchButton sbOutlook;

    @BindView(R.id.iv_left)
    ImageView ivLeft;

    @BindView(R.id.tv_title)
    TextView tvTitle;

    @Override
    public int getViewID() {
        return R.layout.fragment_email;
    }

    @OnClick(R.id.iv_left)
    public void OnClick() {
    }

    @Override
    public void initView() {

        ivLeft.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.email_notify);
        tvTitle.setVisibility(View.VISIBLE);
        ivLeft.setImageResource(R.drawable.left_arrow_gray);
        // Listeners are attached before the saved states are applied, so restoring a true value
        // runs onCheckedChanged, which writes it back and repeats the access check, possibly
        // showing the dialog.
        sbQQ.setOnCheckedChangeListener(this);
        sbFoxmail.setOnCheckedChangeListener(this);
        sbNetEasy.setOnCheckedChangeListener(this);
        sbOutlook.setOnCheckedChangeListener(this);
        sbGmail.setOnCheckedChangeListener(this);

        // The stored value is cast to Boolean, with false as the default when the key is absent.
        sbQQ.setChecked((Boolean) SPUtils.get(getContext(), "qq_mail", false));
        sbFoxmail.setChecked((Boolean) SPUtils.get(getContext(), "foxmail", false));
        sbNetEasy.setChecked((Boolean) SPUtils.get(getContext(), "neteasy_mail", false));
        sbOutlook.setChecked((Boolean) SPUtils.get(getContext(), "outlook", false));
        sbGmail.setChecked((Boolean) SPUtils.get(getContext(), "gmail", false));
    }

    @Override
    public void onResume() {
        super.onResume();
        chkNotificationPermission();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked){
            // Access counts as granted when any enabled listener package equals com.fenrenex
            // ignoring case; an empty set means no access.
            Set<String> listeners = NotificationManagerCompat.getEnabledListenerPackages(getContext());
            boolean hasPermission = false;
            for(String listener:listeners){
                if(listener.equalsIgnoreCase("com.fenrenex"))
                {
                    hasPermission = true;
                }
            }

            // The switch stays on and its true value is still saved below;
            // chkNotificationPermission turns it off on the next resume if access is still
            // missing.
            if(!hasPermission){
                new MaterialDialog.Builder(getContext())
                        .content(getString(R.string.allow_access_notification))
                        .positiveText(getString(R.string.ok))
                        .onPositive(new MaterialDialog.SingleButtonCallback(){
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Opens the system screen where the user grants
                                // notification-listener access.
                                Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                                startActivity(intent);
                            }
                        }).show();
            }
        }
        // Maps the changed switch to its preference key; these keys match the ones read in
        // initView and cleared in chkNotificationPermission.
        String app = null;
        if(buttonView == sbQQ){
            app = "qq_mail";
        }else if(buttonView == sbGmail){
            app = "gmail";
        }else if(buttonView == sbFoxmail){
            app = "foxmail";
        }else if(buttonView == sbOutlook){
            app = "outlook";
        }else if(buttonView == sbNetEasy){
            app = "neteasy_mail";
        }

        // getContext is null when the fragment is detached, in which case the change is not saved.
        if(getContext() != null){
            SPUtils.put(getContext(), app, isChecked);
        }


    }

    private void chkNotificationPermission(){
        Set<String> listeners = NotificationManagerCompat.getEnabledListenerPackages(getContext());
        boolean hasPermission = false;
        for(String listener:listeners){
            if(listener.equalsIgnoreCase("com.fenrenex"))
            {
                hasPermission = true;
            }
        }

        // The explicit writes store false for all five keys, even for a switch that was already
        // off.
        if(!hasPermission){
            sbQQ.setChecked(false);
            sbFoxmail.setChecked(false);
            sbGmail.setChecked(false);
            sbNetEasy.setChecked(false);
            sbOutlook.setChecked(false);

            SPUtils.put(getContext(), "qq_mail", false);
            SPUtils.put(getContext(), "neteasy_mail", false);
            SPUtils.put(getContext(), "foxmail", false);
            SPUtils.put(getContext(), "outlook", false);
            SPUtils.put(getContext(), "gmail", false);
        }
    }
}
