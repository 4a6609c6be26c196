/*
 * Shows a screen of switches that turn per-source alerts and vibration on or off, keeping each
 * choice as a boolean preference and gating some behind runtime permissions or
 * notification-listener access. init loads saved values into the switches before attaching the
 * shared listener, so loading fires nothing. After that every toggle goes through one dispatcher
 * to a per-switch check method, which may show a dialog, request permissions or broadcast.
 * Permission results and each onResume bring the switches back in line with what the system
 * grants, and lockVibrate and lockAlert mute the listener during programmatic changes.
 */
package com.fenrenex.my;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NotificationManagerCompat;

import com.fenrenex.R;
import com.fenrenex.base.BaseActivity;
import com.fenrenex.utils.SPUtils;

import java.util.Set;

public class AppNotifyActivity extends BaseActivity {

    SwitchCompat call;
    SwitchCompat email;
    SwitchCompat sms;
    SwitchCompat qq;
    SwitchCompat wechat;
    SwitchCompat facebook;
    SwitchCompat twitter;
    SwitchCompat whatsApp;
    SwitchCompat instagram;
    SwitchCompat line;
    SwitchCompat vibrate;

    private static final int PERMISSION_REQUEST = 110;
    /**
     * The SMS and phone-state codes are the two request codes that onRequestPermissionsResult acts
     * on.
     */
    public static final int PERMISSION_REQUEST_CODE_SMS = 1322;
    public static final int PERMISSION_REQUEST_CODE_PHONE_STATE = 1323;
    // Suppress the listener while a switch is changed programmatically
    boolean lockVibrate = false;
    /**
     * Set around the reverting setChecked(false) in the call and SMS cancel handlers, so checkCall
     * and checkSMS return at once instead of running their off path.
     */
    boolean lockAlert = false;

    @Override
    protected int getResourceId() {
        return R.layout.activity_app_notify;
    }


    @Override
    protected void init() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.notify_settings);

        // Switches are filled from preferences before any listener is attached below, so restoring
        // saved state writes nothing and opens no dialogs.
        call.setChecked(getSPBoolean("call_notification"));
        email.setChecked(getSPBoolean("mail_notification"));
        sms.setChecked(getSPBoolean("message_notification"));
        qq.setChecked(getSPBoolean("qq_notification"));
        wechat.setChecked(getSPBoolean("wechat_notification"));
        facebook.setChecked(getSPBoolean("fb_notification"));
        twitter.setChecked(getSPBoolean("twitter_notification"));
        whatsApp.setChecked(getSPBoolean("whatsapp_notification"));
        instagram.setChecked(getSPBoolean("instagram_notification"));
        line.setChecked(getSPBoolean("line_notification"));
        vibrate.setChecked(getSPBoolean("message_shock"));


        call.setOnCheckedChangeListener(listener);
        email.setOnCheckedChangeListener(listener);
        qq.setOnCheckedChangeListener(listener);
        sms.setOnCheckedChangeListener(listener);
        facebook.setOnCheckedChangeListener(listener);
        twitter.setOnCheckedChangeListener(listener);
        whatsApp.setOnCheckedChangeListener(listener);
        wechat.setOnCheckedChangeListener(listener);
        line.setOnCheckedChangeListener(listener);
        instagram.setOnCheckedChangeListener(listener);
        vibrate.setOnCheckedChangeListener(listener);

        // Registered here and unregistered in onDestroy; the receiver updates the vibrate switch
        // from a reported value.
        final IntentFilter filter = new IntentFilter("com.fenrenex.ACTION_REPORT_VIBRATE");
        registerReceiver(receiver, filter);

        // ANSWER_PHONE_CALLS exists from API 26, hence the version check; if the call switch was
        // saved on without that grant, it is requested again on entry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (call.isChecked() && checkSelfPermission(Manifest.permission.ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ANSWER_PHONE_CALLS}, 1000);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without notification-listener access, the app-based switches are forced off on every
        // return to this screen, for example after opening the listener settings from checkApp's
        // dialog and not enabling access.
        if (!checkNotifyPermission()) {
            disableAll();
        }
        chkSMSPermission();
        // Asks for the current vibrate setting; setPackage keeps this broadcast within the app's
        // own package.
        Intent readVibrate = new Intent("com.fenrenex.ACTION_READ_VIBRATE");
        readVibrate.setPackage(getPackageName());
        sendBroadcast(readVibrate);
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in init, so the receiver stays live for the whole life of
        // the activity, including while it is paused.
        unregisterReceiver(receiver);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as false. lockVibrate stays true across setChecked, so the
            // listener's vibrate branch does not broadcast ACTION_SET_VIBRATE back for a value
            // that was just reported; the value is stored here instead.
            boolean isChecked = intent.getBooleanExtra("message_shock", false);
            lockVibrate = true;
            vibrate.setChecked(isChecked);
            putSP("message_shock", isChecked);
            lockVibrate = false;
        }
    };

    /**
     * Bound to iv_back by the view binder; it closes the screen.
     */
    public void OnClick(View view) {
        finish();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Entries are matched by permission name rather than by position, because the phone
        // request asks for four permissions at once.
        if (requestCode == PERMISSION_REQUEST_CODE_SMS) {
            Log.i("AAAAA", "PERMISSION_REQUEST_CODE_SMS");
            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (permissions[i].equals(Manifest.permission.RECEIVE_SMS)) {
                        // setChecked notifies the listener only when the state changes; a denial
                        // that turns sms off runs checkSMS(false), which also stores false.
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            Log.i("AAAAA", "sms granted");
                            sms.setChecked(true);
                            SPUtils.put(this, "message_notification", true);
                        } else {
                            Log.i("AAAAA", "sms denied");
                            sms.setChecked(false);
                            SPUtils.put(this, "message_notification", false);
                        }
                    }
                }
            }
        }

        if (requestCode == PERMISSION_REQUEST_CODE_PHONE_STATE) {
            Log.i("AAAAA", "PERMISSION_REQUEST_CODE_PHONE_STATE");
            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    // Only the READ_PHONE_STATE entry decides the outcome; the other three
                    // permissions requested with it are not examined.
                    if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            Log.i("AAAAA", "phone state granted");
                            call.setChecked(true);
                            SPUtils.put(this, "call_notification", true);
                            // On a grant the flow continues to the answer-call prompt, just as it
                            // does when all the permissions were already held.
                            checkEndAnswerCall(true);
                        } else {
                            Log.i("AAAAA", "phone state denied");
                            call.setChecked(false);
                            SPUtils.put(this, "call_notification", false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Below API 23 nothing changes, since permissions are granted at install there. Otherwise a
     * missing RECEIVE_SMS grant overrides the stored preference, so a switch that was saved on
     * shows off until the permission is granted.
     */
    private void chkSMSPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int smsPermission = checkSelfPermission(Manifest.permission.RECEIVE_SMS);
            if (smsPermission != PackageManager.PERMISSION_GRANTED) {
                SPUtils.put(this, "message_notification", false);
                sms.setChecked(false);
            } else {
                sms.setChecked((Boolean) SPUtils.get(this, "message_notification", false));
            }
        }
    }

    /**
     * One listener serves all eleven switches and dispatches on view id; each branch stores the
     * new state, though the call and SMS branches may ask through a dialog first.
     */
    private CompoundButton.OnCheckedChangeListener listener = (compoundButton, isChecked) -> {
        switch (compoundButton.getId()) {
            case R.id.sc_call:
                checkCall(isChecked);
                break;
            case R.id.sc_email:
                checkEmail(isChecked);
                break;
            case R.id.sc_sms:
                checkSMS(isChecked);
                break;
            case R.id.sc_qq:
                checkApp(isChecked, "qq_notification");
                break;
            case R.id.sc_wechat:
                checkApp(isChecked, "wechat_notification");
                break;
            case R.id.sc_fb:
                checkApp(isChecked, "fb_notification");
                break;
            case R.id.sc_tw:
                checkApp(isChecked, "twitter_notification");
                break;
            case R.id.sc_wa:
                checkApp(isChecked, "whatsapp_notification");
                break;
            case R.id.sc_ig:
                checkApp(isChecked, "instagram_notification");
                break;
            case R.id.sc_line:
                checkApp(isChecked, "line_notification");
                break;
            case R.id.sc_vibrate:
                if (!lockVibrate) {
                    putSP("message_shock", isChecked);
                    Intent intent = new Intent("com.fenrenex.ACTION_SET_VIBRATE");
                    intent.setPackage(getPackageName());
                    intent.putExtra("message_shock", isChecked);
                    sendBroadcast(intent);
                }
                break;
        }
    };

    /**
     * Turning the switch on opens a non-cancelable dialog. Cancel reverts the switch with
     * lockAlert set, so this method's off path is skipped and call_notification keeps its old
     * value. OK on API 23+ either stores true and moves on to the answer-call prompt when all four
     * permissions are held, or requests them and leaves the outcome to onRequestPermissionsResult.
     */
    private void checkCall(boolean isChecked) {
        if (lockAlert) {
            return;
        }
        if (isChecked) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.permission_allow_contact);
            builder.setMessage(R.string.permission_phone_state_hint);
            builder.setCancelable(false);
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
                lockAlert = true;
                call.setChecked(false);
                lockAlert = false;
            });

            builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if ((checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
                            && (checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
                            && (checkSelfPermission(Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED)
                            && (checkSelfPermission(Manifest.permission.ANSWER_PHONE_CALLS) == PackageManager.PERMISSION_GRANTED)) {
                        putSP("call_notification", true);
                        checkEndAnswerCall(true);
                    } else {
                        requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                                Manifest.permission.READ_CALL_LOG, Manifest.permission.ANSWER_PHONE_CALLS}, PERMISSION_REQUEST_CODE_PHONE_STATE);
                    }
                }
            });
            builder.show();
        } else {
            putSP("call_notification", false);
            checkEndAnswerCall(false);
        }
    }

    /**
     * Stores end_answer_call. It is false when call alerts are off or the user cancels, and true
     * on OK if ANSWER_PHONE_CALLS is held or the API is below 26; otherwise that permission is
     * requested under the phone-state code.
     */
    private void checkEndAnswerCall(boolean isChecked) {
        if (isChecked) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.permission_phone_answer_phone);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (checkSelfPermission(Manifest.permission.ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.ANSWER_PHONE_CALLS}, PERMISSION_REQUEST_CODE_PHONE_STATE);
                    } else {
                        SPUtils.put(this, "end_answer_call", true);
                    }
                } else {
                    SPUtils.put(this, "end_answer_call", true);
                }
            });
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
                SPUtils.put(this, "end_answer_call", false);
            });
            builder.show();
        } else {
            SPUtils.put(this, "end_answer_call", false);
        }
    }

    private void checkEmail(boolean isChecked) {
        // Both operands of & are evaluated, so listener access is queried even when the switch is
        // turned off. The preference is saved whether or not access exists; onResume's disableAll
        // clears it later if access is still missing.
        if ((!checkNotifyPermission()) & isChecked) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.allow_access_notification)
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                        startActivity(intent);
                    })
                    .create()
                    .show();

        }
        putSP("mail_notification", isChecked);
    }

    private void checkSMS(boolean isChecked) {
        if (lockAlert) {
            return;
        }
        // OK stores true before any permission request, so it depends on chkSMSPermission in the
        // next onResume to fall back to false if RECEIVE_SMS stays denied.
        if (isChecked) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.permission_allow_sms);
            builder.setMessage(getString(R.string.permission_sms_hint));
            builder.setCancelable(false);
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    lockAlert = true;
                    sms.setChecked(false);
                    lockAlert = false;
                }
            });
            builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    putSP("message_notification", true);
                    int checkPermission = checkSelfPermission(Manifest.permission.RECEIVE_SMS);
                    if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.RECEIVE_SMS}, 0);
                    }
                } else {
                    putSP("message_notification", true);
                }
            });
            builder.show();
        } else {
            putSP("message_notification", false);
        }
    }


    /**
     * Works like checkEmail but takes the preference key from the caller; for example, turning qq
     * on without listener access saves qq_notification as true and offers the settings screen.
     */
    private void checkApp(boolean isChecked, String key) {
        if ((!checkNotifyPermission()) & isChecked) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.allow_access_notification)
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                        startActivity(intent);
                    })
                    .create()
                    .show();

        }
        putSP(key, isChecked);
    }

    /**
     * Access counts as present only if a fixed package name, compared case-insensitively, is among
     * the packages with an enabled notification listener; an empty set gives false.
     */
    private boolean checkNotifyPermission() {
        Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(this);
        for (String name : packageNames) {
            if (name.equalsIgnoreCase("com.fenrenex")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Covers only the eight listener-based switches, so call, sms and vibrate keep their state.
     * Each setChecked(false) that changes a switch also runs the listener's store path, and the
     * explicit putSP calls write false for switches that were already off.
     */
    private void disableAll() {
        wechat.setChecked(false);
        qq.setChecked(false);
        twitter.setChecked(false);
        facebook.setChecked(false);
        instagram.setChecked(false);
        line.setChecked(false);
        whatsApp.setChecked(false);
        email.setChecked(false);

        putSP("mail_notification", false);
        putSP("wechat_notification", false);
        putSP("qq_notification", false);
        putSP("twitter_notification", false);
        putSP("fb_notification", false);
        putSP("line_notification", false);
        putSP("whatsapp_notification", false);
    }
}
